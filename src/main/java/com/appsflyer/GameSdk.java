/*
 * Runs one-time, process-wide startup of the SDK. A static flag makes every call after the first
 * return at once. Otherwise it starts the app context, JSON helper, event bus, attribution and
 * analytics clients, activity holder, and the socket, subscription, billing and product singletons
 * in a fixed order. It then registers a network receiver and tracks a startup event with two
 * parameters. Attribution updates are routed to the settings controller, which refreshes its state
 * on each change.
 */
package com.appsflyer;

import android.app.Application;
import android.util.Log;

import com.adjust.sdk.AdjustAttribution;
import com.adjust.sdk.OnAttributionChangedListener;
import com.appsflyer.events.NetworkChangedReceiver;

import app.billing.BillingManager;
import app.billing.IntegrityChecker;
import billing.ProductManager;
import billing.SubscriptionManager;
import eventbus.EventBus;
import app.helper.AppUtils;
import json.JsonHelper;
import app.settings.StuffController;
import strings.StringDecoder;

import java.util.HashMap;
import java.util.Map;

public class GameSdk {

	/**
	 * Set to true before any setup step runs, so if a later step throws, further init calls still
	 * return without retrying.
	 */
	private static boolean INITED = false;
	private static String TAG = StringDecoder.decode(new byte[]{}, "");
	private static final JsonHelper GSON = new JsonHelper();

	public static JsonHelper getGson() {
		return GSON;
	}

	/**
	 * Delegates to the full overload, passing decoded default values for the analytics key and the
	 * attribution token.
	 */
	public static void init(Application application, boolean isLogDebug) {
		init(application, isLogDebug, StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[] {}, ""));
	}

	public static void init(Application application, boolean isLogDebug, String analyticsKey, String attributionToken) {
		if (INITED) {
			return;
		}

		INITED = true;

		AppContext.init(application);
		com.appsflyer.events.EventTracker.setLogDebug(isLogDebug);
		Log.d(TAG, StringDecoder.decode(new byte[]{}, ""));
		JsonHelper.configure(StringDecoder.decode(new byte[]{}, ""), false);
		EventBus.getInstance().init();
		// The listener is set before Attribution.init is called further down.
		Attribution.setOnAttributionChangedListener(new OnAttributionChangedListener() {
			@Override
			public void onAttributionChanged(AdjustAttribution adjustAttribution) {
				StuffController.getInstance().refreshStuffTurn();
			}
		});
		com.appsflyer.events.EventTracker.init(application);
		// L(false) runs only when the integrity check reports true, and only after
		// EventTracker.init has run.
		if (IntegrityChecker.getInstance().isTrusted()) {
			com.appsflyer.events.EventTracker.L(false);
		}
		Attribution.init(application, attributionToken);
		Analytics.init(application, analyticsKey);
		Map<String, String> defaultParams = AppUtils.parseJsonToMap(StringDecoder.decode(new byte[]{}, ""));
		// A null map from parsing leaves ActivityHolder uninitialised, and startup continues after
		// logging an error.
		if (defaultParams != null) {
			ActivityHolder.init(application, defaultParams);
		} else {
			Log.e(TAG, StringDecoder.decode(new byte[]{}, ""));
		}

		com.appsflyer.socket.SocketClient.getInstance().init();
		SubscriptionManager.getInstance().init();
		com.appsflyer.socket.SocketState.getInstance().init();
		com.appsflyer.socket.ServerSettings.getInstance().init();
		BillingManager.getInstance().init();
		ProductManager.getInstance().init();
		new NetworkChangedReceiver(application);

		SdkLog.v(TAG, StringDecoder.decode(new byte[]{}, "") + AppUtils.getMetaDataString(application, StringDecoder.decode(new byte[]{}, "")));

		// Built by an instance initializer in an anonymous HashMap subclass; if both decoded keys
		// are equal, the second put overwrites the first.
		HashMap<String, Object> params = new HashMap<String, Object>() {{
			put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
			put(StringDecoder.decode(new byte[]{}, ""), StringDecoder.decode(new byte[]{}, ""));
		}};

		com.appsflyer.events.EventTracker.trackMapEvent(StringDecoder.decode(new byte[]{}, ""), params);

	}

}
