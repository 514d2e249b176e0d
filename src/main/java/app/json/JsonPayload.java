/*
 * Holds a uid and a fingerprint as two public string fields.
 */
package app.json;

public class JsonPayload {
    public String uid;
    public String fingerprint;
}
