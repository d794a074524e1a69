/*
 * Carries a string tag and an optional Bundle over the default EventBus; the static post methods
 * build the event and publish it in one call, so subscribers can match on the tag and read the
 * extras.
 */
package com.cy.browser.event;

import android.os.Bundle;

import org.greenrobot.eventbus.EventBus;

public class BundleEvent {

    private String tag;

    private Bundle extras;

    public static void post(String tag, Bundle extras) {
        BundleEvent event = new BundleEvent();
        event.setTag(tag);
        event.setExtras(extras);
        EventBus.getDefault().post(event);
    }

    /**
     * Posts without extras, so subscribers get null from getExtras.
     */
    public static void post(String tag) {
        BundleEvent event = new BundleEvent();
        event.setTag(tag);
        EventBus.getDefault().post(event);
    }

    public void setExtras(Bundle extras) {
        this.extras = extras;
    }

    public Bundle getExtras() {
        return extras;
    }

    public void setTag(String tag) {
        this.tag = tag;
    }

    public String getTag() {
        return tag;
    }
}
