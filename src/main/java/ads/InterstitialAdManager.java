/*
 * Loads a single interstitial and keeps it loaded. load builds the ad object with a listener that
 * forwards events to the AdListener under lastAdUnitId. That listener reloads after each close and
 * retries failures with exponential backoff on a shared handler. showInterstitialAd records the
 * caller's unit id before showing, so the callbacks report it. lastShownTime is set on display and
 * close, and also from AdManager after rewarded closes; AdManager uses it to space interstitials
 * apart.
 */
package ads;

import android.app.Activity;
import android.text.TextUtils;
import android.util.Log;

import com.applovin.mediation.MaxAd;
import com.applovin.mediation.MaxAdListener;
import com.applovin.mediation.MaxError;
import handler.HandlerProvider;
import app.ads.max.InterstitialAdWrapper;
import strings.StringDecoder;

import java.util.Date;

public class InterstitialAdManager {
    private static final String TAG = StringDecoder.decode(new byte[]{}, "");
    private static final InterstitialAdManager INSTANCE = new InterstitialAdManager();
    /**
     * Static and reported by every callback. It holds "" until the first show.
     */
    public static String lastAdUnitId = "";
    private InterstitialAdWrapper interstitialAd;
    /**
     * Epoch milliseconds of the last display or close. It stays 0 until the first one.
     */
    private long lastShownTime = 0;
    private AdListener listener = null;

    private String adUnitId = "";
    /**
     * Exponent for the retry delay. It returns to 0 after a successful load, a display or a close.
     */
    private int retryAttempt = 0;

    /**
     * One Runnable instance is posted for every retry. It reloads whichever ad object the field
     * holds when it runs, including one replaced by a later load call.
     */
    private final Runnable retryRunnable = new Runnable() {
        @Override
        public void run() {
            if (interstitialAd != null)
                interstitialAd.loadAd();
        }
    };

    private InterstitialAdManager() {
    }

    public static InterstitialAdManager getInstance() {
        return INSTANCE;
    }

    public InterstitialAdManager load(Activity activity) {
        if (TextUtils.isEmpty(adUnitId)) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        if (TextUtils.equals(adUnitId, StringDecoder.decode(new byte[]{}, ""))) {
            Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
            return this;
        }
        // Each successful call builds a new ad object, replacing any earlier one in the field.
        interstitialAd = new InterstitialAdWrapper(adUnitId, activity);
        interstitialAd.setListener(new MaxAdListener() {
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
                if (listener != null) {
                    listener.onAdDisplayed(lastAdUnitId);
                }
                updateLastShownTime();
                resetRetry();
            }

            @Override
            public void onAdHidden(MaxAd ad) {
                // After a close, the backoff is reset and the next ad is requested at once, so one
                // is ready for the following show.
                resetRetry();
                if (interstitialAd != null)
                    interstitialAd.loadAd();
                if (listener != null) {
                    listener.onAdHidden(lastAdUnitId);
                }
                // Stamping the time again on close means AdManager's interval counts from when the
                // ad was dismissed, not from when it appeared.
                updateLastShownTime();
            }

            @Override
            public void onAdClicked(MaxAd ad) {
                if (listener != null) {
                    listener.onAdClicked(lastAdUnitId);
                }
            }

            @Override
            public void onAdDisplayFailed(MaxAd ad, MaxError error) {
                // A display failure is not forwarded to the listener; instead a reload is
                // scheduled on the backoff timer.
                Log.e(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, "") + error.getAdLoadFailureInfo());
                scheduleRetry();
            }
        });
        interstitialAd.loadAd();
        return this;
    }

    /**
     * The result depends only on whether the single ad object exists and reports ready. It is
     * false before load has created one.
     */
    public boolean hasInterstitialAd(String adUnitId) {
        if (interstitialAd == null) return false;
        if (interstitialAd.isReady()) return true;
        return false;
    }

    public void showInterstitialAd(String adUnitId) {
        if (!hasInterstitialAd(adUnitId)) return;
        // Stored before showAd so that callbacks fired during this display report this id.
        lastAdUnitId = adUnitId;
        interstitialAd.showAd(adUnitId);
    }

    public long getLastShownTime() {
        return this.lastShownTime;
    }

    public void updateLastShownTime() {
        this.lastShownTime = new Date().getTime();
    }

    public InterstitialAdManager setListener(AdListener listener) {
        this.listener = listener;
        return this;
    }

    public InterstitialAdManager setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
        return this;
    }

    // Exponential backoff, delay capped at 2^9 s
    private void scheduleRetry() {
        // Delays run 1 s, 2 s, 4 s and so on. Because retryAttempt is pulled back to 9 before each
        // computation, every retry from the tenth failure onward waits 2^9 * 1000 = 512000 ms.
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
