/*
 * Singleton that holds the current remote configuration body and a compressed configuration block.
 * It takes a server response, keeps the parts that are present, and falls back to copies read from
 * files for whatever the response lacks. From the loaded body's parameter map it builds
 * key-to-token pairs and passes them to Attribution. A separate entry point splits an event JSON
 * document into sections and writes each one to a file. All state lives in instance fields and is
 * not synchronized.
 */
package app.settings;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.GameSdk;
import com.appsflyer.Attribution;
import com.appsflyer.AppContext;

import app.helper.AppUtils;
import app.helper.DebugUtils;
import strings.StringDecoder;

import hg.ConfigResponse;
import hg.ConfigResponse.ZipConfig;
import hg.ConfigWrapper.ConfigBody;

import java.util.HashMap;
import java.util.Iterator;
import java.util.Map;

import org.json.JSONObject;

public class ConfigManager {
   private static String TAG = "";
   /**
    * Created eagerly when the class loads, so every caller of getInstance shares one object.
    */
   private static final ConfigManager instance = new ConfigManager();
   private ConfigBody configData = null;
   private ZipConfig zipConfig = null;
   /**
    * Holds the last non-empty text inflated from the zip block; it is only written and logged
    * here, never returned.
    */
   private String zipText = "";

   public static ConfigManager getInstance() {
      return instance;
   }

   /**
    * Only parts that are present replace the current state: a response without payload keeps the
    * previous body, and a zip block missing version or zip keeps the previous block. A null data
    * field leaves everything untouched.
    */
   public void handleResponse(ConfigResponse response) {
      if(response.data != null) {
         if(response.data.payload != null) {
            ConfigBody body = new ConfigBody();
            body.payload = response.data.payload;
            body.version = response.data.version;
            this.configData = body;
         }

         if(response.data.zipConfig != null && !TextUtils.isEmpty(response.data.zipConfig.version) && !TextUtils.isEmpty(response.data.zipConfig.zip)) {
            this.zipConfig = response.data.zipConfig;
         }

         // This reads the field directly rather than through getZipConfig, so a block saved only
         // to file is not inflated here.
         if(this.zipConfig != null && !TextUtils.isEmpty(this.zipConfig.zip)) {
            String text = AppUtils.inflateFromBase64(this.zipConfig.zip);
            if(!TextUtils.isEmpty(text)) {
               this.zipText = text;
               if(DebugUtils.isDebug(AppContext.getContext())) {
                  Log.v(TAG, this.zipText);
               }
            }
         }

         // Loads the body from file when the response carried no payload and none was held yet, so
         // the token step below can still run.
         this.getConfigData();
         if(this.configData != null && this.configData.payload != null && this.configData.payload.params != null && !this.configData.payload.params.isEmpty()) {
            try {
               Iterator<Map.Entry<String, Map<String, String>>> iterator = this.configData.payload.params.entrySet().iterator();
               // For each parameter entry the inner map is looked up with one fixed key; a missing
               // key stores a null value for that outer key. Any exception discards the whole
               // batch, so Attribution gets either every pair or none.
               HashMap values = new HashMap();

               while(iterator.hasNext()) {
                  Map.Entry entry = iterator.next();
                  values.put(entry.getKey(), ((Map)entry.getValue()).get(StringDecoder.decode(new byte[]{}, "")));
               }

               // Attribution is called only when the map has at least one entry, which the
               // non-empty check on params above already ensures.
               if(!values.isEmpty()) {
                  Attribution.setEventTokens(values);
               }
            } catch (Exception e) {
               // Malformed entries are ignored.
            }
         }
      }

   }

   /**
    * The two write steps sit in separate try blocks, so a missing key or write failure in the
    * first does not stop the second. Input that cannot be parsed, or lacks the top-level object,
    * returns before writing anything.
    */
   public void parseEventJson(String json) {
      JSONObject root;
      try {
         root = (new JSONObject(json)).getJSONObject(StringDecoder.decode(new byte[]{}, ""));
      } catch (Exception e) {
         e.printStackTrace();
         return;
      }

      try {
         // Both keys must exist and the string value must be non-empty; only then is a new object
         // built from that section and value and written out.
         if(root.has(StringDecoder.decode(new byte[]{}, "")) && root.has(StringDecoder.decode(new byte[]{}, ""))) {
            JSONObject section = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            String value = root.getString(StringDecoder.decode(new byte[]{}, ""));
            if(!TextUtils.isEmpty(value)) {
               JSONObject combined = new JSONObject();
               combined.put(StringDecoder.decode(new byte[]{}, ""), section);
               combined.put(StringDecoder.decode(new byte[]{}, ""), value);
               String text = combined.toString();
               if(!TextUtils.isEmpty(text)) {
                  AppUtils.writeFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), text, true);
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

      try {
         if(root.has(StringDecoder.decode(new byte[]{}, ""))) {
            JSONObject section = root.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
            if(section.has(StringDecoder.decode(new byte[]{}, "")) && section.has(StringDecoder.decode(new byte[]{}, ""))) {
               String value = section.getString(StringDecoder.decode(new byte[]{}, ""));
               if(!TextUtils.isEmpty(value)) {
                  String text = section.toString();
                  if(!TextUtils.isEmpty(text)) {
                     AppUtils.writeFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), text, true);
                  }
               }
            }
         }
      } catch (Exception e) {
         e.printStackTrace();
      }

   }

   /**
    * Lazy load: while the file holds no valid body, loadConfigData returns null and every later
    * call reads the file again.
    */
   public ConfigBody getConfigData() {
      if(this.configData == null) {
         this.configData = this.loadConfigData();
      }

      return this.configData;
   }

   public ZipConfig getZipConfig() {
      if(this.zipConfig == null) {
         this.zipConfig = this.loadZipConfig();
      }

      return this.zipConfig;
   }

   /**
    * Reads the field without lazy loading, so it returns 0 until handleResponse or getConfigData
    * has set a body that has rates.
    */
   public float getRatio() {
      float ratio;
      if(this.configData != null && this.configData.payload != null && this.configData.payload.rates != null) {
         ratio = this.configData.payload.rates.ratio;
      } else {
         ratio = 0.0F;
      }

      return ratio;
   }

   /**
    * A parsed body is accepted only when its payload is non-null; an empty or missing file, or a
    * payload-less body, gives null.
    */
   private ConfigBody loadConfigData() {
      String json = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
      if(!TextUtils.isEmpty(json)) {
         ConfigBody body = GameSdk.getGson().fromJson(json, ConfigBody.class);
         if(body != null && body.payload != null) {
            return body;
         }
      }

      return null;
   }

   /**
    * Mirrors the check in handleResponse: a stored block counts only when both version and zip are
    * non-empty.
    */
   private ZipConfig loadZipConfig() {
      String json = AppUtils.readFile(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), true);
      if(!TextUtils.isEmpty(json)) {
         ZipConfig config = GameSdk.getGson().fromJson(json, ZipConfig.class);
         if(config != null && !TextUtils.isEmpty(config.version) && !TextUtils.isEmpty(config.zip)) {
            return config;
         }
      }

      return null;
   }

   static {
      TAG = StringDecoder.decode(new byte[]{}, "");
   }
}
