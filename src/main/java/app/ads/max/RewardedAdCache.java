/*
 * Keeps one wrapper per ad unit id in a static map and wraps the SDK's rewarded ad for that unit.
 * Each wrapper forwards callbacks to its client listeners and reports displays, clicks and paid
 * revenue to AdEventTracker. Because wrappers are shared per unit, each unit has a single client
 * listener slot. Entries are never removed, so a wrapper lives as long as the process.
 */
package app.ads.max;

import android.app.Activity;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import com.applovin.mediation.ads.MaxRewardedAd;

import java.util.HashMap;
import java.util.Map;

import strings.StringDecoder;

public class RewardedAdCache {

    private MaxRewardedAd rewardedAd;
    private MaxRewardedAdListener listener;
    private MaxAdRevenueListener revenueListener;

    /**
     * Keyed by ad unit id, and nothing in this class removes an entry.
     */
    private static final Map<String, RewardedAdCache> instances = new HashMap<String, RewardedAdCache>();

    /**
     * For example, a first call with unit A creates and stores a wrapper. A second call with unit
     * A and a different activity returns that same wrapper, and the new activity is ignored.
     */
    public static RewardedAdCache getInstance(String adUnitId, Activity activity) {
        RewardedAdCache ad = instances.get(adUnitId);
        if (ad != null) {
            return ad;
        }

        RewardedAdCache ret = new RewardedAdCache(adUnitId, activity);
        instances.put(adUnitId, ret);
        return ret;
    }

    private RewardedAdCache(String adUnitId, Activity activity) {
        // The activity from the first getInstance call for this unit is the one passed to the SDK.
        rewardedAd = MaxRewardedAd.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {
                if (listener != null) listener.onRewardedVideoStarted(ad);
            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {
                if (listener != null) listener.onRewardedVideoCompleted(ad);
            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                // The reward is forwarded but not tracked. Only display, click and paid revenue
                // reach the tracker.
                if (listener != null) listener.onUserRewarded(ad, reward);
            }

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
                // The tracker call follows the client callback, so it is skipped if the client
                // listener throws.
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

        rewardedAd.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                AdEventTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
    }

    public void setListener(MaxRewardedAdListener listener) {
        // This replaces the listener for every caller that shares this ad unit's wrapper.
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return rewardedAd.isReady();
    }

    public void showAd() {
        // This delegates without checking isReady, so the caller confirms readiness beforehand.
        rewardedAd.showAd();
    }

    public void showAd(String placement) {
        rewardedAd.showAd(placement);
    }

    public void loadAd() {
        rewardedAd.loadAd();
    }
}
