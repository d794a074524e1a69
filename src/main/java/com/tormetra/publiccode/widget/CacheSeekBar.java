package com.tormetra.publiccode.widget;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

import java.util.HashMap;
import java.util.Map;

/**
 * Player seek bar that also shows how much of the video is cached, as the secondary progress.
 * The cached percentage is remembered per video url for the whole process, so a video played again
 * shows its cache at once; the browser clears it on start.
 */
public class CacheSeekBar extends SeekBar {
    public static Map<String, Integer> cachedRanges = new HashMap<>();

    public CacheSeekBar(Context context) {
        super(context);
    }

    public CacheSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    /** Shows progress (0-100) as cached for url; a smaller value than already known is ignored. */
    public void setCacheProgress(String url, int progress) {
        Integer known = cachedRanges.get(url);
        if (known == null || progress > known) {
            cachedRanges.put(url, progress);
        } else {
            progress = known;
        }
        setSecondaryProgress(progress);
    }
}
