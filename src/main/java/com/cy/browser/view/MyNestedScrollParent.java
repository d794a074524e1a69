/*
 * Turns touches passing to the child views into two kinds of callbacks. Horizontal flings that
 * start near a screen edge become page changes through PageChangeCallback. Vertical drags,
 * together with the nested scroll distance a child reports, become show/hide signals through
 * ShowHideCallback. dispatchTouchEvent records the down point and X velocity, decides on ACTION_UP
 * which callback to fire, and then normally forwards the event. onNestedPreScroll adds into
 * accumulatedScrollY, which ACTION_UP reads and resets, and scrollTo is clamped to the header
 * height measured after inflation.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.content.Context;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewTreeObserver;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingParent;
import androidx.core.view.NestedScrollingParentHelper;

import com.cy.browser.BrowserApplication;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;

public class MyNestedScrollParent extends LinearLayout implements NestedScrollingParent {
    /**
     * Absolute horizontal velocity in pixels per second from the latest ACTION_MOVE; ACTION_UP
     * compares it with the fling bounds.
     */
    private float currentVelocity;
    private float touchDownX;
    private RelativeLayout headerLayout;
    /**
     * Upper bound for scrollTo; stays 0 until the header is first measured with a positive height.
     */
    private int maxScrollHeight;
    private int maxFlingVelocity;
    private float touchDownY;
    private int minFlingVelocity;
    private int touchSlop;
    private int activePointerId;
    private VelocityTracker velocityTracker;
    private NestedScrollingParentHelper scrollHelper;
    PageChangeCallback pageChangeCallback;
    ShowHideCallback showHideCallback;
    int screenWidth;
    int screenHeight;
    /**
     * Sum of every dy passed to onNestedPreScroll. It is reset only inside the show/hide block of
     * ACTION_UP, so while any of the three BrowserApplication flags is set it keeps growing across
     * gestures.
     */
    int accumulatedScrollY = 0;

    public MyNestedScrollParent(Context context) {
        super(context);
        currentVelocity = 0f;
        init(context);
    }

    public MyNestedScrollParent(Context context, AttributeSet attrs) {
        super(context, attrs);
        currentVelocity = 0f;
        init(context);
    }

    /**
     * Needs an Activity context, because the screen size is read through its WindowManager; the
     * width is later used for the edge zones and the half-screen test.
     */
    private void init(Context context) {
        scrollHelper = new NestedScrollingParentHelper(this);
        DisplayMetrics outMetrics = new DisplayMetrics();
        ((Activity) context).getWindowManager().getDefaultDisplay()
                .getMetrics(outMetrics);
        screenHeight = outMetrics.heightPixels;
        screenWidth = outMetrics.widthPixels;
        final ViewConfiguration configuration = ViewConfiguration.get(context);
        touchSlop = configuration.getScaledTouchSlop();
        // Doubled here and multiplied by five again at ACTION_UP, so a page-change fling must
        // exceed ten times the platform minimum.
        minFlingVelocity = configuration.getScaledMinimumFlingVelocity() * 2;
        maxFlingVelocity = configuration.getScaledMaximumFlingVelocity();
    }

    /**
     * Lazily obtains the tracker and feeds it every event, including the down event, so the
     * velocity covers the whole gesture.
     */
    private void trackVelocity(final MotionEvent event) {
        if (velocityTracker == null)
            velocityTracker = VelocityTracker.obtain();
        velocityTracker.addMovement(event);
    }

    private void recycleVelocityTracker() {
        if (velocityTracker != null) {
            velocityTracker.clear();
            velocityTracker.recycle();
            velocityTracker = null;
        }
    }

    /**
     * Runs for every event before the children see it. Deltas are taken against the stored down
     * point before the switch, so on ACTION_DOWN they refer to the previous gesture and go unused.
     * X uses raw screen coordinates to match screenWidth, while Y is relative to this view.
     */
    @Override
    public boolean dispatchTouchEvent(MotionEvent ev) {
        float touchX = ev.getRawX();
        float touchY = ev.getY();
        float deltaX = touchX - touchDownX;
        float deltaY = Math.abs(touchY - touchDownY);
        trackVelocity(ev);
        VelocityTracker velocityTracker = this.velocityTracker;
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                activePointerId = ev.getPointerId(0);
                touchDownX = touchX;
                touchDownY = touchY;
                // Set true on every down; ACTION_UP clears it only for a clearly horizontal move,
                // so a tap or a vertical drag leaves it true.
                AppConfig.swipeInProgress = true;
                break;
            case MotionEvent.ACTION_CANCEL:
                recycleVelocityTracker();
                break;
            case MotionEvent.ACTION_MOVE:
                // Units of 1000 give pixels per second, clamped to maxFlingVelocity; only the
                // active pointer's X speed is kept.
                velocityTracker.computeCurrentVelocity(1000, maxFlingVelocity);
                currentVelocity = Math.abs(velocityTracker.getXVelocity(activePointerId));
                break;
            case MotionEvent.ACTION_UP:
                // Show/hide handling is skipped entirely while any of these three flags is set.
                if(!BrowserApplication.adblockEnabled && !BrowserApplication.isAgreed && !BrowserApplication.isDownloading) {
                    int scrollDistance = (int) (touchY - touchDownY);
                    // A child scroll sum above 40dp fires 0 whatever the finger did. Otherwise,
                    // moving the finger up 60dp gives scrollDistance -60dp and fires 0, down 100dp
                    // fires 1, and down 300dp fires nothing.
                    if (accumulatedScrollY > BrowserUtils.dpToPx(40) || scrollDistance < -BrowserUtils.dpToPx(40)) {
                        if (showHideCallback != null) showHideCallback.onShowHideChanged(0);
                    } else if (scrollDistance > BrowserUtils.dpToPx(40) && scrollDistance < BrowserUtils.dpToPx(250)) {
                        if (showHideCallback != null) showHideCallback.onShowHideChanged(1);
                    }
                    accumulatedScrollY = 0;
                }
                if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > deltaY) {
                    AppConfig.swipeInProgress = false;
                }
                // 只处理从屏幕边缘开始的滑动
                if (!(touchDownX > BrowserUtils.dpToPx(20) && screenWidth - touchDownX > BrowserUtils.dpToPx(20))) {
                    // A page change also needs the gesture to start at least 80dp below this
                    // view's top.
                    if (velocityTracker != null && touchDownY >= BrowserUtils.dpToPx(80)) {
                        // A velocity clamped to the maximum equals maxFlingVelocity and fails the
                        // strict upper check.
                        if (minFlingVelocity * 5 < currentVelocity && currentVelocity < maxFlingVelocity) {
                            if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > deltaY && deltaX < 0) {
                                // 禁止左滑
                                if (touchDownX < screenWidth* 0.5 || !AppConfig.leftSwipeEnabled) {
                                    break;
                                }
                                // Returning true keeps this ACTION_UP from reaching the children,
                                // so they never see the release of this gesture.
                                pageChangeCallback.onPageChanged(0);
                                return true;
                            } else if (Math.abs(deltaX) > touchSlop && Math.abs(deltaX) > deltaY && deltaX > 0) {
                                // 禁止右滑
                                if (touchDownX > screenWidth* 0.5 || !AppConfig.rightSwipeEnabled) {
                                    break;
                                }
                                pageChangeCallback.onPageChanged(1);
                                return true;
                            }
                        }
                    }
                }
                break;
        }
        // Exceptions thrown while the children handle the event are printed, and the event is
        // reported as handled.
        try {
            return super.dispatchTouchEvent(ev);
        } catch (Exception e) {
            e.printStackTrace();
            return true;
        }

    }

    @Override
    protected void onFinishInflate() {
        super.onFinishInflate();
        // Expects child 0 to be a RelativeLayout header and child 1 a FrameLayout; any other
        // layout throws ClassCastException.
        headerLayout = (RelativeLayout) getChildAt(0);
        FrameLayout contentLayout = (FrameLayout) getChildAt(1);
        headerLayout.getViewTreeObserver().addOnGlobalLayoutListener(new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                // Keeps the first positive measured height. The listener stays registered, but
                // later header size changes are ignored.
                if (maxScrollHeight <= 0) {
                    maxScrollHeight = headerLayout.getMeasuredHeight();
                }
            }
        });
    }

    @Override
    public boolean onStartNestedScroll(View child, View target, int nestedScrollAxes) {
        // Accepts nested scrolls on every axis from any child, so onNestedPreScroll always
        // receives the child's deltas.
        return true;
    }

    @Override
    public void onNestedScrollAccepted(View child, View target, int axes) {
        scrollHelper.onNestedScrollAccepted(child, target, axes);
    }

    @Override
    public void onNestedPreScroll(View target, int dx, int dy, int[] consumed) {
        // Nothing is written into consumed, so the child still scrolls the full dy; this view only
        // records it for the ACTION_UP decision.
        accumulatedScrollY += dy;  // 累积滚动距离
    }

    @Override
    public void onNestedScroll(View target, int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed) {

    }

    @Override
    public int getNestedScrollAxes() {
        return 0;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return false;
    }

    @Override
    public boolean onNestedFling(View target, float velocityX, float velocityY, boolean consumed) {
        return false;
    }

    @Override
    public void onStopNestedScroll(View target) {
        scrollHelper.onStopNestedScroll(target);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        return super.onTouchEvent(ev);
    }

    @Override
    public void scrollTo(int x, int y) {
        // Keeps the scroll within 0..maxScrollHeight; before the header is measured, that range is
        // only 0.
        if (y < 0) {
            y = 0;
        }
        if (y > maxScrollHeight) {
            y = maxScrollHeight;
        }
        super.scrollTo(x, y);
    }

    public void setOnChangePageCallback(PageChangeCallback callback) {
        pageChangeCallback = callback;
    }

    public void setOnShowHideAnimationCallback(ShowHideCallback callback) {
        showHideCallback = callback;
    }

    /**
     * direction 0 is sent for a leftward edge fling and 1 for a rightward one.
     */
    public interface PageChangeCallback {
        void onPageChanged(int direction);
    }

    /**
     * position 0 follows a child scroll or upward finger drag over 40dp; 1 follows a downward drag
     * between 40dp and 250dp.
     */
    public interface ShowHideCallback {
        void onShowHideChanged(int position);
    }
}
