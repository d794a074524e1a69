package com.cy.browser.utils;

import android.content.Context;

/**
 * Scripts the browser runs in its pages. The zoom script sets the page's text size to "{zoomsize}"
 * percent; the caller puts the number in (the user's font size over the page scale).
 */
public class JsScriptUtils {
    private static JsScriptUtils instance;
    private final Context context;

    private JsScriptUtils(Context context) {
        this.context = context.getApplicationContext();
    }

    public static synchronized JsScriptUtils getInstance(Context context) {
        if (instance == null) {
            instance = new JsScriptUtils(context);
        }
        return instance;
    }

    public String getZoomScript() {
        return "(function(){var b=document.body;if(b){b.style.webkitTextSizeAdjust='{zoomsize}%';"
                + "b.style.textSizeAdjust='{zoomsize}%';}})()";
    }
}
