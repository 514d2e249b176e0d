package tracking;

import org.json.JSONException;
import org.json.JSONObject;

// an event as the reports carry it
public interface EventCallback {

    JSONObject toJson() throws JSONException;
}
