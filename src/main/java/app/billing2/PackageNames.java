/*
 * Holds four decoded string constants, set once in a static block, and checks whether the running
 * app's package name equals either of two decoded values.
 */
package app.billing2;

import android.content.Context;
import android.text.TextUtils;

import strings.StringDecoder;

public final class PackageNames {
    public static final String keyOne;
    public static final String keyTwo;
    public static final String keyThree;
    public static final String keyFour;

    static {
        keyOne = StringDecoder.decode(new byte[]{}, "");
        keyTwo = StringDecoder.decode(new byte[]{}, "");
        keyThree = StringDecoder.decode(new byte[]{}, "");

        keyFour = StringDecoder.decode(new byte[]{}, "");

    }

    /**
     * Returns true when context.getPackageName() equals either decoded string; TextUtils.equals
     * also treats two nulls as equal.
     */
    public static boolean isPackageAllowed(Context context) {
        return TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName())
                || TextUtils.equals(StringDecoder.decode(new byte[]{}, ""), context.getPackageName());
    }
}
