/*
 * Base of the single-value events: each subclass picks the key, and toJson builds a fresh object
 * on every call.
 */
package tracking;

import org.json.JSONException;
import org.json.JSONObject;

// an event that carries one value under its key
class ValueEvent implements EventCallback {
    private final String name;
    private final String key;
    private final Object value;

    ValueEvent(String name, String key, Object value) {
        this.name = name;
        this.key = key;
        this.value = value;
    }

    @Override
    public JSONObject toJson() throws JSONException {
        // A null value leaves its key out, because JSONObject.put drops nulls. A key of "name"
        // would replace the name.
        return new JSONObject().put("name", name).put(key, value);
    }
}
