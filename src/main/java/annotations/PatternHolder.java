/*
 * Package-private holder of string constants, each tagged with RegExpMarker as a regular
 * expression; every value is an empty string, and only idPattern is visible to other classes in
 * the package.
 */
package annotations;

class PatternHolder {

    @RegExpMarker("RegExp")
    private static final String TEXT = "";

    @RegExpMarker("RegExp")
    private static final String WIDTH = "";

    @RegExpMarker("RegExp")
    private static final String keyPattern = "";

    @RegExpMarker("RegExp")
    private static final String valuePattern = "";

    @RegExpMarker("RegExp")
    private static final String tagPattern = "";

    @RegExpMarker("RegExp")
    private static final String labelPattern = "";

    @RegExpMarker("RegExp")
    static final String idPattern = "";

}
