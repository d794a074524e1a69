package com.cy.browser.read.helper;

import android.app.Activity;
import android.media.AudioManager;

/**
 * Gets the activity ready before read aloud starts: the volume keys then set the speech volume.
 */
public class ReadAloudInit {

    public static void initReadAloud(Activity activity) {
        if (activity != null) {
            activity.setVolumeControlStream(AudioManager.STREAM_MUSIC);
        }
    }
}
