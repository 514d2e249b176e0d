/*
 * Payload shape whose data object is created with it and holds one label.
 */
package payloads;

public class CountResponse {
    public final Data data = new Data();

    public static class Data {
        public String label;
    }
}
