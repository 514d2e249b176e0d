/*
 * Gson target for the server's config message: data holds the billing payload, its version, a zip
 * config, and the user's stored id and uid.
 */
package hg;

import model.BillingConfig;

public class ConfigResponse {
    public ResponseData data;

    public static class ResponseData {
        public BillingConfig.ConfigData payload;
        public String version;
        public ZipConfig zipConfig;
        public String storedId;
        public String uid;
    }

    public static class ZipConfig {
        public String version;
        public String zip;
    }
}
