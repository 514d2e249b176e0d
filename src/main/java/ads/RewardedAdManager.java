/*
 * Manages the rewarded video the same way as the interstitial manager. load obtains the ad object
 * from RewardedAdCache and attaches a listener that forwards events under lastAdUnitId, including
 * the reward from onUserRewarded. That listener reloads after each close and retries failures with
 * exponential backoff. displayTimeMillis marks an ad currently on screen, so hasRewardedVideo can
 * force a reload when a display never reports being hidden.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxError;
import com.applovin.mediation.MaxReward;
import com.applovin.mediation.MaxRewardedAdListener;
import handler.HandlerProvider;
import app.ads.max.RewardedAdCache;
import strings.StringDecoder;

public class RewardedAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final RewardedAdManager INSTANCE = new RewardedAdManager();
    public static String lastAdUnitId = "";
    private RewardedAdCache rewardedAd;
    private String adUnitId = "";
    private int retryAttempt = 0;
    /**
     * Time the current ad was displayed, or 0 when none is showing. It is cleared on hide or when
     * the 45-second check fires.
     */
    private long displayTimeMillis = 0;
    private AdListener listener = null;


    /**
     * A single shared Runnable that reloads whatever ad object the field holds when the retry
     * runs.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (rewardedAd != null)
                rewardedAd.loadAd();
        }
    };

    private RewardedAdManager() {
    }

    public static RewardedAdManager getInstance() {
        return INSTANCE;
    }

    public RewardedAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        // The ad object comes from RewardedAdCache.getInstance keyed by unit id and activity,
        // rather than being constructed here.
        rewardedAd = RewardedAdCache.getInstance(adUnitId, activity);
        rewardedAd.setListener(new MaxRewardedAdListener() {
            // Video start and completion are ignored; the reward reaches the game only through
            // onUserRewarded.
            @Override
            public void onRewardedVideoStarted(MaxAd ad) {

            }

            @Override
            public void onRewardedVideoCompleted(MaxAd ad) {

            }

            @Override
            public void onUserRewarded(MaxAd ad, MaxReward reward) {
                if (listener != null) {
                    // The reward is reported separately from the close, so the game receives
                    // onReward and onRewardedVideoAdClosed as two distinct events.
                    listener.onAdRewarded(lastAdUnitId);
                }
            }

            @Override
            public void onAdLoaded(MaxAd ad) {
                if (listener != null) {
                    listener.onAdLoaded(lastAdUnitId);
                }
                resetRetry();
            }

            @Override
            public void onAdLoadFailed(String adUnitId, MaxError error) {
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                if (listener != null) {
                    listener.onAdLoadFailed(lastAdUnitId);
                }
                scheduleRetry();
            }

            @Override
            public void onAdDisplayed(MaxAd ad) {
                // This mark is what lets hasRewardedVideo detect a display that never reports
                // onAdHidden.
                displayTimeMillis = System.currentTimeMillis();
                if (listener != null) {
                    listener.onAdDisplayed(lastAdUnitId);
                }
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // Cleared before the listener runs, so a hasRewardedVideo call made inside the
                // close handling will not treat the ad as stuck.
                displayTimeMillis = 0;
                if (listener != null) {
                    listener.onAdHidden(lastAdUnitId);
                }
                resetRetry();
                // Requesting the next ad immediately after a close keeps one ready for the next
                // show.
                if (rewardedAd != null)
                    rewardedAd.loadAd();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(lastAdUnitId);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure is not forwarded; it schedules a reload on the backoff timer,
                // which also raises the next delay.
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        rewardedAd.loadAd();
        return this;
    }

    public boolean hasRewardedVideo(String adUnitId) {
        if (rewardedAd == null) return false;
        if (rewardedAd.isReady()) return true;
        // Reload if an ad was displayed more than 45 seconds ago without being hidden
        if (displayTimeMillis > 0 && System.currentTimeMillis() - displayTimeMillis > 45_000) {
            displayTimeMillis = 0;
            rewardedAd.loadAd();
        }
        return false;
    }

    public void showRewardedVideo(String adUnitId) {
        if (!hasRewardedVideo(adUnitId)) return;
        // Stored before showAd so that the display, click, reward and close callbacks report this
        // id.
        lastAdUnitId = adUnitId;
        rewardedAd.showAd(adUnitId);
    }

    public RewardedAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public RewardedAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    // Exponential backoff, delay capped at 2^9 s
    private void scheduleRetry() {
        // The count keeps growing past 9 but is clamped before each use. After a reset, failures
        // wait 1, 2, 4 … up to 512 s, and stay at 512 s until a load, display or close resets it.
        if (retryAttempt > 9) {
            retryAttempt = 9;
        }
        int delayMillis = (int) Math.pow(2d, retryAttempt) * 1000;
        Runnable runnable = retryRunnable;
        HandlerProvider.getHandler().postDelayed(runnable, delayMillis);
        retryAttempt++;
    }

    private void resetRetry() {
        retryAttempt = 0;
    }
}
