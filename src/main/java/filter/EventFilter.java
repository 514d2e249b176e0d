package filter;

import android.text.TextUtils;

import com.appsflyer.AppContext;

import java.util.Arrays;
import java.util.Collection;
import java.util.Collections;
import java.util.Map;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helper.AppUtils;
import strings.StringDecoder;

/**
 * Reads the event config that ConfigManager.parseEventJson stores: an event whose name maps to false
 * is dropped, one whose name maps to a list is dropped when one of its values is in that list.
 * Without that config every event passes.
 */
public class EventFilter {
    private static final EventFilter instance = new EventFilter();

    public static EventFilter getInstance() {
        return instance;
    }

    public boolean isAllowed(String name, Map<String, Object> values) {
        return isAllowed(name, values == null ? Collections.emptyList() : values.values());
    }

    public boolean isAllowed(String name, String extra) {
        return isAllowed(name, Arrays.asList(extra));
    }

    private boolean isAllowed(String name, Collection<?> values) {
        String text = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
        if (TextUtils.isEmpty(text)) {
            return true;
        }
        try {
            Object rule = new JSONObject(text).opt(name);
            if (rule instanceof JSONArray) {
                JSONArray blocked = (JSONArray) rule;
                for (int i = 0; i < blocked.length(); i++) {
                    if (values.contains(blocked.opt(i))) {
                        return false;
                    }
                }
                return true;
            }
            return !Boolean.FALSE.equals(rule);
        } catch (JSONException e) {
            return true;
        }
    }
}
