// Stand-in for the closed app-promotion popup plugin (com.popapkPlugin.popup): shows a popup that
// offers an app from the plugin's service. That service cannot be had, so there is never an offer
// and show() opens nothing.
package com.popapkPlugin.popup;

import android.app.Activity;

public class PopupPlugin {

    public PopupPlugin(Activity activity, int iconRes, int type, Object listener) {
    }

    public void show() {
    }
}
