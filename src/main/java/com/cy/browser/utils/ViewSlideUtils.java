/*
 * Shows and hides a top bar by animating its translationY between -48 dp and 0, using the
 * toolbar's on-screen position to tell whether the bar is already shown or hidden, and sets view
 * margins in dp.
 */
package com.cy.browser.utils;

import android.animation.Animator;
import android.animation.ObjectAnimator;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.Tab;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;

public class ViewSlideUtils {
    /**
     * View 아래쪽 여백을 음수 dp 값으로 조정
     */
    public static void setBottomMargin(View view, int dp) {
        // The layout params must be MarginLayoutParams or the cast throws; the value is negated,
        // so 10 gives a bottom margin of minus 10 dp in pixels.
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.bottomMargin = -BrowserUtils.dpToPx(dp);
        view.setLayoutParams(params);
    }

    /**
     * View 맨 위 여백 조정
     */
    public static void setTopMargin(View view, int dp) {
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) view.getLayoutParams();
        params.topMargin = BrowserUtils.dpToPx(dp);
        view.setLayoutParams(params);
    }

    public static void showBarAnimated(final View bar, View toolbar, int delay, Tab tab, boolean isNewsPage) {
        if (BrowserApplication.isUpdated || TranscodeFlags.readerMode) {
            return;
        }
        try {
            // A toolbar top at y >= 0 on screen counts as already shown, so nothing animates.
            if (getScreenY(toolbar) >= 0) {
                return;
            }
            boolean isNewWindow = tab.isNewWindow();
            // The tab's new-window flag is read and cleared before the checks below, so it is
            // consumed even when they return early.
            tab.clearNewWindow();
            // Unless the tab is a new window or this is a news page, tablets and the isAgreed
            // state suppress the animation.
            if (!isNewWindow && BrowserApplication.isTablet && !isNewsPage) {
                return;
            }

            if (!isNewWindow && BrowserApplication.isAgreed && !isNewsPage) {
                return;
            }
            int y = 0;
            ObjectAnimator animator = ObjectAnimator.ofFloat(bar, "translationY",
                    new float[]{-BrowserUtils.dpToPx(48), y});
            // A delay of 0 keeps the animator's default duration; any other value becomes the
            // duration in milliseconds.
            if (delay != 0) {
                animator.setDuration(delay);
            }
            animator.setInterpolator(new DecelerateInterpolator());
            animator.addListener(new Animator.AnimatorListener() {
                @Override
                public void onAnimationStart(Animator animator) {
                }

                @Override
                public void onAnimationEnd(Animator animator) {

                }

                @Override
                public void onAnimationCancel(Animator animator) {

                }

                @Override
                public void onAnimationRepeat(Animator animator) {

                }
            });
            animator.start();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    private static int getScreenY(View v) {
        int location[] = {0, 0};
        v.getLocationOnScreen(location);
        return location[1];
    }


    public static void hideBarAnimated(final View bar, View toolbar, int delay) {
        // A negative toolbar y means the bar is already hidden; otherwise the bar rises from 0 to
        // -48 dp, e.g. -96 px if dpToPx(48) returns 96.
        if (getScreenY(toolbar) < 0) {
            return;
        }
        int y = -BrowserUtils.dpToPx(48);
        ObjectAnimator animator = ObjectAnimator.ofFloat(bar, "translationY", new float[]{0, y});
        if (delay != 0) {
            animator.setDuration(delay);
        }
        animator.setInterpolator(new DecelerateInterpolator());
        animator.start();
    }
}
