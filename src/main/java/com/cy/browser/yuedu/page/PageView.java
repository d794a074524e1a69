/*
 * A custom View that owns the PageManager made by createPageManager and a PageAnimation built
 * lazily for the chosen mode, scroll or cover. Touches go to the animation, which calls back
 * through the listener and helper methods here to get neighbouring pages drawn into its bitmaps
 * and to commit turns to the PageManager. In scroll mode there are no bitmaps: drawPageOffset
 * draws the current page and the next one shifted by scrollPos, and applyScrollOffset turns the
 * animation's offset into page moves. A size or mode change drops the animation so the next use
 * rebuilds it for the current size, and frameTask keeps computeScroll running while a turn
 * animates.
 */
package com.cy.browser.yuedu.page;

import android.content.Context;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;

import com.alreren.browser.page.animation.CoverPageAnimation;
import com.alreren.browser.page.animation.PageAnimation;
import com.alreren.browser.page.animation.ScrollPageAnimation;
import com.cy.browser.read.ReadConfig;
import com.tormetra.publiccode.noveltranscode.FictionBean;

/**
 * The reader's page surface (laid over the tab's WebView): shows the PageManager's pages, turns
 * them by touch through the chosen PageAnimation and reports taps on its centre.
 */
public class PageView extends View implements PageAnimation.PageTurnListener, PageAnimation.PageHelper {

    public interface Listener {
        /**
         * The centre of the page was tapped: menu on or off.
         */
        void onKeyMenu();

        /**
         * A turn was asked for past the last loaded page.
         */
        void onSkipChapter();
    }

    private PageManager pageManager;
    private Listener touchListener;
    private PageAnimation pageAnimation;
    private PageAnimation.Mode pageMode;

    private float downX;
    private float downY;
    /**
     * Set on touch down when the press falls in the middle third of the page both ways.
     */
    private boolean centreTap;
    private boolean moved;
    // Scroll mode: offset into the current page and the animation offset already applied.
    private float scrollPos = 0;
    private float appliedOffset = 0;
    /**
     * Makes a blocked scroll at the last page report only once per gesture or auto-scroll step;
     * reset on touch down and in autoTurn.
     */
    private boolean edgeReported = false;

    // Carries a running turn on between frames, also while nothing is drawn.
    private final Runnable frameTask = new Runnable() {
        @Override
        public void run() {
            computeScroll();
            // Repeats about every 16 ms, near one frame at 60 fps, and stops rescheduling once the
            // animation is no longer running.
            if (pageAnimation != null && pageAnimation.isRunning()) {
                postDelayed(this, 16);
            }
        }
    };

    public PageView(Context context) {
        this(context, null);
    }

    public PageView(Context context, AttributeSet attrs) {
        super(context, attrs);
        pageMode = PageAnimation.Mode.getPageMode(ReadConfig.getInstance().getPageMode());
        setBackground(ReadConfig.getInstance().getBackgroundDrawable(context));
    }

    /**
     * Drawing and touches do nothing until this has run, since they check pageManager; clearing
     * the animation makes the next use build one for this manager.
     */
    public PageManager createPageManager(FictionBean fictionBean, PageManager.Listener managerListener, Listener listener) {
        touchListener = listener;
        pageManager = new PageManager(this, fictionBean, managerListener);
        pageAnimation = null;
        return pageManager;
    }

    public void setTouchListener(Listener listener) {
        touchListener = listener;
    }

