// Stand-in for Google Play Billing (the billing service is not served): plain, called members only.
package com.android.billingclient.api;

public class PurchaseHistoryRecord {
    private final String originalJson;
    private final String signature;

    PurchaseHistoryRecord(String originalJson, String signature) {
        this.originalJson = originalJson;
        this.signature = signature;
    }

    // the original JSON
    public String gQ() {
        return originalJson;
    }

    public String getSignature() {
        return signature;
    }
}
