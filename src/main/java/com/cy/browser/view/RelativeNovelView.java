package com.cy.browser.view;

import android.content.Context;
import android.util.AttributeSet;
import android.view.MotionEvent;
import android.view.ViewConfiguration;
import android.widget.RelativeLayout;

/**
 * Container of the web page and the reader overlay; reports taps on it without taking them.
 */
public class RelativeNovelView extends RelativeLayout {

    public interface OnTouchCallback {
        /**
         * A tap; isMenu is true for a tap in the middle third of the view.
         */
        void onNovelTouch(boolean isMenu);
    }

    private OnTouchCallback touchCallback;
    private int touchSlop;
    private float downX;
    private float downY;

    public RelativeNovelView(Context context) {
        super(context);
    }

    public RelativeNovelView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public void setTouchCallback(Context context, OnTouchCallback callback) {
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
        touchCallback = callback;
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        switch (ev.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = ev.getX();
                downY = ev.getY();
                break;
            case MotionEvent.ACTION_UP:
                if (touchCallback != null && Math.abs(ev.getX() - downX) <= touchSlop && Math.abs(ev.getY() - downY) <= touchSlop) {
                    float third = getHeight() / 3f;
                    touchCallback.onNovelTouch(ev.getY() > third && ev.getY() < third * 2);
                }
                break;
        }
        return false;
    }
}