    int getPageWidth() {
        // Before layout the width is 0, so the screen size is used and pages can be measured
        // early; onSizeChanged later re-splits for the real size.
        if (getWidth() > 0) {
            return getWidth();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.widthPixels;
    }

    int getPageHeight() {
        if (getHeight() > 0) {
            return getHeight();
        }
        DisplayMetrics dm = getResources().getDisplayMetrics();
        return dm.heightPixels;
    }

    void setPageMode(PageAnimation.Mode mode) {
        pageMode = mode;
        // Dropping the animation makes the next draw or touch build one of the new mode.
        pageAnimation = null;
        refresh();
    }

    private PageAnimation currentAnimation() {
        // Scroll state is reset because offsets belonged to the old animation; preparePages runs
        // after the assignment since it returns early while pageAnimation is null.
        if (pageAnimation == null) {
            int w = getPageWidth();
            int h = getPageHeight();
            scrollPos = 0;
            appliedOffset = 0;
            if (pageMode == PageAnimation.Mode.SCROLL) {
                pageAnimation = new ScrollPageAnimation(w, h, 0, 0, 0, this, this);
            } else {
                pageAnimation = new CoverPageAnimation(w, h, this, this);
            }
            preparePages();
        }
        return pageAnimation;
    }

    /**
     * Draws the current page again (after loading, settings or theme changes).
     */
    void refresh() {
        if (pageManager != null) {
            preparePages();
        }
        postInvalidate();
    }

    /**
     * Turns to the next page without a gesture (read aloud).
     */
    void turnToNext() {
        if (pageManager == null) {
            return;
        }
        // The new page starts at the top in scroll mode; the view redraws only when the move
        // succeeded.
        scrollPos = 0;
        if (pageManager.next()) {
            refresh();
        }
    }

    /**
     * Redraws the page at the given side of the current one: 0 the current page, -1 the previous,
     * 1 the next.
     */
    public void setPageDirection(int direction) {
        if (pageManager == null) {
            return;
        }
        if (direction < 0) {
            // These helper calls are made for their side effect of drawing the neighbouring page
            // into the animation's bitmap; their results are not used.
            hasPrevPage();
        } else if (direction > 0) {
            hasPage(0);
        } else {
            preparePages();
        }
    }

    /**
     * One step of auto read: the scroll mode moves the text up over ms milliseconds, the other
     * modes turn a page.
     */
    public void autoTurn(int ms) {
        if (pageManager == null) {
            return;
        }
        PageAnimation animation = currentAnimation();
        if (animation instanceof ScrollPageAnimation) {
            // Zeroing appliedOffset makes the first offset of the new auto scroll count in full
            // toward scrollPos.
            appliedOffset = 0;
            edgeReported = false;
            ((ScrollPageAnimation) animation).startAutoScroll(ms);
            startFrames();
        } else if (pageManager.hasNextPage()) {
            turnToNext();
        } else {
            // Outside scroll mode, an auto turn at the last loaded page reports a blocked turn.
            cancelPageTurn();
        }
    }

    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        // Only a real change to a non-zero size rebuilds the animation and re-splits the pages.
        if (w > 0 && h > 0 && (w != oldw || h != oldh)) {
            pageAnimation = null;
            if (pageManager != null) {
                pageManager.reloadPages();
            }
        }
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
        if (pageManager == null) {
            return;
        }
        // The first draw builds the animation if needed.
        currentAnimation().drawFrame(canvas);
    }

    @Override
    public void computeScroll() {
        super.computeScroll();
        if (pageAnimation != null) {
            pageAnimation.computeScroll();
            if (pageAnimation instanceof ScrollPageAnimation) {
                // Each frame in scroll mode feeds the animation's latest offset into the page
                // position.
                applyScrollOffset(pageAnimation.getScrollOffset());
            }
        }
    }

    private void startFrames() {
        // Removing first keeps a single frameTask chain running however often this is called.
        removeCallbacks(frameTask);
        postDelayed(frameTask, 16);
        postInvalidate();
    }

