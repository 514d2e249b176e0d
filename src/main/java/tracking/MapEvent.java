/*
 * A named event that carries its map as a JSON object under "values".
 */
package tracking;

import java.util.Map;

import org.json.JSONObject;

public class MapEvent extends ValueEvent {

    public MapEvent(String name, Map<String, Object> values) {
        super(name, "values", new JSONObject(values));
    }
}
