/*
 * Single entry point that connects the rewarded, interstitial and banner managers to the game's
 * callbacks. init stores the activity, then gives each manager its unit id and a listener that
 * forwards display, click, close and reward events to GameCallbacks. It then starts loading the
 * rewarded and interstitial ads; the banner is only set up, not shown. Query and show calls go
 * straight to the per-format singletons. Interstitials must also pass a sampling check and a
 * minimum-interval check against the interstitial manager's last shown time. Closing a rewarded
 * video also refreshes that time.
 */
package ads;

import android.app.Activity;
import android.util.Log;
import android.view.ViewGroup;

import com.appsflyer.ActivityHolder;
import com.appsflyer.plugin.GameCallbacks;
import app.helper.AppUtils;
import app.settings.ConfigManager;
import app.settings.StuffController;
import strings.StringDecoder;

import java.util.Date;

public class AdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final AdManager INSTANCE = new AdManager();

    private AdManager() {
    }

    public static AdManager getInstance() {
        return INSTANCE;
    }

    /**
     * Must run before the other public methods. Until it does, the managers have no ad objects, so
     * the has* methods return false and the show methods do nothing.
     */
    public void init(Activity activity, ViewGroup parentLayout) {
        ActivityHolder.setGameActivity(activity);
        initRewardedAd(activity);
        initInterstitialAd(activity);
        initBannerAd(activity, parentLayout);
    }

    public boolean hasRewardedVideo(String adUnitId) {
        return RewardedAdManager.getInstance().hasRewardedVideo(adUnitId);
    }

    public void showRewardedVideo(String adUnitId) {
        RewardedAdManager.getInstance().showRewardedVideo(adUnitId);
    }

    public boolean hasInterstitialAd(String adUnitId) {
        return InterstitialAdManager.getInstance().hasInterstitialAd(adUnitId);
    }

    public void showInterstitialAd(String adUnitId) {
        // The first gate is sampling against the StuffController rate. When
        // AppUtils.passesSampling rejects it, the call only logs and returns.
        if (!AppUtils.passesSampling(StuffController.getInstance().getStuffRate())) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }

        // Enforce the configured minimum interval (in seconds) between interstitials
        long currentTimestamp = new Date().getTime();
        long lastAdShowTime = InterstitialAdManager.getInstance().getLastShownTime();
        // getRatio is read as seconds and scaled to milliseconds. For example, a ratio of 30 gives
        // 30000 ms, so a call made 20 s after the last interstitial display or close, or after a
        // rewarded close, is refused. Before any show, lastShownTime is 0, so the first call
        // always clears this check.
        float interval = ConfigManager.getInstance().getRatio() * 1000.0F;
        if (currentTimestamp - lastAdShowTime < interval) {
            Log.v(TAG, StringDecoder.decode(new byte[]{}, ""));
            return;
        }
        // showInterstitialAd does nothing further if the interstitial is not ready, so callers can
        // skip checking hasInterstitialAd first.
        InterstitialAdManager.getInstance().showInterstitialAd(adUnitId);
    }

    public void showBannerAd(int gravity) {
        BannerAdManager.getInstance().showBannerAd(gravity);
    }

    public void reloadBannerAd() {
        BannerAdManager.getInstance().reloadBannerAd();
    }

    private void initRewardedAd(Activity activity) {
        RewardedAdManager.getInstance().setAdUnitId(AdUnitIds.maxRewardUnitId).setListener(new AdListener() {
            @Override
            public void onAdDisplayed(String adUnitId) {
                GameCallbacks.getInstance().onRewardedVideoAdPlayStart(adUnitId);
            }

            @Override
            public void onAdClicked(String adUnitId) {
                GameCallbacks.getInstance().onRewardedVideoAdPlayClicked(adUnitId);
            }

            @Override
            public void onAdRewarded(String adUnitId) {
                GameCallbacks.getInstance().onReward(adUnitId);
            }

            @Override
            public void onAdHidden(String adUnitId) {
                GameCallbacks.getInstance().onRewardedVideoAdClosed(adUnitId);
                // Refreshing the interstitial clock here makes a rewarded close count toward the
                // minimum interval, so an interstitial cannot follow immediately.
                InterstitialAdManager.getInstance().updateLastShownTime();
            }

            // Load results are not forwarded for rewarded ads; retrying is handled inside
            // RewardedAdManager.
            @Override
            public void onAdLoadFailed(String adUnitId) {
            }

            @Override
            public void onAdLoaded(String adUnitId) {
            }
        }).load(activity);
    }

    private void initInterstitialAd(Activity activity) {
        InterstitialAdManager.getInstance().setAdUnitId(AdUnitIds.maxInterstitialUnitId).setListener(new AdListener() {
            @Override
            public void onAdDisplayed(String adUnitId) {
                GameCallbacks.getInstance().onInterstitialAdShow(adUnitId);
            }

            @Override
            public void onAdClicked(String adUnitId) {
                GameCallbacks.getInstance().onInterstitialAdClicked(adUnitId);
            }

            @Override
            public void onAdHidden(String adUnitId) {
                GameCallbacks.getInstance().onInterstitialAdClose(adUnitId);
            }

            // Interstitial load results and the reward callback are not passed on to the game.
            @Override
            public void onAdLoadFailed(String adUnitId) {
            }

            @Override
            public void onAdLoaded(String adUnitId) {
            }

            @Override
            public void onAdRewarded(String adUnitId) {
            }
        }).load(activity);
    }

    private void initBannerAd(Activity activity, ViewGroup parentLayout) {
        // setup is used instead of load because the banner needs the parent layout to attach to
        // later; showBannerAd must still be called to put it on screen.
        BannerAdManager.getInstance().setAdUnitId(AdUnitIds.maxBannerUnitId).setListener(new AdListener() {
            @Override
            public void onAdDisplayed(String adUnitId) {
                GameCallbacks.getInstance().onBannerShow(adUnitId);
            }

            @Override
            public void onAdClicked(String adUnitId) {
                GameCallbacks.getInstance().onBannerClicked(adUnitId);
            }

            @Override
            public void onAdHidden(String adUnitId) {
                GameCallbacks.getInstance().onBannerClose(adUnitId);
            }

            // Banner load results are not forwarded; a failure instead makes the next showBannerAd
            // reload.
            @Override
            public void onAdLoadFailed(String adUnitId) {
            }

            @Override
            public void onAdLoaded(String adUnitId) {
            }

            @Override
            public void onAdRewarded(String adUnitId) {
            }
        }).setup(activity, parentLayout);
    }
}
