/*
 * Holds the Item shape that the stuff settings list under items.
 */
package model;

public class StuffConfig {

    public static class Item {
        public String id;
        // seconds
        public long expireTime;
        public String orderId;
    }
}
