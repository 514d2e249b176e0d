/*
 * Gson shape that holds only the billing payload and its version.
 */
package hg;

import model.BillingConfig;

public class ConfigWrapper {

    public static class ConfigBody {
        public BillingConfig.ConfigData payload;
        public String version;
    }
}
