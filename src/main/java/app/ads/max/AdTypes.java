/*
 * Holds seven string constants. Each is a blank final that the static block below assigns exactly
 * once, when the class is first used.
 */
package app.ads.max;

import strings.StringDecoder;

public class AdTypes {

    public static final String BANNER;
    public static final String INTERSTITIAL;
    public static final String VIDEO;
    public static final String REQUEST;
    public static final String CLICK;
    public static final String IMPRESSION;
    public static final String REVENUE;

    static {
        // The order of these assignments does not matter, because no constant depends on another.
        BANNER = StringDecoder.decode(new byte[]{}, "");
        INTERSTITIAL = StringDecoder.decode(new byte[]{}, "");
        VIDEO = StringDecoder.decode(new byte[]{}, "");
        REQUEST = StringDecoder.decode(new byte[]{}, "");
        CLICK = StringDecoder.decode(new byte[]{}, "");
        IMPRESSION = StringDecoder.decode(new byte[]{}, "");
        REVENUE = StringDecoder.decode(new byte[]{}, "");
    }
}
