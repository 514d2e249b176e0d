/*
 * Singleton that keeps the active and parent configurations and tracks the boolean stuffTurn
 * switch. Each applyConfig call merges new settings, reports and persists the switch when it
 * changes, and logs an analytics event while it is on. When no configuration has arrived,
 * isStuffEnabled falls back to the last known value or to a stored flag, and refreshStuffTurn
 * reports that fallback once game initialisation has succeeded.
 */
package app.settings;

import android.text.TextUtils;
import android.util.Log;

import com.appsflyer.Attribution;
import com.appsflyer.AppContext;
import com.appsflyer.plugin.AppsFlyerPluginCore;
import com.umeng.analytics.MobclickAgent;

import app.billing.IntegrityChecker;
import app.helper.AppUtils;
import strings.StringDecoder;

import hg.StuffSettings.ParentConfig;
import hg.StuffSettings.StuffConfig;

import org.json.JSONException;
import org.json.JSONObject;

public class StuffController {
   private static String TAG = "";
   private static final StuffController instance;
   /**
    * Makes sure the switch is written to storage once per process even when it never changes.
    */
   private boolean turnSent = false;
   private ParentConfig parentConfig = null;
   public StuffConfig stuffConfig = null;
   public String inviteCode;
   /**
    * Last switch value seen; it starts false, so a first config that turns the switch on counts as
    * a change.
    */
   public boolean lastStuffTurn = false;

   public static StuffController getInstance() {
      return instance;
   }

   /**
    * The first call adopts the given config, so that call merges config.stuffConfig into itself.
    * If the section lookup throws, merge receives a null section.
    */
   public void applyParentConfig(ParentConfig config, JSONObject json) {
      if(this.parentConfig == null) {
         this.parentConfig = config;
      }

      if(this.parentConfig.stuffConfig != null && config.stuffConfig != null) {
         JSONObject section = null;

         try {
            section = json.getJSONObject(StringDecoder.decode(new byte[]{}, ""));
         } catch (JSONException e) {
            e.printStackTrace();
         }

         this.parentConfig.stuffConfig.merge(config.stuffConfig, section);
      }
   }

   public ParentConfig getParentConfig() {
      return this.parentConfig;
   }

   /**
    * Later configs are merged into the held one and then copied on into the parent's stuffConfig.
    * For example, first call with stuffTurn false: no change callback, but the one-time write
    * stores false; a later call with true fires the callback and writes true.
    */
   public void applyConfig(StuffConfig config, JSONObject json) {
      if(this.stuffConfig == null) {
         this.stuffConfig = config;
      } else {
         this.stuffConfig.merge(config, json);
         if(this.parentConfig != null && this.parentConfig.stuffConfig != null && this.stuffConfig != null) {
            this.parentConfig.stuffConfig.merge(this.stuffConfig, json);
         }
      }

      if(this.stuffConfig.stuffTurn != this.lastStuffTurn) {
         com.appsflyer.plugin.GameCallbacks.getInstance().onStuffTurnChanged(this.stuffConfig.stuffTurn);
         AppUtils.putBoolean(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), this.stuffConfig.stuffTurn);
      }

      this.lastStuffTurn = this.stuffConfig.stuffTurn;
      if(this.turnSent != true) {
         AppUtils.putBoolean(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), this.stuffConfig.stuffTurn);
         this.turnSent = true;
      }

      // Once a config is held, isStuffEnabled returns lastStuffTurn, which was just set to the new
      // switch value.
      if(this.isStuffEnabled() == true) {
         MobclickAgent.onEvent(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
      }
   }

   public void setInviteCode(String code) {
      if(!TextUtils.isEmpty(code)) {
         this.inviteCode = code;
         Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + code);
         com.appsflyer.plugin.GameCallbacks.getInstance().onInviteCode(code);
      }

   }

   /**
    * Returns 100 while no config has been applied.
    */
   public float getStuffRate() {
      return this.stuffConfig != null?this.stuffConfig.stuffRate:100.0F;
   }

   /**
    * Runs only before any config arrives and after game init succeeded, reporting the fallback
    * value from isStuffEnabled.
    */
   public void refreshStuffTurn() {
      if(this.stuffConfig == null && AppsFlyerPluginCore.getInstance().gameInitSuccess) {
         boolean enabled = this.isStuffEnabled();
         com.appsflyer.plugin.GameCallbacks.getInstance().onStuffTurnChanged(enabled);
      }

   }

   /**
    * True when Attribution reports a non-empty attribution id.
    */
   public boolean readUid() {
      String uid = Attribution.getAttributionId();
      Log.v(TAG, StringDecoder.decode(new byte[]{}, "") + uid);
      return !TextUtils.isEmpty(uid);
   }

   /**
    * The stored flag is read only when IntegrityChecker reports an emulator; on other devices
    * without a config the in-memory lastStuffTurn is returned.
    */
   public boolean isStuffEnabled() {
      // Without a loaded config, the stored flag is used, defaulting to whether a uid is present.
      return this.stuffConfig != null?this.lastStuffTurn:(!IntegrityChecker.getInstance().isEmulator()?this.lastStuffTurn:AppUtils.getBoolean(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), Boolean.valueOf(this.readUid())));
   }

   static {
      // TAG is assigned before the instance is created, so the constructor already sees the final
      // tag.
      TAG = StringDecoder.decode(new byte[]{}, "");
      instance = new StuffController();
   }
}
