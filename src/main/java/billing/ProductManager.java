/*
 * Gives one shared instance whose init currently does nothing.
 */
package billing;

public class ProductManager {
    private static final ProductManager instance = new ProductManager();

    public static ProductManager getInstance() {
        return instance;
    }

    public void init() {
    }
}
