// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation;

public class MaxError {
    private final String failureInfo;

    public MaxError(String failureInfo) {
        this.failureInfo = failureInfo;
    }

    public String getAdLoadFailureInfo() {
        return failureInfo;
    }
}
