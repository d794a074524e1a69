package com.alreren.browser.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.animation.LinearInterpolator;
import android.widget.Scroller;

/**
 * Base of the reader's page-turn animations. The owning view forwards its touches to onTouchEvent,
 * draws through drawFrame and drives the scroller from computeScroll.
 */
public abstract class PageAnimation {

    public enum Direction {
        NONE, NEXT, PREV
    }

    /**
     * Page-turn modes in the order of the reader's five mode buttons (index 0..4).
     */
    public enum Mode {
        SIMULATION, COVER, SLIDE, SCROLL, NONE;

        public static Mode[] getAllPageMode() {
            return values();
        }

        public static Mode getPageMode(int index) {
            Mode[] modes = values();
            if (index < 0 || index >= modes.length) {
                return COVER;
            }
            return modes[index];
        }
    }

    /**
     * The view that owns the animation: it supplies the page contents and learns of turns.
     */
    public interface PageTurnListener {
        void preparePages();

        void drawBackground(Canvas canvas);

        /**
         * Draws the pages moved up by offset pixels since the gesture began.
         */
        void drawPageOffset(Canvas canvas, float offset);

        /**
         * Whether a page follows the page offset places after the current one; the page is drawn
         * into the next bitmap when it does.
         */
        boolean hasPage(int offset);

        boolean hasPrevPage();

        void notifyPageTurn(Direction direction);

        /**
         * A turn was asked for but there is no page to turn to.
         */
        void cancelPageTurn();
    }

    /**
     * Reading state the animations consult.
     */
    public interface PageHelper {
        boolean isMovable();

        boolean isEdge();

        boolean isFastFlip();

        /**
         * Text size in sp.
         */
        int getPageSize();

        /**
         * Line spacing factor.
         */
        float getPageRatio();
    }

    protected PageTurnListener mListener;
    protected PageHelper mPageHelper;
    protected View mView;
    protected Scroller mScroller;

    protected int mScreenWidth;
    protected int mScreenHeight;
    protected int mViewWidth;
    protected int mViewHeight;
    protected float mTranslateY;

    protected Direction mDirection = Direction.NONE;
    protected boolean mRunning = false;
    protected boolean mAnimating = false;
    protected boolean mCancelled = false;
    protected boolean mIsMoved = false;
    protected boolean mIsNext = false;

    protected float mDownX;
    protected float mDownY;
    protected float mUpX;
    protected float mTouchX;
    protected float mTouchY;
    protected int mLastX;
    protected int mLastY;
    protected float mDownOffset;
    protected float mCurrentOffset;

    // True from beginAnimation until the scroller has finished and the turn is settled.
    private boolean started = false;

    public PageAnimation(int width, int height, View view, PageTurnListener listener) {
        this(width, height, 0, 0, 0, view, listener);
    }

    public PageAnimation(int screenWidth, int screenHeight, int marginLeft, int marginTop, int marginBottom,
                         View view, PageTurnListener listener) {
        mScreenWidth = screenWidth;
        mScreenHeight = screenHeight;
        mViewWidth = screenWidth - marginLeft * 2;
        mViewHeight = screenHeight - marginTop - marginBottom;
        mTranslateY = marginTop;
        mView = view;
        mListener = listener;
        if (listener instanceof PageHelper) {
            mPageHelper = (PageHelper) listener;
        }
        mScroller = new Scroller(view.getContext(), new LinearInterpolator());
    }

    /**
     * Starts a new gesture at (x, y).
     */
    public void setStartPoint(int x, int y) {
        mDownX = x;
        mDownY = y;
        mDownOffset = y;
        setTouchPoint(x, y);
        resetTouchState();
        started = false;
    }

    public void setTouchPoint(int x, int y) {
        mTouchX = x;
        mTouchY = y;
        mUpX = x;
        mCurrentOffset = y;
    }

    public void turnPage(Direction direction) {
        mDirection = direction;
    }

    public Direction getDirection() {
        return mDirection;
    }

    public void resetTouchState() {
        mIsMoved = false;
        mLastX = 0;
        mLastY = 0;
        mAnimating = false;
        mCancelled = false;
    }

    /**
     * Starts the scroller that carries a horizontal turn to its end (or back when cancelled).
     */
    public void beginAnimation() {
        mRunning = true;
        started = true;
        if (mDirection == Direction.NONE) {
            return;
        }
        float target;
        if (mDirection == Direction.NEXT) {
            target = mCancelled ? mDownX : mDownX - mViewWidth;
        } else {
            target = mCancelled ? mDownX : mDownX + mViewWidth;
        }
        int dx = (int) (target - mTouchX);
        int duration = Math.max(100, 400 * Math.abs(dx) / Math.max(1, mViewWidth));
        mScroller.startScroll((int) mTouchX, (int) mTouchY, dx, 0, duration);
    }

    /**
     * Called from the view's computeScroll: moves the touch point along the scroller and settles
     * the turn when it has finished.
     */
    public void computeScroll() {
        if (mScroller.computeScrollOffset()) {
            setTouchPoint(mScroller.getCurrX(), mScroller.getCurrY());
            mView.postInvalidate();
        } else if (started) {
            started = false;
            mRunning = false;
            if (swapBitmaps()) {
                mListener.notifyPageTurn(mDirection);
            }
            turnPage(Direction.NONE);
            resetTouchState();
            mView.postInvalidate();
        }
    }

    public boolean isRunning() {
        return started;
    }

    /**
     * How far the content has moved up since the gesture began (scroll mode).
     */
    public float getScrollOffset() {
        return mDownOffset - mCurrentOffset;
    }

    public abstract void drawFrame(Canvas canvas);

    /**
     * Bitmap of the page before (negative), at (0) or after (positive) the current one.
     */
    public abstract Bitmap getBitmap(int i);

    public abstract void stopAnimation();

    public abstract void onTouchEvent(MotionEvent event);

    /**
     * Rotates the page bitmaps after a finished turn; true when they were rotated.
     */
    public abstract boolean swapBitmaps();
}
