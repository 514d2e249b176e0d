/*
 * Owns one banner view. setup records the activity and an optional container, starts loading, and
 * computes a full-width banner size. showBannerAd attaches the view at the bottom of the container
 * or of the activity content, then starts auto-refresh. reloadBannerAd discards the banner and
 * loads a new one. A failed load sets a flag, so the next show call reloads instead of attaching.
 * Banner events reach the AdListener with an empty unit string.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdViewAdListener;
import com.applovin.mediation.MaxError;
import app.ads.max.BannerAdWrapper;
import strings.StringDecoder;

public class BannerAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");

    private static final BannerAdManager INSTANCE = new BannerAdManager();
    /**
     * Static while the rest of the state is per instance. loadAd never replaces an existing
     * banner, so only reloadBannerAd, which nulls this field, leads to a fresh one.
     */
    private static BannerAdWrapper bannerAd;
    private Activity activity = null;
    private ViewGroup adContainer = null;
    private AdListener listener = null;
    private String adUnitId = "";
    /**
     * Set by the load-failure callback and cleared at the start of each loadAd that passes the id
     * checks. showBannerAd reads it to decide whether to reload.
     */
    private boolean loadFailed = false;
    private int width;
    private int height;

    private BannerAdManager() {
    }

    public static BannerAdManager getInstance() {
        return INSTANCE;
    }

    public void setup(Activity activity, ViewGroup parentLayout) {
        this.activity = activity;
        this.adContainer = parentLayout;
        
        // Loading starts before width and height are computed. This is fine because loadAd does
        // not use them; they only need to be set before showBannerAd attaches the view.
        loadAd();
        
        width = activity.getResources().getDisplayMetrics().widthPixels;
        // The height keeps a 6.4:1 ratio to the screen width. For example, a 1080-pixel-wide
        // screen gives 1080 / 6.4 = 168.75, truncated to 168 px.
        height = (int) (width / 6.4f);
    }

    private void loadAd() {
        // An empty id, or one equal to the decoded reserved value, returns before the failure flag
        // is reset. In that case neither loadFailed nor bannerAd changes.
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        loadFailed = false;
        if (bannerAd != null) return;
        bannerAd = new BannerAdWrapper(adUnitId, activity);
        bannerAd.setListener(new MaxAdViewAdListener() {
            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    // Every banner event is forwarded with an empty string rather than a unit id.
                    listener.onAdLoaded("");
                }
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                loadFailed = true;
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed("");
                }
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                if (listener != null) {
                    listener.onAdDisplayed("");
                }
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                if (listener != null) {
                    listener.onAdHidden("");
                }
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked("");
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {

            }

            @Override
            public void onAdExpanded(MaxAd ad) {

            }

            @Override
            public void onAdCollapsed(MaxAd ad) {

            }
        });
        bannerAd.loadAd();
    }

    private boolean isAvailable() {
        return activity != null;
    }

    public void showBannerAd(int gravity) {
        // After a failed load, this call only triggers a reload and returns. A later showBannerAd
        // is needed to attach the banner once the new load succeeds.
        if (loadFailed) {
            reloadBannerAd();
            return;
        }
        if (bannerAd == null || !isAvailable())
            return;

        // Already attached to a parent
        if (bannerAd.getView().getParent() != null) return;

        // Without a container, the view is overlaid on the activity content, centred at the
        // bottom.
        if (adContainer == null) {
            FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height);
            adParams.bottomMargin = 0;
            adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
            activity.addContentView(bannerAd.getView(), adParams);
        } else {
            // FrameLayout and RelativeLayout containers get matching bottom-anchored layout
            // params. Any other container type falls back to the activity content, so the
            // container itself is not used.
            if (adContainer instanceof FrameLayout) {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height, Gravity.BOTTOM);
                adContainer.addView(bannerAd.getView(), adParams);

            } else if (adContainer instanceof RelativeLayout) {
                RelativeLayout.LayoutParams adParams = new RelativeLayout.LayoutParams(width, height);
                adParams.addRule(RelativeLayout.ALIGN_PARENT_BOTTOM);
                adContainer.addView(bannerAd.getView(), adParams);
            } else {
                FrameLayout.LayoutParams adParams = new FrameLayout.LayoutParams(width, height);
                adParams.bottomMargin = 0;
                adParams.gravity = Gravity.BOTTOM | Gravity.CENTER;
                activity.addContentView(bannerAd.getView(), adParams);
            }
        }
        // Auto-refresh begins only once the view has been attached.
        bannerAd.startAutoRefresh();
    }

    public void reloadBannerAd() {
        // The old banner is recycled and the field is nulled; without the null, loadAd would keep
        // returning early and never create a new banner.
        if (BannerAdManager.bannerAd != null) {
            BannerAdManager.bannerAd.recycle();
            BannerAdManager.bannerAd = null;
        }
        // Before setup has stored an activity, a reload only discards the old banner.
        if (isAvailable()) {
            loadAd();
        }
    }

    public BannerAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }


    public BannerAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }
}
