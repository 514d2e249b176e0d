/*
 * Request shape for an order. Its data object is created with it, so callers only fill in the
 * fields.
 */
package payloads;

public class OrderRequest {
    public final Data data = new Data();

    public static class Data {
        public String orderId;
        public String packageName;
        public String orderNo;
        public String productId;
    }
}
