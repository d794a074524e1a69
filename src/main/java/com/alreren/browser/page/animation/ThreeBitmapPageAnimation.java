/*
 * Keeps three view-sized bitmaps for the previous, current and next pages and turns pages by
 * rotating them in a list. Touch handling picks a turn's direction on the first move past the
 * touch slop, tracks whether the finger reverses, and on release starts the turn that subclasses
 * draw in drawContent. stopAnimation completes an interrupted turn at once, rotating bitmaps and
 * notifying the listener unless cancelled. The flags mRunning, mAnimating and mCancelled are
 * shared by touch handling, drawFrame and swapBitmaps.
 */
package com.alreren.browser.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public abstract class ThreeBitmapPageAnimation extends PageAnimation{
    /**
     * Slot 0 holds the previous page, 1 the current and 2 the next, as getBitmap maps negative,
     * zero and positive indexes to them.
     */
    List<Bitmap> bitmaps = new ArrayList<>();
    ThreeBitmapPageAnimation(int width, int height, View view,
                             PageTurnListener listener) {
        super(width, height, view, listener);

        for (int i=0;i<3;i++){
            bitmaps.add(Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888));
        }
    }

    /**
     * setAnimating and setCancelled let outside code set the flags drawFrame and swapBitmaps read.
     */
    public void setAnimating(boolean animating){
        mAnimating = animating;
    }

    @Override
    public void drawFrame(Canvas canvas) {
        // Outside a running turn, or while mAnimating blocks a turn with no page behind it, only
        // the current page is drawn and the turn is marked cancelled so a later swap does nothing.
        if (!mRunning || mAnimating) {
            canvas.drawBitmap(getBitmap(0), 0, 0, null);
            mCancelled = true;
        } else {
            drawContent(canvas);
        }
    }

    @Override
    public Bitmap getBitmap(int i) {
        if (i<0) {
            return bitmaps.get(0);
        }else if(i>0) {
            return bitmaps.get(2);
        }else {
            return bitmaps.get(1);
        }
    }

    @Override
    public void stopAnimation() {
        // Only an unfinished scroll is completed here; a finished one is left alone.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            if (swapBitmaps()) {
                // The listener hears of the turn only when the bitmaps actually rotated.
                mListener.notifyPageTurn(mDirection);
                turnPage(Direction.NONE);
            }
            resetTouchState();
            // Moves the touch point to the scroller's end so the next frame shows the finished
            // position.
            setTouchPoint(mScroller.getFinalX(), mScroller.getFinalY());
            mView.invalidate();
        }
    }

    public abstract void drawContent(Canvas canvas);

    @Override
    public void onTouchEvent(MotionEvent event) {
        // 先结束尚未完成的动画
        stopAnimation();

        final int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
        int x = (int) event.getX();
        int y = (int) event.getY();
        setTouchPoint(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger has moved to an new position
                if (!mIsMoved) {
                    mIsMoved = Math.abs(mDownX - x) > slop || Math.abs(mDownY - y) > slop;
                }

                if (mIsMoved) {
                    int lastX = mLastX;
                    int lastY = mLastY;

                    // Both last coordinates at zero mark the first move of a drag, where the
                    // direction is chosen: a leftward or zero horizontal move means next page.
                    if (lastX == 0 && lastY == 0) { // first change
                        float offsetX = mDownX - x;
                        if (offsetX >= 0) { // next page
                            mIsNext = true;
                            boolean hasBackground = mListener.hasPage(0);
                            turnPage(Direction.NEXT);
                            // Without a page in that direction, mAnimating is set and the event
                            // ends, so drawFrame keeps showing the current page.
                            if(!hasBackground){
                                mAnimating = true;
                                return;
                            }
                        } else { // prev page
                            mIsNext = false;
                            boolean hasBackground = mListener.hasPrevPage();
                            turnPage(Direction.PREV);
                            if(!hasBackground){
                                mAnimating = true;
                                return;
                            }
                        }
                    } else {
                        int dx = x - lastX;
                        // Later moves against the chosen direction mark the turn cancelled; e.g.
                        // turning next with dx +5 cancels, and a following dx -5 resumes it.
                        mCancelled = mIsNext ? dx > 0 : dx < 0;
                    }

                    mLastX = x;
                    mLastY = y;

                    mRunning = true;
                    mView.invalidate();
                }
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mRunning = false;
                // hasPage(0) is read once and used by both the tap and the drag branch.
                boolean hasBackground = mListener.hasPage(0);
                if(!mIsMoved){
                    if(!mPageHelper.isMovable() || event.getAction() == MotionEvent.ACTION_CANCEL){
                        return;
                    }
                    // Right half or fast flip means next; a missing next page cancels the turn
                    // through the listener, while a missing previous page just ignores the tap.
                    boolean isNext = x > mScreenWidth / 2 || mPageHelper.isFastFlip();
                    mIsNext = isNext;
                    if (mIsNext) {
                        if(!hasBackground){
                            mListener.cancelPageTurn();
                            return;
                        }
                        turnPage(Direction.NEXT);
                    } else {
                        if(!mListener.hasPrevPage()){
                            return;
                        }
                        turnPage(Direction.PREV);
                    }
                }else {
                    // A drag whose horizontal travel is under three slops is cancelled even
                    // without reversing; e.g. slop 8 and 20 px of travel cancel.
                    mCancelled = (Math.abs(mUpX - mDownX) < 3 * slop) || mCancelled;
                    if(!hasBackground){
                        mListener.cancelPageTurn();
                    }
                }
                // No animation starts while mAnimating is set, as the no-page case above causes.
                if(!mAnimating) {
                    beginAnimation();
                }
                mView.invalidate();
                break;
        }
    }
    public void setCancelled(boolean cancelled) {
        mCancelled = cancelled;
    }

    @Override
    public boolean swapBitmaps() {
        // A cancelled turn leaves the bitmaps in place and reports no rotation.
        if (mCancelled) {
            return false;
        }

        switch (mDirection) {
            case NEXT:
                // Next: [prev, cur, next] becomes [cur, next, prev], so the old next page is
                // current and the old previous bitmap is reused for the new next page.
                Collections.swap(bitmaps, 0,1);
                Collections.swap(bitmaps, 1,2);
                break;

            case PREV:
                // Prev: [prev, cur, next] becomes [next, prev, cur], so the old previous page is
                // current and the old next bitmap is reused for the new previous page.
                Collections.swap(bitmaps, 1,2);
                Collections.swap(bitmaps, 0,1);
                break;

            default:
                // Any other direction rotates nothing.
                return false;
        }

        return true;
    }
}
