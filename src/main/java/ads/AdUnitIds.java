/*
 * Holds the ad unit and app identifiers as constants, each decoded from a byte array when the
 * class loads. AdManager passes the three max* values to the rewarded, interstitial and banner
 * managers.
 */
package ads;

import strings.StringDecoder;

public class AdUnitIds {

    public static final String maxBannerUnitId = StringDecoder.decode(new byte[]{}, "");
    public static final String maxInterstitialUnitId = StringDecoder.decode(new byte[]{}, "");
    public static final String maxRewardUnitId = StringDecoder.decode(new byte[]{}, "");

    // top-on
    public static final String topOnAppId = StringDecoder.decode(new byte[]{}, "");
    public static final String topOnAppKey = StringDecoder.decode(new byte[]{}, "");
    public static final String topOnBannerUnitId = StringDecoder.decode(new byte[]{}, "");
    public static final String topOnInterstitialUnitId = StringDecoder.decode(new byte[]{}, "");
    public static final String topOnRewardUnitId = StringDecoder.decode(new byte[]{}, "");
}
