/*
 * Keeps at most one floating button at a time, in static fields shared by every caller. lock
 * builds the view and adds it through the activity's window manager. removeWindow, reached from
 * both pauseWeb and resumeWeb, takes it out and clears the field, so isLocked reports whether a
 * button is currently shown. The window manager is kept alongside the view because removal has to
 * go through the same manager that added it.
 */
package com.cy.browser;

import android.app.Activity;
import android.graphics.PixelFormat;
import android.view.Gravity;
import android.view.WindowManager;

import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.FloatWindowSmallView;

/**
 * The small floating button shown while pages are browsed full screen (title bar hidden). lock
 * shows it over the activity; a tap on it broadcasts "<package>.quitFull". pauseWeb and resumeWeb
 * take it away when fullscreen browsing ends, the screen is left or the app closes.
 */
public class WebStateHelper {
    private static FloatWindowSmallView smallWindow;
    private static WindowManager windowManager;

    public static boolean isLocked() {
        return smallWindow != null;
    }

    public static void lock(Activity activity) {
        // A second lock while a button is up is a no-op, and a finishing or null activity gets no
        // view added to it.
        if (smallWindow != null || activity == null || activity.isFinishing()) {
            return;
        }
        try {
            windowManager = activity.getWindowManager();
            smallWindow = new FloatWindowSmallView(activity);
            WindowManager.LayoutParams params = new WindowManager.LayoutParams();
            // An application window type, so the button belongs to this app's own windows and
            // needs no system overlay permission.
            params.type = WindowManager.LayoutParams.TYPE_APPLICATION;
            params.format = PixelFormat.RGBA_8888;
            // NOT_TOUCH_MODAL lets touches outside the button reach the page below; NOT_FOCUSABLE
            // keeps key input with the activity.
            params.flags = WindowManager.LayoutParams.FLAG_NOT_TOUCH_MODAL
                    | WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
            params.gravity = Gravity.LEFT | Gravity.TOP;
            params.width = FloatWindowSmallView.viewWidth;
            params.height = FloatWindowSmallView.viewHeight;
            int x = ConfigPreferences.getFullX(activity);
            int y = ConfigPreferences.getFullY(activity);
            // -1 means no saved position. Example: on a 1080x1920 display with nothing saved, x
            // becomes 1080 and y 960, half the height.
            params.x = x == -1 ? windowManager.getDefaultDisplay().getWidth() : x;
            params.y = y == -1 ? windowManager.getDefaultDisplay().getHeight() / 2 : y;
            smallWindow.setParams(params);
            windowManager.addView(smallWindow, params);
        } catch (Exception e) {
            e.printStackTrace();
            smallWindow = null;
        }
    }

    public static void pauseWeb(Activity activity) {
        removeWindow();
    }

    public static void resumeWeb(Activity activity) {
        removeWindow();
    }

    private static void removeWindow() {
        if (smallWindow != null) {
            try {
                windowManager.removeView(smallWindow);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // Cleared even when removeView throws, so the helper never stays stuck in the locked
            // state.
            smallWindow = null;
        }
    }
}
