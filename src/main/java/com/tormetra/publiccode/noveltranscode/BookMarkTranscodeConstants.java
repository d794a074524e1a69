package com.tormetra.publiccode.noveltranscode;

import android.content.Context;

/**
 * Reads the novel-bookmark guide state that TranscodeFlags.setFlag stores (-1 once the guide has
 * been dismissed; 3 asks the bookmark page to show it).
 */
public class BookMarkTranscodeConstants {

    public static int getTranscodeState(Context context) {
        return context.getSharedPreferences("transcode_flags", Context.MODE_PRIVATE).getInt("transcodeState", 0);
    }
}
