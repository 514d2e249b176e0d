/*
 * Singleton holding the latest user response data and a persisted id in secure storage. The stored
 * id is written only the first time, and reads prefer the in-memory data over storage.
 */
package app.settings;

import android.text.TextUtils;

import com.appsflyer.AppContext;

import app.helper.AppUtils;
import strings.StringDecoder;

import hg.ConfigResponse.ResponseData;

public class UidManager {
   private static UidManager instance = new UidManager();
   private ResponseData userData;

   public static UidManager getInstance() {
      return instance;
   }

   /**
    * Keeps the first id ever saved: a later response with another storedId updates userData but
    * not secure storage.
    */
   public void setUserData(ResponseData data) {
      this.userData = data;
      String storedId = AppUtils.getSecureString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
      if(TextUtils.isEmpty(storedId)) {
         AppUtils.putSecureString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), data.storedId);
      }

   }

   public ResponseData getUserData() {
      return this.userData;
   }

   public String getUid() {
      return this.userData != null?this.getUserData().uid:"";
   }

   /**
    * With user data set, this returns that response's storedId, which can differ from the
    * persisted value kept by setUserData.
    */
   public String getStoredId() {
      return this.userData != null?this.userData.storedId:AppUtils.getSecureString(AppContext.getContext(), StringDecoder.decode(new byte[]{}, ""), "");
   }
}
