// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation;

// a filled ad
public class MaxAd {
    private static int created = 0;
    private final String adUnitId;
    private final String creativeId;

    public MaxAd(String adUnitId) {
        this.adUnitId = adUnitId;
        this.creativeId = "creative-" + (++created);
    }

    public String getAdUnitId() {
        return adUnitId;
    }

    public String getNetworkName() {
        return "StandIn";
    }

    public double getRevenue() {
        return 0.001;
    }

    public String getCreativeId() {
        return creativeId;
    }
}
