/*
 * Keeps a history of connection weights for each URL, stores it in secure storage as JSON, and
 * picks the racing strategy that opens the WebSocket. start creates either an ImmediateConnector,
 * which opens every URL at once, or a DelayedConnector, which opens them one by one. The racer
 * ranks URLs through totalWeight and addAttempt, writes results back through saveWeights, and
 * reports through onConnected or onAllFailed, which reach the listener only from the current
 * racer.
 */
package net.elvilio;

import androidx.collection.ArrayMap;

import com.appsflyer.AppContext;
import okhttp3.Response;

import java.util.Iterator;
import java.util.LinkedList;
import java.util.List;
import java.util.Map;
import java.util.Set;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

import app.helper.AppUtils;
import strings.StringDecoder;

public class ConnectionManager {

    /**
     * Each URL keeps at most this many weight entries; addAttempt drops the oldest beyond it.
     */
    private static final int MAX_HISTORY = 10;
    /**
     * Five minutes: a later start inside this window after the last timestamp uses the one-by-one
     * connector.
     */
    private static final long RETRY_INTERVAL_MS = 300000;

    /**
     * One attempt's weight; it stays 0 unless a racer sets it after the race.
     */
    public static class WeightEntry {
        public WeightEntry() {
        }

        public int weight;

        public void setWeight(int weight) {
            this.weight = weight;
        }
    }


    private final Map<String, List<WeightEntry>> weightsByUrl = new ArrayMap<>();

    /**
     * Sums every stored weight for the URL, skipping null entries; an unknown URL gives 0. For
     * history [0, 5, 2] the score is 7.
     */
    public int totalWeight(String url) {
        if (!weightsByUrl.containsKey(url)) return 0;
        List<WeightEntry> values = weightsByUrl.get(url);
        if (values == null) return 0;
        int sum = 0;
        for (WeightEntry weightEntry : values) {
            if (weightEntry == null) continue;
            sum += weightEntry.weight;
        }
        return sum;
    }

    static private ConnectionManager instance;
    private static String TAG = StringDecoder.decode(new byte[]{}, "");

    public static ConnectionManager getInstance() {
        if (instance == null) instance = new ConnectionManager();
        return instance;
    }

    protected ConnectionManager() {
        // Starting the clock at construction means a second start within five minutes of creating
        // the manager still picks the one-by-one connector.
        lastRaceTime = System.currentTimeMillis();
        loadWeights();
    }

    private void loadWeights() {
        String json = AppUtils.getSecureString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""),"");

        try {
            // The stored text maps each URL to an array of integer weights; text that does not
            // parse throws here, and the map stays empty.
            JSONObject obj = new JSONObject(json);
            Iterator<String> it = obj.keys();
            while (it.hasNext()) {
                String key = it.next();
                List<WeightEntry> array = new LinkedList<>();
                // The URL is registered before its value is checked, so a key whose value is not
                // an array still gets an empty history.
                weightsByUrl.put(key, array);
                JSONArray values = obj.optJSONArray(key);
                if (values == null)continue;
                for (int i = 0; i < values.length(); i++) {
                    WeightEntry entry = new WeightEntry();
                    entry.weight = values.optInt(i, 0);
                    array.add(entry);
                }
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    public void saveWeights() {
        try {
            JSONObject root = new JSONObject();
            Set<Map.Entry<String, List<WeightEntry>>> set = weightsByUrl.entrySet();
            for (Map.Entry<String, List<WeightEntry>> entry : set) {
                String key = entry.getKey();
                JSONArray array = new JSONArray();
                for (WeightEntry value : entry.getValue()) {
                    array.put(value.weight);
                }
                root.put(key, array);
            }
            AppUtils.putSecureString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), root.toString());
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private long lastRaceTime = 0;
    private boolean firstRun = true;
    private Listener listener;
    private ConnectionRacer current;

    public void init() {

    }

    /**
     * Appends a fresh zero-weight entry for this attempt and returns it for the racer to fill in;
     * if 10 entries already exist, adding an eleventh removes the oldest.
     */
    WeightEntry addAttempt(String url) {
        WeightEntry entry = new WeightEntry();
        List<WeightEntry> weights;
        if (!weightsByUrl.containsKey(url)) {
            weights = new LinkedList<>();
            weightsByUrl.put(url, weights);
        } else {
            weights = weightsByUrl.get(url);
        }
        weights.add(entry);
        if (weights.size() > MAX_HISTORY) weights.remove(0);
        return entry;
    }

    String[] urls;
     /**
      * The first call always races all URLs at once. Later calls do so only when more than five
      * minutes have passed since construction or the previous all-at-once race.
      */
     public void start(String[] urls, Listener listener) {

        this.listener = listener;
        this.urls = urls;
        if (firstRun) {
            current = new ImmediateConnector(ConnectionManager.this);
            firstRun = false;
        }else {
            if (System.currentTimeMillis() - lastRaceTime > RETRY_INTERVAL_MS) {
                // connect to all
                current = new ImmediateConnector(ConnectionManager.this);
                lastRaceTime = System.currentTimeMillis();
            }else {
                // connect one by one
                current = new DelayedConnector(ConnectionManager.this);
            }
        }
        current.connect();
    }

    public void onConnected(ConnectionRacer connectionRacer, SocketConnection socket, Response response) {
        // Callbacks from a racer replaced by a later start are dropped, so only the newest race
        // reaches the listener.
        if(current!=connectionRacer)return;

        com.appsflyer.SdkLog.d(TAG, connectionRacer.getName() + StringDecoder.decode(new byte[]{}, "") + connectionRacer.activeCandidate.url);
        if (listener != null)
            listener.onConnected(socket, response);
    }

    public void onAllFailed(ConnectionRacer connectionRacer) {
        if(current!=connectionRacer)return;
        if (listener != null)
            listener.onAllFailed();
    }


    public interface Listener {
        void onConnected(SocketConnection webSocket, Response response);

        void onAllFailed();
    }
}
