package com.appsflyer;

/**
 * Describes a subscription by its id and expiry time.
 */
public class BillingSubscriptionItem {
    public String id;
    public long expireTime;
}
