package com.appsflyer.socket;

import eventbus.EventBus;
import eventbus.EventType;

// the state of the link to the game's server, posted as SOCKET_STATE when it changes
public class b_2 {

    public enum a_2 {
        // the link is open, and the server's config taken
        To,
        // the link is lost
        Tp
    }

    private static final b_2 instance = new b_2();
    private a_2 state;

    public static b_2 mU() {
        return instance;
    }

    public void init() {
    }

    void a(a_2 newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        EventBus.getInstance().post(EventType.SOCKET_STATE, newState);
    }
}
