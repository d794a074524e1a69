package com.cy.browser.webViewVideo;

import java.io.Serializable;

/**
 * Serializable pairing of a playback speed with a flag built by WebVideoSettings.getDoubleSpeeds,
 * where bgId 1 marks the saved speed and 0 the others.
 */
public class WebVideoDoubleSpeed implements Serializable {
    private int bgId;
    private float aFloat;

    public int getBgId() {
        return bgId;
    }

    public float getaFloat() {
        return aFloat;
    }

    public void setBgId(int bgId) {
        this.bgId = bgId;
    }

    public void setaFloat(float aFloat) {
        this.aFloat = aFloat;
    }
}
