/*
 * Callback contract the ad managers use to report load, display, hide, click and reward events.
 */
package ads;

public interface AdListener {

    void onAdLoaded(String adUnitId);

    void onAdLoadFailed(String adUnitId);

    void onAdDisplayed(String adUnitId);

    void onAdHidden(String adUnitId);

    void onAdClicked(String adUnitId);

    void onAdRewarded(String adUnitId);

}
