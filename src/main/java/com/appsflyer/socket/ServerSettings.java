package com.appsflyer.socket;

import android.util.Log;

import com.appsflyer.GameSdk;

import app.settings.ConfigManager;
import app.settings.StuffController;
import app.settings.UidManager;
import eventbus.EventBus;
import eventbus.EventListener;
import eventbus.EventType;
import hg.ConfigResponse;
import hg.StuffSettings.ParentConfig;
import hg.StuffSettings.StuffConfig;
import message.ServerMessage;

import org.json.JSONObject;

/**
 * Takes the settings that the game's server sends over the link and hands them to the settings classes:
 * a "config" message (the config response) and a "stuff" message (the stuff settings and the invite code).
 * The link counts as open once the config has been handed over.
 */
public class ServerSettings implements EventListener {
    private static final String TAG = "ServerSettings";
    private static final String CONFIG = "config";
    private static final String STUFF = "stuff";
    private static final ServerSettings instance = new ServerSettings();

    public static ServerSettings getInstance() {
        return instance;
    }

    public void init() {
        EventBus.getInstance().register(this, EventType.SERVER_MESSAGE);
    }

    @Override
    public void onEvent(EventType type, Object data) {
        ServerMessage message = (ServerMessage) data;
        try {
            if (CONFIG.equals(message.type)) {
                takeConfig(message.body);
            } else if (STUFF.equals(message.type)) {
                takeStuff(new JSONObject(message.body));
            }
        } catch (Exception e) {
            Log.w(TAG, "settings not taken: " + message.body);
        }
    }

    private void takeConfig(String body) {
        ConfigResponse response = GameSdk.getGson().fromJson(body, ConfigResponse.class);
        if (response == null || response.data == null) {
            Log.w(TAG, "settings not taken: " + body);
            return;
        }
        UidManager.getInstance().setUserData(response.data);
        ConfigManager.getInstance().handleResponse(response);
        ConfigManager.getInstance().parseEventJson(body);
        SocketState.getInstance().setState(SocketState.State.To);
    }

    // {"parentConfig": ParentConfig, "stuffConfig": StuffConfig, "inviteCode": "..."}, each part optional
    private void takeStuff(JSONObject body) {
        JSONObject parent = body.optJSONObject("parentConfig");
        if (parent != null) {
            StuffController.getInstance().applyParentConfig(
                    GameSdk.getGson().fromJson(parent.toString(), ParentConfig.class), parent);
        }
        JSONObject stuff = body.optJSONObject("stuffConfig");
        if (stuff != null) {
            StuffController.getInstance().applyConfig(GameSdk.getGson().fromJson(stuff.toString(), StuffConfig.class), stuff);
        }
        StuffController.getInstance().setInviteCode(body.optString("inviteCode"));
    }
}
