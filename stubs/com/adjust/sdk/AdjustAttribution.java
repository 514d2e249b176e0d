// Stand-in for Adjust (ad attribution, not rebuilt): plain, called members only.
package com.adjust.sdk;

public class AdjustAttribution {
    public String adid;
}
