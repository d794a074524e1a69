package com.tormetra.publiccode.view;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.SeekBar;

/**
 * Seek bar of the auto-read speed panel (0..100, snapped to five levels by AutoReadDialog).
 */
public class FictionSeekBar extends SeekBar {

    public FictionSeekBar(Context context) {
        super(context);
    }

    public FictionSeekBar(Context context, AttributeSet attrs) {
        super(context, attrs);
    }
}
