/*
 * Builds its report JSON once, in the constructor, and toJson hands out that same object, so a
 * caller's changes to it show up in later calls.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

public class RevenueEvent implements EventCallback {
    private final JSONObject json = new JSONObject();

    public RevenueEvent(String productType, String productName, String productBrand, String orderNo, String price,
                        double revenue, String umga, String sdfsf, String okitf, String rytrf) {
        // put throws for a NaN or infinite revenue. Revenue is put last, so every other field is
        // already set when that happens. A null string removes its key rather than storing null.
        try {
            json.put("productType", productType).put("productName", productName).put("productBrand", productBrand)
                    .put("orderNo", orderNo).put("price", price)
                    .put("umga", umga).put("sdfsf", sdfsf).put("okitf", okitf).put("rytrf", rytrf).put("revenue", revenue);
        } catch (JSONException e) {
            // a revenue that is not a number is left out
        }
    }

    @Override
    public JSONObject toJson() {
        return json;
    }
}
