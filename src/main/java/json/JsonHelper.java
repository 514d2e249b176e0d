/*
 * Wraps one shared static Gson that configure can replace. Every instance method reads that field,
 * so one configure call changes all JsonHelpers at once.
 */
package json;

import android.text.TextUtils;

import com.google.gson.Gson;
import com.google.gson.GsonBuilder;

import java.lang.reflect.Type;

public class JsonHelper {
    private static Gson gson = new Gson();

    /**
     * An empty or null pattern keeps Gson's default date format. With serializeNulls, toJson
     * writes null fields as null instead of leaving them out.
     */
    public static void configure(String datePattern, boolean serializeNulls) {
        GsonBuilder builder = new GsonBuilder();
        if (!TextUtils.isEmpty(datePattern)) {
            builder.setDateFormat(datePattern);
        }
        if (serializeNulls) {
            builder.serializeNulls();
        }
        gson = builder.create();
    }

    public <T> T fromJson(String json, Class<T> type) {
        return gson.fromJson(json, type);
    }

    public <T> T fromJson(String json, Type type) {
        return gson.fromJson(json, type);
    }

    public String toJson(Object value) {
        return gson.toJson(value);
    }
}
