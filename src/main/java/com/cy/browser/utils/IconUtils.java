/*
 * Runs the player's and panels' view animations through each view's ViewPropertyAnimator, each
 * lasting 300 ms. animateToButton and animateFromButton share offsetToButton, which gives the
 * shift that puts the container's center on the button's center, so the shrink and the grow follow
 * the same line in opposite directions. A listener set on a view's animator stays for that view's
 * later animations, so each method either clears it when done or sets null before starting.
 */
package com.cy.browser.utils;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.view.View;
import android.widget.ImageView;

/**
 * Small animations of the video player and its buttons: shrinking the player into the video
 * button and growing it back, revealing a view, sliding a side panel, and a button's checked look.
 */
public class IconUtils {
    private static final long DURATION = 300;

    /**
     * Offset in screen pixels from the parent's center to the button's center; with the default
     * pivot at the view's center, translating by it while scaling down lands the container on the
     * button. Example: parent at x 0, width 1000 (center 500), and button at x 900, width 80
     * (center 940), give dx 440.
     */
    private static float[] offsetToButton(View parent, View button) {
        int[] parentPos = new int[2];
        int[] buttonPos = new int[2];
        parent.getLocationOnScreen(parentPos);
        button.getLocationOnScreen(buttonPos);
        float dx = buttonPos[0] + button.getWidth() / 2f - (parentPos[0] + parent.getWidth() / 2f);
        float dy = buttonPos[1] + button.getHeight() / 2f - (parentPos[1] + parent.getHeight() / 2f);
        return new float[]{dx, dy};
    }

    /**
     * Shrinks the player's container into the button, then hides it.
     */
    public static void animateToButton(View player, final View parent, View button, final Animator.AnimatorListener listener) {
        // The listener is called on start, end and cancel with no null check, so callers must pass
        // one.
        float[] offset = offsetToButton(parent, button);
        parent.animate().scaleX(0f).scaleY(0f).translationX(offset[0]).translationY(offset[1])
                .setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // Dropping the listener keeps it from firing again when another animation
                        // runs on this view; scale and translation go back to normal so the hidden
                        // container comes back at full size wherever it is shown next.
                        parent.animate().setListener(null);
                        parent.setVisibility(View.GONE);
                        parent.setScaleX(1f);
                        parent.setScaleY(1f);
                        parent.setTranslationX(0f);
                        parent.setTranslationY(0f);
                        listener.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        listener.onAnimationCancel(animation);
                    }
                }).start();
    }

    /**
     * Shows the player's container growing out of the button.
     */
    public static void animateFromButton(View player, final View parent, View button, final Animator.AnimatorListener listener) {
        // Made visible, then placed on the button at zero scale, so the grow starts where
        // animateToButton's shrink ended.
        parent.setVisibility(View.VISIBLE);
        float[] offset = offsetToButton(parent, button);
        parent.setScaleX(0f);
        parent.setScaleY(0f);
        parent.setTranslationX(offset[0]);
        parent.setTranslationY(offset[1]);
        parent.animate().scaleX(1f).scaleY(1f).translationX(0f).translationY(0f)
                .setDuration(DURATION).setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationStart(Animator animation) {
                        listener.onAnimationStart(animation);
                    }

                    @Override
                    public void onAnimationEnd(Animator animation) {
                        parent.animate().setListener(null);
                        listener.onAnimationEnd(animation);
                    }

                    @Override
                    public void onAnimationCancel(Animator animation) {
                        listener.onAnimationCancel(animation);
                    }
                }).start();
    }

    /**
     * Reveals a hidden view by scaling it up.
     */
    public static void animateShow(View view) {
        view.setScaleX(0f);
        view.setScaleY(0f);
        view.setVisibility(View.VISIBLE);
        // setListener(null) removes a listener left by an earlier animation of this view, such as
        // a hide that would set it GONE at its end.
        view.animate().scaleX(1f).scaleY(1f).setDuration(DURATION).setListener(null).start();
    }

    /**
     * Slides a side panel in from the right edge, or out and hides it.
     */
    public static void togglePanel(final View panel, boolean show) {
        if (show) {
            panel.setVisibility(View.VISIBLE);
            // Starts one panel width off to the right; a panel that was never laid out has width
            // 0, so 600 px is used then.
            panel.setTranslationX(panel.getWidth() > 0 ? panel.getWidth() : 600f);
            panel.animate().translationX(0f).setDuration(DURATION).setListener(null).start();
        } else {
            panel.animate().translationX(panel.getWidth()).setDuration(DURATION)
                    .setListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            panel.animate().setListener(null);
                            // Hidden after the slide, with translation reset so the panel sits at
                            // its laid-out place next time.
                            panel.setVisibility(View.GONE);
                            panel.setTranslationX(0f);
                        }
                    }).start();
        }
    }

    /**
     * The checked look of an icon button.
     */
    public static void setIconChecked(ImageView icon, boolean checked) {
        icon.setSelected(checked);
    }
}