    @Override
    public boolean onTouchEvent(MotionEvent event) {
        if (pageManager == null) {
            return true;
        }
        PageAnimation animation = currentAnimation();
        int x = (int) event.getX();
        int y = (int) event.getY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downX = x;
                downY = y;
                moved = false;
                int w = getPageWidth();
                int h = getPageHeight();
                // With a 1080 px wide page the tap must land strictly between x 360 and 720, and
                // likewise in the middle third of the height.
                centreTap = x > w / 3 && x < w * 2 / 3 && y > h / 3 && y < h * 2 / 3;
                appliedOffset = 0;
                edgeReported = false;
                animation.onTouchEvent(event);
                animation.setStartPoint(x, y);
                return true;
            case MotionEvent.ACTION_MOVE:
                int slop = android.view.ViewConfiguration.get(getContext()).getScaledTouchSlop();
                if (!moved) {
                    // Once the finger moves beyond the system touch slop the gesture stays moved
                    // until the next touch down.
                    moved = Math.abs(downX - x) > slop || Math.abs(downY - y) > slop;
                }
                // A centre press still within slop is held back from the animation, so small
                // jitter does not start a turn.
                if (centreTap && !moved) {
                    return true;
                }
                animation.onTouchEvent(event);
                if (animation instanceof ScrollPageAnimation) {
                    applyScrollOffset(animation.getScrollOffset());
                }
                return true;
            case MotionEvent.ACTION_UP:
                // A centre tap toggles the menu and the up event is not passed on, so no turn
                // finishes.
                if (centreTap && !moved) {
                    if (touchListener != null) {
                        touchListener.onKeyMenu();
                    }
                    return true;
                }
                animation.onTouchEvent(event);
                startFrames();
                return true;
            default:
                // Other actions, such as a cancel, go to the animation and start the frame loop so
                // it can settle.
                animation.onTouchEvent(event);
                startFrames();
                return true;
        }
    }

    // ---- PageAnimation.PageTurnListener ----

    @Override
    public void preparePages() {
        // The scroll mode draws straight onto the view; the others keep the current page in a bitmap.
        if (pageManager == null || pageAnimation == null || pageAnimation instanceof ScrollPageAnimation) {
            return;
        }
        // Renders the current page into bitmap 0 for cover-style animations.
        pageManager.drawPage(new Canvas(pageAnimation.getBitmap(0)), pageManager.getCurrentPage());
    }

    @Override
    public void drawBackground(Canvas canvas) {
        canvas.drawColor(ReadConfig.getInstance().getBackgroundColor());
    }

    /**
     * Moves the scroll position by what the animation moved since the last call, turning pages as
     * their edges pass.
     */
    private void applyScrollOffset(float offset) {
        if (pageManager == null) {
            return;
        }
        int h = getPageHeight();
        // Only the change since the last call is added: with h 2000, scrollPos 1900 and an offset
        // going from 300 to 450, scrollPos becomes 2050, next() succeeds and it drops to 50.
        scrollPos += offset - appliedOffset;
        appliedOffset = offset;
        while (scrollPos >= h) {
            // At either end of the loaded content the scroll snaps back to 0 and the animation
            // stops.
            if (!pageManager.next()) {
                scrollPos = 0;
                pageAnimation.stopAnimation();
                break;
            }
            scrollPos -= h;
        }
        while (scrollPos < 0) {
            if (!pageManager.prev()) {
                scrollPos = 0;
                pageAnimation.stopAnimation();
                break;
            }
            scrollPos += h;
        }
        // On the last loaded page any downward scroll is pulled back, and the blocked turn is
        // reported only once per gesture.
        if (!pageManager.hasNextPage() && scrollPos > 0) {
            // The last loaded page stays at the top until the next chapter comes.
            scrollPos = 0;
            pageAnimation.stopAnimation();
            if (!edgeReported) {
                edgeReported = true;
                cancelPageTurn();
            }
        }
    }

    @Override
    public void drawPageOffset(Canvas canvas, float offset) {
        if (pageManager == null) {
            return;
        }
        // Draws the current page shifted up by scrollPos and, when it is partly scrolled away, the
        // next page directly below at height h.
        applyScrollOffset(offset);
        int h = getPageHeight();
        canvas.save();
        canvas.translate(0, -scrollPos);
        pageManager.drawPage(canvas, pageManager.getCurrentPage());
        if (scrollPos > 0) {
            canvas.translate(0, h);
            pageManager.drawPage(canvas, pageManager.getNextPage());
        }
        canvas.restore();
    }

    @Override
    public boolean hasPage(int offset) {
        // offset is not used; the next page is rendered into bitmap 1, and false at the end of the
        // content tells the animation there is no page to turn to.
        if (pageManager == null || !pageManager.hasNextPage()) {
            return false;
        }
        pageManager.drawPage(new Canvas(currentAnimation().getBitmap(1)), pageManager.getNextPage());
        return true;
    }

    @Override
    public boolean hasPrevPage() {
        if (pageManager == null || !pageManager.hasPrevPage()) {
            return false;
        }
        // The previous page is rendered into bitmap -1 for a backward turn.
        pageManager.drawPage(new Canvas(currentAnimation().getBitmap(-1)), pageManager.getPrevPage());
        return true;
    }

    @Override
    public void notifyPageTurn(PageAnimation.Direction direction) {
        if (pageManager == null) {
            return;
        }
        // The position moves only when the animation reports a finished turn; a failed move is
        // ignored.
        if (direction == PageAnimation.Direction.NEXT) {
            pageManager.next();
        } else if (direction == PageAnimation.Direction.PREV) {
            pageManager.prev();
        }
    }

    @Override
    public void cancelPageTurn() {
        if (pageManager != null) {
            // Marks the turn as pending so handlePendingChange can finish it when the next chapter
            // arrives.
            pageManager.onTurnBlocked();
        }
        if (touchListener != null) {
            touchListener.onSkipChapter();
        }
    }

    // ---- PageAnimation.PageHelper ----

    @Override
    public boolean isMovable() {
        // Turning is allowed only while there is a current page to move.
        return pageManager != null && pageManager.getCurrentPage() != null;
    }

    @Override
    public boolean isEdge() {
        // Reports the edge whenever no later page is loaded, which includes having no manager.
        return pageManager == null || !pageManager.hasNextPage();
    }

    @Override
    public boolean isFastFlip() {
        return false;
    }

    @Override
    public int getPageSize() {
        // Returns the reader font size; getPageRatio below returns the line spacing.
        return ReadConfig.getInstance().getFontSize();
    }

    @Override
    public float getPageRatio() {
        return ReadConfig.getInstance().getLineSpacing();
    }
}
