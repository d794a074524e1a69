/*
 * Turns a mostly sideways drag that starts on a row into a swipe: the list stops scrolling and the
 * row follows the finger and fades. On release the row either slides off in the drag direction and
 * its position is reported, or slides back. A reported row gets its translation and alpha reset
 * after the animation, so the view is whole when the list reuses it.
 */
package com.cy.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.ListView;

/**
 * ListView whose rows can be swiped sideways to dismiss them (the tab switcher). A row dragged
 * past a third of its width slides out and the callback gets its position; a shorter drag slides
 * it back. performDismiss does the same for a row closed by its button.
 */
public class SwipeDismissListView extends ListView {

    public interface OnDismissCallback {
        void onDismiss(int position);
    }

    private OnDismissCallback dismissCallback;
    /**
     * The scaled system touch slop in pixels. Sideways movement must exceed it before a swipe
     * starts.
     */
    private final int touchSlop;
    private float downX;
    private float downY;
    /**
     * These fields are set by the latest ACTION_DOWN. downView is null when the touch did not
     * start on a row, and that blocks swiping.
     */
    private int downPosition = INVALID_POSITION;
    private View downView;
    private boolean swiping;

    public SwipeDismissListView(Context context) {
        this(context, null);
    }

    public SwipeDismissListView(Context context, AttributeSet attrs) {
        super(context, attrs);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnDismissCallback(OnDismissCallback callback) {
        this.dismissCallback = callback;
    }

    /**
     * Slides the row at position out to the right, then reports it.
     */
    public void performDismiss(final int position) {
        // Children cover only the visible rows, so the first visible position is subtracted to get
        // the child index.
        View child = getChildAt(position - getFirstVisiblePosition());
        if (child == null) {
            // A row that is off screen is reported at once, without animation.
            notifyDismiss(position);
            return;
        }
        animateOut(child, position, child.getWidth());
    }

    private void animateOut(final View child, final int position, float toX) {
        child.animate().translationX(toX).alpha(0).setDuration(200)
                .setListener(new AnimatorListenerAdapter() {
                    @Override
                    public void onAnimationEnd(Animator animation) {
                        // The listener is cleared so later animations on this recycled view do not
                        // report again.
                        child.animate().setListener(null);
                        child.setTranslationX(0);
                        child.setAlpha(1);
                        notifyDismiss(position);
                    }
                }).start();
    }

    private void notifyDismiss(int position) {
        if (dismissCallback != null) {
            dismissCallback.onDismiss(position);
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        if (ev.getActionMasked() == MotionEvent.ACTION_DOWN) {
            startTracking(ev);
        } else if (ev.getActionMasked() == MotionEvent.ACTION_MOVE && isHorizontalDrag(ev)) {
            swiping = true;
            return true;
        }
        return super.onInterceptTouchEvent(ev);
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                startTracking(ev);
                break;
            case MotionEvent.ACTION_MOVE:
                if (!swiping && isHorizontalDrag(ev)) {
                    swiping = true;
                }
                if (swiping && downView != null) {
                    float dx = ev.getX() - downX;
                    downView.setTranslationX(dx);
                    // Alpha falls with distance but never below 0.2. On a 900px row, a 450px drag
                    // gives 0.5 and an 800px drag gives 0.2.
                    downView.setAlpha(Math.max(0.2f, 1 - Math.abs(dx) / downView.getWidth()));
                    return true;
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                if (swiping && downView != null) {
                    float dx = ev.getX() - downX;
                    // Only an UP past a third of the width dismisses, which is more than 300px on
                    // a 900px row. A CANCEL always slides the row back.
                    if (ev.getActionMasked() == MotionEvent.ACTION_UP
                            && Math.abs(dx) > downView.getWidth() / 3f) {
                        animateOut(downView, downPosition, dx > 0 ? downView.getWidth() : -downView.getWidth());
                    } else {
                        downView.animate().translationX(0).alpha(1).setDuration(150).setListener(null).start();
                    }
                    swiping = false;
                    downView = null;
                    // Consuming the release keeps the list from also treating it as a row click.
                    return true;
                }
                swiping = false;
                downView = null;
                break;
        }
        return super.onTouchEvent(ev);
    }

    private void startTracking(MotionEvent ev) {
        downX = ev.getX();
        downY = ev.getY();
        swiping = false;
        // pointToPosition gives INVALID_POSITION for a touch that hits no row.
        downPosition = pointToPosition((int) downX, (int) downY);
        downView = downPosition == INVALID_POSITION ? null : getChildAt(downPosition - getFirstVisiblePosition());
    }

    private boolean isHorizontalDrag(MotionEvent ev) {
        float dx = Math.abs(ev.getX() - downX);
        float dy = Math.abs(ev.getY() - downY);
        // Sideways distance must be more than twice the vertical distance: 30px sideways with 20px
        // vertical fails, because 30 is not above 40.
        return downView != null && dx > touchSlop && dx > dy * 2;
    }
}
