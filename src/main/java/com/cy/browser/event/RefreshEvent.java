/*
 * Posts a field-free marker event on the default EventBus to signal a refresh.
 */
package com.cy.browser.event;

import org.greenrobot.eventbus.EventBus;

public class RefreshEvent {


    public static void post() {
        RefreshEvent event = new RefreshEvent();
        EventBus.getDefault().post(event);
    }

}
