/*
 * Gathers static helpers around a Context. They keep strings and booleans in one private
 * preferences file, read and write UTF-8 text files in the files or cache directory, inflate
 * Base64 zlib data, draw sampling chances, turn a JSON object into a string map and read manifest
 * meta-data. Most readers report failure as "" or null instead of throwing.
 */
package app.helper;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.util.Base64;
import android.util.Log;

import java.io.ByteArrayInputStream;
import java.io.ByteArrayOutputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.FileOutputStream;
import java.io.IOException;
import java.io.InputStream;
import java.io.OutputStream;
import java.nio.charset.StandardCharsets;
import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;
import java.util.Random;
import java.util.zip.InflaterInputStream;

import org.json.JSONException;
import org.json.JSONObject;

public class AppUtils {
    private static final String TAG = "AppUtils";
    /**
     * Every preference helper here reads and writes this one file, so the same key used through
     * two helpers refers to the same entry.
     */
    private static final String PREFS = "app_helper";
    /**
     * Shared by all callers of passesSampling and not seeded, so draws differ from run to run.
     */
    private static final Random random = new Random();

    /**
     * Fetched anew on each call; writes go through apply(), so they reach memory at once and disk
     * later.
     */
    private static SharedPreferences prefs(Context context) {
        return context.getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public static String getSecureString(Context context, String key, String defValue) {
        return prefs(context).getString(key, defValue);
    }

    public static void putSecureString(Context context, String key, String value) {
        prefs(context).edit().putString(key, value).apply();
    }

    public static boolean getBoolean(Context context, String key, Boolean defValue) {
        return prefs(context).getBoolean(key, defValue);
    }

    public static void putBoolean(Context context, String key, boolean value) {
        prefs(context).edit().putBoolean(key, value).apply();
    }

    // keep: true keeps the file among the app's files, false in its cache
    private static File file(Context context, String name, boolean keep) {
        // The name gets ".txt" appended, so name "report" with keep true becomes report.txt under
        // getFilesDir().
        return new File(keep ? context.getFilesDir() : context.getCacheDir(), name + ".txt");
    }

    /**
     * Returns "" both for an empty file and for a missing or unreadable one, so a caller cannot
     * tell these apart.
     */
    public static String readFile(Context context, String name, boolean keep) {
        try (InputStream in = new FileInputStream(file(context, name, keep))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Overwrites any earlier content, because the stream is not opened in append mode; a failure
     * is logged and reported as false.
     */
    public static boolean writeFile(Context context, String name, String text, boolean keep) {
        try (OutputStream out = new FileOutputStream(file(context, name, keep))) {
            out.write(text.getBytes(StandardCharsets.UTF_8));
            return true;
        } catch (Exception e) {
            Log.e(TAG, "cannot write " + name, e);
            return false;
        }
    }

    // Base64, then zlib: the text, or "" when it does not inflate
    public static String inflateFromBase64(String data) {
        // Base64 decoding and inflating share one try, so bad Base64 and bad zlib data both end in
        // the "" branch.
        try (InputStream in = new InflaterInputStream(new ByteArrayInputStream(Base64.decode(data, Base64.DEFAULT)))) {
            return new String(readAll(in), StandardCharsets.UTF_8);
        } catch (Exception e) {
            return "";
        }
    }

    /**
     * Copies the stream in 4096-byte chunks until read reports the end, which it does with -1.
     */
    private static byte[] readAll(InputStream in) throws IOException {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        byte[] buffer = new byte[4096];
        int n;
        while ((n = in.read(buffer)) > 0) {
            out.write(buffer, 0, n);
        }
        return out.toByteArray();
    }

    // true with the given chance in percent; 100 always passes
    public static boolean passesSampling(float percent) {
        // nextFloat lies in [0, 1), so the product lies in [0, 100). For example, with percent 30
        // a draw of 0.25 gives 25 and passes, while a draw of 0.5 gives 50 and fails; percent 0
        // never passes.
        return random.nextFloat() * 100f < percent;
    }

    /**
     * Returns null on malformed JSON, and an empty map for "{}"; each value is read with
     * getString.
     */
    public static Map<String, String> parseJsonToMap(String json) {
        try {
            JSONObject object = new JSONObject(json);
            Map<String, String> map = new HashMap<>();
            Iterator<String> keys = object.keys();
            while (keys.hasNext()) {
                String key = keys.next();
                map.put(key, object.getString(key));
            }
            return map;
        } catch (JSONException e) {
            return null;
        }
    }

    /**
     * Returns "" when the package has no meta-data bundle, when the key is absent, or when the
     * package lookup fails.
     */
    public static String getMetaDataString(Context context, String key) {
        try {
            ApplicationInfo info = context.getPackageManager().getApplicationInfo(context.getPackageName(), PackageManager.GET_META_DATA);
            return info.metaData == null ? "" : info.metaData.getString(key, "");
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
