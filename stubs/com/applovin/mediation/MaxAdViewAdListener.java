// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation;

public interface MaxAdViewAdListener extends MaxAdListener {
    void onAdExpanded(MaxAd ad);
    void onAdCollapsed(MaxAd ad);
}
