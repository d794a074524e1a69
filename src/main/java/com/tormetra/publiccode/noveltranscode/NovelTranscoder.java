package com.tormetra.publiccode.noveltranscode;

import android.app.Activity;

/**
 * Start-up of the novel transcoding (reader) part.
 */
public class NovelTranscoder {

    public static void init(Activity activity) {
        ContextHolder.setAppContext(activity.getApplicationContext());
    }
}
