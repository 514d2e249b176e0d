// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation.ads;

import android.app.Activity;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;

// a banner: a solid placeholder; it is displayed while on screen, hidden when it leaves it, and, once started, refreshes every 30 seconds until destroyed
public class MaxAdView extends View {
    private static final long REFRESH_MS = 30000;

    private final String adUnitId;
    private final Handler handler = new Handler(Looper.getMainLooper());
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    private MaxAd loaded;

    private final Runnable refresh = new Runnable() {
        @Override
        public void run() {
            loadAd();
            handler.postDelayed(this, REFRESH_MS);
        }
    };

    public MaxAdView(String adUnitId, Activity activity) {
        super(activity);
        this.adUnitId = adUnitId;
        setBackgroundColor(Color.rgb(46, 125, 50));
        setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                if (loaded != null) {
                    listener.onAdClicked(loaded);
                }
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    /**
     * As in the full-screen ads, the callbacks run inside this call rather than after a network
     * load as in MAX.
     */
    public void loadAd() {
        MaxError error = StandInAds.nextLoadError();
        Log.i("MaxStandIn", "load " + adUnitId + (error == null ? ": filled" : ": failed"));
        if (error != null) {
            listener.onAdLoadFailed(adUnitId, error);
            return;
        }
        loaded = new MaxAd(adUnitId);
        listener.onAdLoaded(loaded);
        if (isAttachedToWindow()) {
            display();
        }
    }

    @Override
    protected void onAttachedToWindow() {
        super.onAttachedToWindow();
        if (loaded != null) {
            display();
        }
    }

    @Override
    protected void onDetachedFromWindow() {
        super.onDetachedFromWindow();
        if (loaded != null) {
            listener.onAdHidden(loaded);
        }
    }

    private void display() {
        listener.onAdDisplayed(loaded);
        if (revenueListener != null) {
            revenueListener.onAdRevenuePaid(loaded);
        }
    }

    /**
     * Refresh here runs only after this call, whereas MAX banners refresh on their own after
     * loading unless stopAutoRefresh is called.
     */
    public void startAutoRefresh() {
        handler.removeCallbacks(refresh);
        handler.postDelayed(refresh, REFRESH_MS);
    }

    public void stopAutoRefresh() {
        handler.removeCallbacks(refresh);
    }

    public void destroy() {
        handler.removeCallbacks(refresh);
        loaded = null;
        Log.i("MaxStandIn", "destroy " + adUnitId);
    }
}
