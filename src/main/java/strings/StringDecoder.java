package strings;

/**
 * Stands in for the decoder of the SDK's hidden strings. It decodes nothing: every hidden
 * string is "" in this build, so each stays hidden.
 */
public final class StringDecoder {

    private StringDecoder() {
    }

    public static String decode(byte[] data, String key) {
        return "";
    }
}
