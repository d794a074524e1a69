/*
 * Scrolls pages vertically instead of flipping them: each frame the listener draws pages shifted
 * by the gap between the down offset and the current scroller offset, clipped to the view. Touches
 * feed a VelocityTracker, a drag ends in a fling, a tap scrolls almost a full view forward or
 * back, and startAutoScroll drives a short timed scroll. One bitmap is returned for every index
 * and swapBitmaps never rotates, so page content comes from the listener's drawing.
 */
package com.alreren.browser.page.animation;

import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;

import com.cy.browser.utils.BrowserUtils;

public class ScrollPageAnimation extends PageAnimation {

    private VelocityTracker velocityTracker;
    int mScrollStartY = 0;
    int scrollDeltaY = -50;
    private Bitmap scrollBitmap;

    public ScrollPageAnimation(
            int screenW, int screenH, int screenLeft, int screenTop, int statsH, View view,
            PageTurnListener listener) {
        super(screenW, screenH, screenLeft, screenTop, statsH, view, listener);

        // Asks the listener to prepare pages once, before any frame draws them.
        mListener.preparePages();
        scrollBitmap = Bitmap.createBitmap(mScreenWidth, mScreenHeight, Bitmap.Config.ARGB_8888);
    }

    @Override
    public void drawFrame(Canvas canvas) {

        // For example, a down offset of 0 and a current offset of -300 pass 300 to drawPageOffset.
        float scrollY = mDownOffset-mCurrentOffset;
        mListener.drawBackground(canvas);
        // save and restore keep the translate and clip from affecting later drawing on the same
        // canvas.
        canvas.save();

        //为页面添加平移偏移量
        canvas.translate(0, mTranslateY);
        //裁剪到视图范围内
        canvas.clipRect(0,0,mViewWidth,mViewHeight);
        //根据触点坐标,绘制出最新的页面位置
        mListener.drawPageOffset(canvas, scrollY);
        canvas.restore();
    }

    @Override
    public Bitmap getBitmap(int i) {
        return scrollBitmap;
    }

    @Override
    public synchronized void beginAnimation() {
        // Reads the tracker's Y velocity, so it must run while the tracker exists; the ACTION_UP
        // path calls it before recycling the tracker. The fling may travel at most ten view
        // heights either way.
        super.beginAnimation();
        //进行速度滑动
        mScroller.fling(0,(int)mCurrentOffset,0,(int)velocityTracker.getYVelocity(),0,0,-mViewHeight*10,mViewHeight*10);
    }

    @Override
    public void stopAnimation() {
        // mRunning is cleared only when a scroll was actually interrupted.
        if (!mScroller.isFinished()) {
            mScroller.abortAnimation();
            mRunning = false;
        }
    }

    @Override
    public void onTouchEvent(MotionEvent event) {
        final int slop = ViewConfiguration.get(mView.getContext()).getScaledTouchSlop();
        // 触点的位置
        int x = (int) event.getX();
        int y = (int) event.getY();

        // The tracker is created on the first event of a gesture and recycled on up or cancel, so
        // each gesture measures its own velocity.
        if(velocityTracker == null){
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(event);
        // 触点的位置
        setTouchPoint(x, y);

        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                mIsMoved = false;
                mRunning = false;

                //按下时记录起点并停止滚动
                setStartPoint(x, y);
                // Stops any fling still running so the finger takes over at the current position.
                stopAnimation();
                break;
            case MotionEvent.ACTION_MOVE:
                // Finger has moved to an new position
                //计算移动限制值(小于此值为点击)
                if (!mIsMoved) {
                    // Once the finger passes the touch slop on either axis, the gesture stays a
                    // drag until the next down.
                    mIsMoved = Math.abs(mDownX - x) > slop || Math.abs(mDownY - y) > slop;
                }

                // Units of 1000 give pixels per second, the value the fling in beginAnimation
                // reads.
                velocityTracker.computeCurrentVelocity(1000);
                mRunning = true;
                mView.postInvalidate();
                break;
            case MotionEvent.ACTION_CANCEL:
            case MotionEvent.ACTION_UP:
                mRunning = false;

                //不移动，相当于点击操作
                if(!mIsMoved){
                    // A cancelled gesture does nothing; taps do nothing at the edge of the content or
                    // when paging is disabled.
                    if(event.getAction() == MotionEvent.ACTION_CANCEL||!mPageHelper.isMovable()||mPageHelper.isEdge()){
                        return;
                    }
                    // A tap on the right half, or any tap with fast flip on, goes forward; e.g.
                    // width 1080 and x 600 give NEXT.
                    boolean isNext = x > mScreenWidth / 2 || mPageHelper.isFastFlip();
                    if (isNext) {
                        startPageTurn(Direction.NEXT);
                    } else {
                        startPageTurn(Direction.PREV);
                    }
                }else {
                    // 手指移开的时候视图自动滚动
                    beginAnimation();
                }

                // Recycling must come after beginAnimation because the fling reads this tracker's
                // velocity.
                if(velocityTracker!=null){
                    velocityTracker.recycle();
                    velocityTracker = null;
                }
                break;
        }
    }
    //自动翻页接口
    public void startAutoScroll(int duration){
        String msg = "startAuto  ***duration***   : "+duration;
        setStartPoint(0, 0);
        setTouchPoint(0, 0);

        super.beginAnimation();
        // Scrolls from mScrollStartY (0) by scrollDeltaY (-50) over the given duration in
        // milliseconds.
        mScroller.startScroll(0, mScrollStartY, 0, scrollDeltaY, duration);
    }


    public void startPageTurn(Direction direction) {
        // temp is twice the pixel size of pageSize plus half of pageSize times pageRatio, with
        // that half product truncated to an int before the conversion.
        int temp = BrowserUtils.spToPx((int) (mPageHelper.getPageSize()*mPageHelper.getPageRatio()/2f)+mPageHelper.getPageSize())*2;
        // A turn scrolls one view height less temp, negative for NEXT and positive for PREV; e.g.
        // height 1000 and temp 100 give -900 and 900, each over 500 ms.
        int dy = -mViewHeight+temp;
        int dy2 = mViewHeight - temp;
        setStartPoint(0, 0);
        setTouchPoint(0, 0);
        switch (direction) {
            case NEXT:
                super.beginAnimation();
                mScroller.startScroll(0, 0, 0, dy, 500);
                break;
            case PREV:
                super.beginAnimation();
                mScroller.startScroll(0, 0, 0, dy2, 500);
                break;
        }

    }


    /**
     * Always false: the single scroll bitmap is never rotated.
     */
    @Override
    public boolean swapBitmaps() {
        return false;
    }
}
