// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.util.Log;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxError;

// a full-screen ad: shown as a solid placeholder over the activity; a tap on it is a click, its Close button hides it
abstract class FullscreenAd {
    private static final String AD_TAG = "max-ad";
    private static final String CLOSE_TAG = "max-ad-close";

    private final String adUnitId;
    private final Activity activity;
    private final int colour;
    private MaxAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    FullscreenAd(String adUnitId, Activity activity, int colour) {
        this.adUnitId = adUnitId;
        this.activity = activity;
        this.colour = colour;
    }

    void setAdListener(MaxAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public boolean isReady() {
        return loaded != null;
    }

    public void loadAd() {
        // The listener is called inside loadAd, before it returns, unlike MAX, which loads over
        // the network and calls back later; a listener must be set before the first load.
        MaxError error = StandInAds.nextLoadError();
        Log.i("MaxStandIn", "load " + adUnitId + (error == null ? ": filled" : ": failed"));
        if (error != null) {
            listener.onAdLoadFailed(adUnitId, error);
        } else {
            loaded = new MaxAd(adUnitId);
            listener.onAdLoaded(loaded);
        }
    }

    public void showAd() {
        showAd(null);
    }

    public void showAd(String placement) {
        if (loaded == null) {
            listener.onAdDisplayFailed(null, new MaxError("not loaded"));
            return;
        }
        final MaxAd ad = loaded;
        loaded = null;
        final FrameLayout view = new FrameLayout(activity);
        view.setTag(AD_TAG);
        view.setBackgroundColor(colour);
        view.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                listener.onAdClicked(ad);
            }
        });
        Button close = new Button(activity);
        close.setTag(CLOSE_TAG);
        close.setText("Close");
        close.setTextColor(Color.BLACK);
        close.setBackgroundColor(Color.WHITE);
        close.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                ((ViewGroup) view.getParent()).removeView(view);
                onClosed(ad);
                listener.onAdHidden(ad);
            }
        });
        view.addView(close, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT,
                ViewGroup.LayoutParams.WRAP_CONTENT, Gravity.TOP | Gravity.END));
        activity.addContentView(view, new ViewGroup.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        listener.onAdDisplayed(ad);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(ad);
        }
        onShown(ad);
    }

    void onShown(MaxAd ad) {
    }

    void onClosed(MaxAd ad) {
    }
}
