/*
 * Wraps a MaxAdView so that client code gets the SDK callbacks and every display, click and paid
 * revenue is also reported to AdEventTracker. The constructor installs forwarding listeners that
 * read the client listener fields at callback time, so setListener and setRevenueListener can be
 * called later. autoRefreshEnabled records whether refresh was last started or stopped through
 * this wrapper. On each load, onAdLoaded combines it with the view's attachment to decide whether
 * to toggle refresh. recycle stops refresh, detaches the view and destroys it.
 */
package app.ads.max;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewParent;
import android.widget.FrameLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdRevenueListener;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.ads.MaxAdView;

import strings.StringDecoder;

public class BannerAdWrapper {

    private MaxAdView adView = null;
    private MaxAdViewAdListener listener;
    private MaxAdRevenueListener revenueListener;
    /**
     * Starts true and changes only through startAutoRefresh and stopAutoRefresh, so it reflects
     * calls made through this wrapper rather than the SDK's own state.
     */
    private boolean autoRefreshEnabled=true;

    public BannerAdWrapper(String adUnitId, Activity activity) {
        adView = new MaxAdView(adUnitId, activity);
        // A null client listener only skips forwarding, and tracking still runs for the events
        // that are tracked.
        adView.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdExpanded(MaxAd ad) {
                if (listener != null) listener.onAdExpanded(ad);
            }

            @Override
            public void onAdCollapsed(MaxAd ad) {
                if (listener != null) listener.onAdCollapsed(ad);
            }

            @Override
            public void onAdLoaded(MaxAd ad) {

                // Keep auto refresh off while the banner is not attached to a parent
                if(!isVisible()){
                    stopAutoRefresh();
                }else if(!autoRefreshEnabled){
                    startAutoRefresh();
                }

                if (listener != null) listener.onAdLoaded(ad);
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                if (listener != null) listener.onAdLoadFailed(adUnitId, error);
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) listener.onAdDisplayed(ad);
                // The client callback runs first, so an exception thrown there skips this tracking
                // call.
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

        adView.setRevenueListener(new MaxAdRevenueListener() {
            @Override
            public void onAdRevenuePaid(MaxAd ad) {
                if (revenueListener != null) revenueListener.onAdRevenuePaid(ad);
                // Revenue is reported on every paid event, whether or not a client revenue
                // listener is set.
                AdEventTracker.trackAdEvent(StringDecoder.decode(new byte[]{}, ""),
                        StringDecoder.decode(new byte[]{}, ""), ad);
            }
        });
    }

    public void setListener(MaxAdViewAdListener listener) {
        this.listener = listener;
    }

    public void setRevenueListener(MaxAdRevenueListener revenueListener) {
        this.revenueListener = revenueListener;
    }

    public void addToLayout(FrameLayout parent, int width, int height) {
        // A View can have only one parent, so calling this while the banner is already attached
        // makes Android's addView throw IllegalStateException.
        parent.addView(adView, new FrameLayout.LayoutParams(width, height));
    }

    /**
     * This checks only that the view has a parent, not that it is on screen. Any exception is
     * treated as not visible.
     */
    private boolean isVisible(){
        if(adView!=null){
            try{
                if(adView.getParent()!=null){
                    return true;
                }
            }catch(Exception e){}
        }
        return false;
    }

    public void loadAd(){
        if(adView!=null){
            adView.loadAd();
        }
    }

    public void stopAutoRefresh(){
        if(adView!=null){
            adView.stopAutoRefresh();
            autoRefreshEnabled=false;
        }
    }

    public void startAutoRefresh(){
        if(adView!=null){
            adView.startAutoRefresh();
            autoRefreshEnabled=true;
        }
    }

    public ViewParent getParent(){
        return adView.getParent();
    }

    public View getView(){
        return adView;
    }

    public void recycle() {
        // Stopping first leaves autoRefreshEnabled false. The cast assumes the parent is a
        // ViewGroup, and the catch swallows any failure while removing or destroying the view.
        stopAutoRefresh();
        if(adView!=null){
            try{
                if(adView.getParent()!=null){
                    ((ViewGroup)adView.getParent()).removeView(adView);
                }
                adView.destroy();
            }catch(Exception e){}
        }
    }

    public void clean(){
    }
}
