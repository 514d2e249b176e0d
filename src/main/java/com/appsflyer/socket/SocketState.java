package com.appsflyer.socket;

import eventbus.EventBus;
import eventbus.EventType;

// the state of the link to the game's server, posted as SOCKET_STATE when it changes
public class SocketState {

    public enum State {
        // the link is open, and the server's config taken
        To,
        // the link is lost
        Tp
    }

    private static final SocketState instance = new SocketState();
    private State state;

    public static SocketState getInstance() {
        return instance;
    }

    public void init() {
    }

    void setState(State newState) {
        if (state == newState) {
            return;
        }
        state = newState;
        EventBus.getInstance().post(EventType.SOCKET_STATE, newState);
    }
}
