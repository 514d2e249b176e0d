/*
 * Wraps a MaxInterstitialAd so that SDK callbacks reach an optional client listener, and displays,
 * clicks and paid revenue are reported to AdEventTracker. The client listener fields are read at
 * callback time, so they can be set after construction. isReady, loadAd and both showAd overloads
 * delegate directly. showAd does not check isReady first, so the caller handles readiness, for
 * example by waiting for onAdLoaded.
 */
package app.ads.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxInterstitialAd;

import strings.StringDecoder;

public class InterstitialAdWrapper {

    private MaxInterstitialAd interstitialAd;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;

    public InterstitialAdWrapper(String adUnitId, Activity activity) {
        interstitialAd = new MaxInterstitialAd(adUnitId, activity);
        // Load, hide and failure callbacks are only forwarded. Only display and click also reach
        // the tracker here.
        interstitialAd.setListener(new MaxAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) listener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed(ad);
                // The tracker runs after the client callback, so an exception in the client
                // listener prevents the report.
                AdEventTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) listener.onAdHidden(ad);
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) listener.onAdClicked(ad);
                AdEventTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                if (listener != null) listener.onAdDisplayFailed(ad, error);
            }
        });

        interstitialAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                // Revenue reporting happens even when no client revenue listener has been set.
                AdEventTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
    }

    public boolean isReady() {
        return interstitialAd.isReady();
    }

    public void loadAd() {
        interstitialAd.loadAd();
    }

    public void showAd() {
        interstitialAd.showAd();
    }

    public void showAd(String placement) {
        // The placement string goes to the SDK unchanged.
        interstitialAd.showAd(placement);
    }

    public void setListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }
}
