/*
 * Annotation carrying one string value that callers must always supply, because value declares no
 * default.
 */
package annotations;

public @interface Named {

    String value();
}
