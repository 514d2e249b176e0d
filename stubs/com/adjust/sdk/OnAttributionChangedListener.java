// Stand-in for Adjust (ad attribution, not rebuilt): plain, called members only.
package com.adjust.sdk;

public interface OnAttributionChangedListener {
    void onAttributionChanged(AdjustAttribution attribution);
}
