/*
 * Slides a view horizontally in and out by its own width over 450 ms, and exposes a static flag
 * that is true while a hide animation runs.
 */
package com.cy.browser.utils;

import android.content.Context;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.TranslateAnimation;

/**
 * View 애니메이션 효과를위한 유틸리티 클래스
 */
public class ViewAnimUtils {
    private static int ANIM_DURATION = 450;
    /**
     * Set when a hide animation starts and cleared when it ends; show animations never touch it.
     */
    public static boolean animating = false;

    public static boolean showWithAnimation(Context context, View view, boolean isFadeOut) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(ANIM_DURATION);
        // Starts the view one full width to the right and fills after, so it stays at its final
        // position; returns false only when view is null.
        animationSet.setFillAfter(true);
        animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 1.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f));
        if (view != null) {
            view.setVisibility(View.VISIBLE);
            view.startAnimation(animationSet);
            return true;
        }
        return false;
    }

    public static boolean hideWithAnimation(Context context, View view, boolean isFadeOut) {
        AnimationSet animationSet = new AnimationSet(true);
        animationSet.setDuration(ANIM_DURATION);
        // Slides one width to the right, fading from opaque to transparent when isFadeOut is true;
        // at the end the view becomes GONE.
        animationSet.setFillBefore(true);
        animationSet.setAnimationListener(new Animation.AnimationListener() {
            @Override
            public void onAnimationStart(Animation animation) {
                animating = true;
            }

            @Override
            public void onAnimationEnd(Animation animation) {
                view.setVisibility(View.GONE);
                animating = false;
            }

            @Override
            public void onAnimationRepeat(Animation animation) {
            }
        });
        animationSet.addAnimation(new TranslateAnimation(Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 1f, Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF, 0.0f));
        if (isFadeOut) {
            animationSet.addAnimation(new AlphaAnimation(1.0f, 0.0f));
        }
        if (view != null) {
            view.startAnimation(animationSet);
            return true;
        }
        return false;
    }
}
