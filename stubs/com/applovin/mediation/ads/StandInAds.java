// Stand-in for AppLovin MAX (an ad service, not rebuilt): plain, called members only.
package com.applovin.mediation.ads;

import com.applovin.mediation.MaxError;

// what the stand-in ads share: loads fill, unless a test's own call fails the next ones
public class StandInAds {
    private static int failures = 0;

    public static void failNextLoads(int count) {
        failures = count;
    }

    // the error of a load that fails, or null when it fills
    static MaxError nextLoadError() {
        if (failures <= 0) {
            return null;
        }
        failures--;
        return new MaxError("no fill (stand-in)");
    }
}
