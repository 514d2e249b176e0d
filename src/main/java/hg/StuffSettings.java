/*
 * Gson shapes of the server's stuff settings. A ParentConfig wraps a StuffConfig, and merge lays a
 * partial update over the current values.
 */
package hg;

import java.util.List;

import model.StuffConfig.Item;

import org.json.JSONObject;

public class StuffSettings {

    public static class ParentConfig {
        public StuffConfig stuffConfig;
    }

    public static class StuffConfig {
        public boolean stuffTurn;
        public float stuffRate;
        public List<Item> items;

        // copies from other the fields whose names the JSON holds
        public void merge(StuffConfig other, JSONObject json) {
            // The names in the raw JSON decide what is copied, because Gson leaves an absent
            // boolean false and an absent float 0, which look just like sent values. For example,
            // {"stuffRate":5} changes only stuffRate. A null JSON copies nothing.
            if (json == null) {
                return;
            }
            if (json.has("stuffTurn")) {
                stuffTurn = other.stuffTurn;
            }
            if (json.has("stuffRate")) {
                stuffRate = other.stuffRate;
            }
            if (json.has("items")) {
                items = other.items;
            }
        }
    }
}
