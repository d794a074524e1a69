package com.tormetra.publiccode.interfaces;

/**
 * Receives an app event by its type.
 */
public interface OnEventListener {
    void onEvent(int type);
}
