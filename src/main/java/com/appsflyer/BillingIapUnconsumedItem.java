package com.appsflyer;

/**
 * Names an unconsumed in-app item by its product id and order id.
 */
public class BillingIapUnconsumedItem {
    public String id;
    public String orderId;
}
