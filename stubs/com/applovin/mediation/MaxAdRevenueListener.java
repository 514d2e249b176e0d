// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation;

public interface MaxAdRevenueListener {
    void onAdRevenuePaid(MaxAd ad);
}
