/*
 * Lazily adds one full-screen view to the window's decor view and toggles its visibility for night
 * and day. Every method but hideOverlay goes through getMaskView, so the mask is created and
 * colored on first use and then kept for the activity's life.
 */
package com.cy.browser.utils;

import android.app.Activity;
import android.graphics.Color;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;

/**
 * The night mask: a translucent dark layer over the whole screen that lets touches through. Its
 * darkness is the one chosen in the night brightness dialog (stored as 0..153, lighter when
 * higher).
 */
public class ScreenDimmer {
    private final Activity activity;
    private View maskView;

    public ScreenDimmer(Activity activity) {
        this.activity = activity;
    }

    private View getMaskView() {
        if (maskView == null) {
            maskView = new View(activity);
            maskView.setClickable(false);
            maskView.setFocusable(false);
            maskView.setVisibility(View.GONE);
            // Darkness from the stored setting: 153 gives alpha 16 and 0 gives 169, clamped to
            // 0..255.
            int alpha = 153 - ConfigPreferences.getNightColorMd5(activity) + 16;
            maskView.setBackgroundColor(Color.argb(Math.max(0, Math.min(255, alpha)), 0, 0, 0));
            ViewGroup decor = (ViewGroup) activity.getWindow().getDecorView();
            decor.addView(maskView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                    ViewGroup.LayoutParams.MATCH_PARENT));
        }
        return maskView;
    }

    /**
     * Replaces the setting-based color with a parsed color string, creating the mask if needed;
     * parseColor throws on text it cannot read.
     */
    public void setMaskColor(String color) {
        getMaskView().setBackgroundColor(Color.parseColor(color));
    }

    public void showOverlay() {
        View mask = getMaskView();
        // Brought to front so views added to the decor after the mask stay under it.
        mask.bringToFront();
        mask.setVisibility(View.VISIBLE);
    }

    public void hideOverlay() {
        if (maskView != null) {
            maskView.setVisibility(View.GONE);
        }
    }

    public void applyDayTheme() {
        hideOverlay();
    }

    public void applyNightTheme() {
        showOverlay();
    }
}
