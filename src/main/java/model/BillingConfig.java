/*
 * Gson shapes of the billing payload inside the config response: per-key params maps, a rates
 * ratio, and the in-app and subscription SKU lists.
 */
package model;

import java.util.List;
import java.util.Map;

public class BillingConfig {

    public static class ConfigData {
        public Map<String, Map<String, String>> params;
        public Rates rates;
        public BillingSettings billingSettings;
    }

    public static class Rates {
        public float ratio;
    }

    public static class BillingSettings {
        public SkuConfig skus;
    }

    public static class SkuConfig {
        public List<Sku> inAppSkus;
        public List<Sku> subscriptionSkus;
    }

    public static class Sku {
        public String productId;
    }
}
