/*
 * Callbacks BillingManager invokes for readiness, purchase results and error response codes.
 */
package app.billing2;

public interface BillingListener {

    void onReady();

    void onPurchaseJson(String purchaseJson);

    void onError(int code);

    void onPurchase(String signedData, String signature);


}
