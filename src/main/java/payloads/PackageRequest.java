/*
 * Request shape that carries a token, its sign and the package name under data.
 */
package payloads;

public class PackageRequest {
    public final Data data = new Data();

    public static class Data {
        public String token;
        public String sign;
        public String packageName;
    }
}
