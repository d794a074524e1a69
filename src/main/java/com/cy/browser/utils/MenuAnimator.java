package com.cy.browser.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.TranslateAnimation;

/**
 * Shows and hides the reader's menus: a shown menu slides or fades in, a hidden one goes at once.
 */
public class MenuAnimator {
    private static final int DURATION = 200;

    public interface Listener {
        void onMenuHidden();
    }

    private static void show(View view, Animation animation) {
        if (view == null || view.getVisibility() == View.VISIBLE) {
            return;
        }
        view.setVisibility(View.VISIBLE);
        animation.setDuration(DURATION);
        view.startAnimation(animation);
    }

    private static void hide(View view) {
        if (view == null) {
            return;
        }
        view.clearAnimation();
        view.setVisibility(View.GONE);
    }

    /**
     * Fades a panel in or hides it.
     */
    public static void showView(View view, boolean visible) {
        if (visible) {
            show(view, new AlphaAnimation(0f, 1f));
        } else {
            hide(view);
        }
    }

    /**
     * Slides the bottom menu up from the bottom edge, or hides it.
     */
    public static void setBottomMenu(View view, boolean visible) {
        if (visible) {
            show(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0f));
        } else {
            hide(view);
        }
    }

    /**
     * Slides the top bar down from the top edge, or hides it and then tells the listener.
     */
    public static void bindMenu(Context context, View view, boolean visible, final Listener listener) {
        if (visible) {
            show(view, new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0f, Animation.RELATIVE_TO_SELF, 0f,
                    Animation.RELATIVE_TO_SELF, -1f, Animation.RELATIVE_TO_SELF, 0f));
        } else {
            hide(view);
            if (view != null && listener != null) {
                view.post(new Runnable() {
                    @Override
                    public void run() {
                        listener.onMenuHidden();
                    }
                });
            }
        }
    }

    /**
     * The floating button beside the menus.
     */
    public static void setFabVisible(View view, boolean visible) {
        showView(view, visible);
    }
}
