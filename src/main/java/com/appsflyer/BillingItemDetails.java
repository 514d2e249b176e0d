package com.appsflyer;

/**
 * Describes a store item by id, price, original price and type, all as strings.
 */
public class BillingItemDetails {
    public String id;
    public String price;
    public String originalPrice;
    public String type;
}
