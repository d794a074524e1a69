package com.tormetra.publiccode.util;

import com.tormetra.publiccode.interfaces.OnEventListener;

/**
 * Holds the one screen currently listening for app events (the user centre during sign-in).
 */
public class EventDispatcher {
    private static EventDispatcher instance;
    private OnEventListener listener;

    public static synchronized EventDispatcher getInstance() {
        if (instance == null) {
            instance = new EventDispatcher();
        }
        return instance;
    }

    public void setListener(OnEventListener listener) {
        this.listener = listener;
    }

    public void dispatch(int type) {
        if (listener != null) {
            listener.onEvent(type);
        }
    }
}
