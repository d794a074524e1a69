/*
 * Lays child cells out on pages side by side and moves between pages by changing scrollX in steps
 * of the view's width, animated by a Scroller that computeScroll drives. rebuild recreates every
 * cell from the adapter, so each delete or move re-creates all cells rather than updating one.
 * Touch handling has two modes: onInterceptTouchEvent takes a gesture once it is mostly horizontal
 * and onTouchEvent pages with it, while after a long press in edit mode dragView is set and every
 * event goes to handleDrag until release. Nothing shows until setSaAdapter is called.
 */
package com.cy.browser.view.mainlable.wight;

import android.content.Context;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.MotionEvent;
import android.view.VelocityTracker;
import android.view.View;
import android.view.ViewConfiguration;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.Scroller;

import com.cy.browser.R;
import com.cy.browser.listener.OnAddPageListener;
import com.cy.browser.listener.OnEditModeListener;
import com.cy.browser.listener.OnPageChangedListener;
import com.cy.browser.view.nav.adapter.ItemListAdapter;

/**
 * Paged grid of the shortcut editor (LableActivity). The adapter's items fill pages of colCount x
 * rowCount cells laid side by side; a horizontal swipe turns the page. In edit mode each cell shows
 * a delete badge, and a long press picks a cell up: it follows the finger, turns the page when held
 * at the left or right edge, and on release moves to the cell it was dropped on.
 * Page count changes are reported to OnAddPageListener (one call per page, added when the pages are
 * first laid out, removed just before a delete empties the last page) and page turns to
 * OnPageChangedListener.
 */
public class ScrollLayout extends ViewGroup {

    /**
     * Fling speed in pixels per second (computeCurrentVelocity(1000)) above which a release turns
     * the page whatever the scroll position.
     */
    private static final int SNAP_VELOCITY = 600;
    /**
     * Milliseconds a dragged cell must wait in an edge strip before the delayed snap in checkEdge
     * turns the page.
     */
    private static final int EDGE_DELAY = 600;

    private ItemListAdapter adapter;
    private OnAddPageListener addPageListener;
    private OnPageChangedListener pageChangedListener;
    private OnEditModeListener editModeListener;

    private int colCount = 4;
    private int rowCount = 4;
    private int currentPage = 0;
    /**
     * Pages already reported to addPageListener. onLayout adds calls until it equals the page
     * count and deleteItem lowers it, so each page is announced once.
     */
    private int reportedPages = 0;
    private boolean editMode = false;
    /**
     * Makes the first layout pass report the start page to the page listener, with from equal to
     * to.
     */
    private boolean firstLayout = true;

    private final Scroller scroller;
    private VelocityTracker velocityTracker;
    private final int touchSlop;
    private float lastX;
    private float downX;
    private float downY;
    /**
     * True while a horizontal swipe owns the gesture; onInterceptTouchEvent returns it to take
     * touches away from the cells.
     */
    private boolean paging = false;

    private View dragView;
    private int dragIndex = -1;
    private float dragStartX;
    private float dragStartY;
    /**
     * scrollX when the drag started, used to keep the dragged cell under the finger after a page
     * turn.
     */
    private int dragStartScroll;
    /**
     * Guards checkEdge so only one delayed page turn is queued at a time.
     */
    private boolean edgeFlipPending = false;

    public ScrollLayout(Context context) {
        this(context, null);
    }

    public ScrollLayout(Context context, AttributeSet attrs) {
        super(context, attrs);
        scroller = new Scroller(context);
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    public void setOnAddPage(OnAddPageListener listener) {
        this.addPageListener = listener;
    }

    public void setOnPageChangedListener(OnPageChangedListener listener) {
        this.pageChangedListener = listener;
    }

    public void setOnEditModeListener(OnEditModeListener listener) {
        this.editModeListener = listener;
    }

    public void setSaAdapter(ItemListAdapter adapter) {
        this.adapter = adapter;
        rebuild();
    }

    public void setColCount(int count) {
        if (count > 0) {
            colCount = count;
            requestLayout();
        }
    }

    public void setRowCount(int count) {
        if (count > 0) {
            rowCount = count;
            requestLayout();
        }
    }

    /**
     * Before the first layout the width is 0, so only the lower bound applies and onLayout clamps
     * to the last page later. Example: with 3 pages and width 1080, setCurrentPage(5) goes to page
     * 2 at scrollX 2160. The page listener is not notified.
     */
    public void setCurrentPage(int page) {
        currentPage = Math.max(0, page);
        if (getWidth() > 0) {
            currentPage = Math.min(currentPage, getPageCount() - 1);
            scrollTo(currentPage * getWidth(), 0);
        }
    }

    public void setDefaultPage() {
        setCurrentPage(0);
    }

    public int getCurrentPage() {
        return currentPage;
    }

    public void setEditMode(boolean edit) {
        boolean wasEditing = editMode;
        editMode = edit;
        for (int i = 0; i < getChildCount(); i++) {
            // Relies on the cell structure from rebuild: child 1 of each cell is its delete badge.
            View badge = ((ViewGroup) getChildAt(i)).getChildAt(1);
            badge.setVisibility(edit ? VISIBLE : GONE);
        }
        // The listener hears only the change from editing to not editing, not entry into edit
        // mode.
        if (wasEditing && !edit && editModeListener != null) {
            editModeListener.onEditModeExit();
        }
    }

    private int getPageSize() {
        return colCount * rowCount;
    }

    private int getPageCount() {
        int count = adapter == null ? 0 : adapter.getCount();
        // At least 1, so an empty list still has one page. Example: 17 items on 4x4 pages gives
        // ceil(17 / 16) = 2 pages.
        return Math.max(1, (int) Math.ceil(count / (float) getPageSize()));
    }

    /**
     * One cell per item: the adapter's view with a delete badge in its top right corner.
     */
    private void rebuild() {
        // All old cells are discarded and new ones are made by adapter.getView with no
        // convertView, so the adapter inflates each cell anew.
        removeAllViews();
        if (adapter == null) {
            return;
        }
        for (int i = 0; i < adapter.getCount(); i++) {
            FrameLayout cell = new FrameLayout(getContext());
            cell.addView(adapter.getView(i, null, cell), new FrameLayout.LayoutParams(
                    LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT));
            ImageView badge = new ImageView(getContext());
            badge.setImageResource(R.drawable.lable_delete_badge);
            badge.setVisibility(editMode ? VISIBLE : GONE);
            // 20dp converted to pixels for the badge's width and height.
            int size = (int) (20 * getResources().getDisplayMetrics().density);
            cell.addView(badge, new FrameLayout.LayoutParams(size, size, Gravity.TOP | Gravity.RIGHT));
            // The position is fixed when the cell is built. It stays right because every delete or
            // move calls rebuild again.
            final int position = i;
            badge.setOnClickListener(new OnClickListener() {
                @Override
                public void onClick(View v) {
                    deleteItem(position);
                }
            });
            cell.setOnLongClickListener(new OnLongClickListener() {
                @Override
                public boolean onLongClick(View v) {
                    if (!editMode) {
                        // Returning false leaves the long press unconsumed outside edit mode.
                        return false;
                    }
                    startDrag(v, position);
                    return true;
                }
            });
            addView(cell);
        }
        requestLayout();
    }

    private void deleteItem(int position) {
        // Both page counts come from the adapter count before the delete, so the listener hears of
        // a removed page before the adapter changes. Example: 17 items on 4x4 pages is 2 pages;
        // deleting one leaves 16 items and 1 page, so reportedPages drops and onPagesChanged(1,
        // false) fires.
        int pagesBefore = getPageCount();
        int count = adapter.getCount() - 1;
        int pagesAfter = Math.max(1, (int) Math.ceil(count / (float) getPageSize()));
        if (pagesAfter < pagesBefore) {
            reportedPages--;
            if (addPageListener != null) {
                addPageListener.onPagesChanged(1, false);
            }
        }
        adapter.delete(position);
        rebuild();
        // If the current page no longer exists, jump without animation to the new last page and
        // report the change.
        if (currentPage > pagesAfter - 1) {
            int from = currentPage;
            currentPage = pagesAfter - 1;
            scrollTo(currentPage * getWidth(), 0);
            notifyPageChanged(from, currentPage);
        }
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int width = MeasureSpec.getSize(widthMeasureSpec);
        int height = MeasureSpec.getSize(heightMeasureSpec);
        setMeasuredDimension(width, height);
        // Each cell is measured exactly as one column wide and one row high. Integer division
        // drops any remainder: 1080 / 4 = 270 fits exactly, but 1000 / 3 = 333 leaves 1 px unused.
        int cellWidth = width / colCount;
        int cellHeight = height / rowCount;
        for (int i = 0; i < getChildCount(); i++) {
            getChildAt(i).measure(MeasureSpec.makeMeasureSpec(cellWidth, MeasureSpec.EXACTLY),
                    MeasureSpec.makeMeasureSpec(cellHeight, MeasureSpec.EXACTLY));
        }
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        int width = r - l;
        int cellWidth = width / colCount;
        int cellHeight = (b - t) / rowCount;
        int pageSize = getPageSize();
        for (int i = 0; i < getChildCount(); i++) {
            // Item i goes to page i / pageSize and is placed row by row within it. Example: with
            // 4x4 cells and width 1080, item 21 is on page 1 at index 5, so column 1 and row 1:
            // left 1080 + 270, top one cell height.
            int page = i / pageSize;
            int index = i % pageSize;
            int left = page * width + (index % colCount) * cellWidth;
            int top = (index / colCount) * cellHeight;
            getChildAt(i).layout(left, top, left + cellWidth, top + cellHeight);
        }
        if (adapter == null) {
            return;
        }
        int pages = getPageCount();
        // Reports every page not yet reported, one call each. Removed pages are never reported
        // here, only in deleteItem.
        while (reportedPages < pages) {
            reportedPages++;
            if (addPageListener != null) {
                addPageListener.onPagesChanged(1, true);
            }
        }
        if (currentPage > pages - 1) {
            currentPage = pages - 1;
        }
        // scrollX is snapped to the current page only when no animation or drag is moving it, so a
        // relayout during a fling or drag does not make the pages jump.
        if (scroller.isFinished() && dragView == null) {
            scrollTo(currentPage * width, 0);
        }
        if (firstLayout) {
            firstLayout = false;
            notifyPageChanged(currentPage, currentPage);
        }
    }

    private void notifyPageChanged(int from, int to) {
        if (pageChangedListener != null) {
            pageChangedListener.onPageSelected(from, to);
        }
    }

    private void snapToPage(int page) {
        page = Math.max(0, Math.min(page, getPageCount() - 1));
        int from = currentPage;
        currentPage = page;
        int delta = page * getWidth() - getScrollX();
        // The duration equals the distance in pixels, capped at 400 ms, so short snaps finish
        // sooner.
        scroller.startScroll(getScrollX(), 0, delta, 0, Math.min(Math.abs(delta), 400));
        invalidate();
        // currentPage changes when the animation starts, so the listener hears of the new page
        // before the scroll ends.
        if (from != page) {
            notifyPageChanged(from, page);
        }
    }

    @Override
    public void computeScroll() {
        // Called during each draw; postInvalidate keeps frames coming until the Scroller finishes.
        if (scroller.computeScrollOffset()) {
            scrollTo(scroller.getCurrX(), scroller.getCurrY());
            postInvalidate();
        }
    }

    @Override
    public boolean onInterceptTouchEvent(MotionEvent ev) {
        // During a drag every event is taken from the cells.
        if (dragView != null) {
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                downX = lastX = ev.getX();
                downY = ev.getY();
                // A touch that lands while a snap is still running is taken at once, so the user
                // can catch the moving pages.
                paging = !scroller.isFinished();
                break;
            case MotionEvent.ACTION_MOVE:
                float dx = Math.abs(ev.getX() - downX);
                // Paging starts only when horizontal travel passes the touch slop and is larger
                // than vertical travel. lastX is reset so the first scroll step does not include
                // the slop distance.
                if (dx > touchSlop && dx > Math.abs(ev.getY() - downY)) {
                    paging = true;
                    lastX = ev.getX();
                }
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                paging = false;
                break;
        }
        return paging;
    }

    @Override
    public boolean onTouchEvent(MotionEvent ev) {
        if (velocityTracker == null) {
            velocityTracker = VelocityTracker.obtain();
        }
        velocityTracker.addMovement(ev);
        if (dragView != null) {
            handleDrag(ev);
            if (dragView == null) {
                // The tracker is released here because the drag path returns before the release
                // handling below.
                velocityTracker.recycle();
                velocityTracker = null;
            }
            return true;
        }
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_DOWN:
                if (!scroller.isFinished()) {
                    scroller.abortAnimation();
                }
                downX = lastX = ev.getX();
                break;
            case MotionEvent.ACTION_MOVE:
                int delta = (int) (lastX - ev.getX());
                lastX = ev.getX();
                // Scrolling follows the finger but stays between the first and last page; max is 0
                // when there is one page.
                int max = (getPageCount() - 1) * getWidth();
                scrollTo(Math.max(0, Math.min(max, getScrollX() + delta)), 0);
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                velocityTracker.computeCurrentVelocity(1000);
                float velocity = velocityTracker.getXVelocity();
                // A positive velocity is a rightward fling, which shows the previous page. Without
                // a fling the nearest page wins: with width 1080 and scrollX 600, (600 + 540) /
                // 1080 = page 1.
                if (velocity > SNAP_VELOCITY && currentPage > 0) {
                    snapToPage(currentPage - 1);
                } else if (velocity < -SNAP_VELOCITY && currentPage < getPageCount() - 1) {
                    snapToPage(currentPage + 1);
                } else {
                    snapToPage((getScrollX() + getWidth() / 2) / Math.max(1, getWidth()));
                }
                velocityTracker.recycle();
                velocityTracker = null;
                paging = false;
                break;
        }
        return true;
    }

    private void startDrag(View cell, int index) {
        dragView = cell;
        dragIndex = index;
        // The start point comes from the down event recorded in onInterceptTouchEvent, not from
        // the moment of the long press.
        dragStartX = downX;
        dragStartY = downY;
        dragStartScroll = getScrollX();
        // Raised by Z rather than brought to front: cells are laid out by their child order.
        cell.setTranslationZ(8 * getResources().getDisplayMetrics().density);
        cell.setAlpha(0.8f);
        cell.setScaleX(1.1f);
        cell.setScaleY(1.1f);
    }

    private void handleDrag(MotionEvent ev) {
        switch (ev.getActionMasked()) {
            case MotionEvent.ACTION_MOVE:
                // Finger movement in content coordinates, so the cell stays under the finger when
                // the page turns.
                dragView.setTranslationX(ev.getX() + getScrollX() - dragStartX - dragStartScroll);
                dragView.setTranslationY(ev.getY() - dragStartY);
                checkEdge(ev.getX());
                break;
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_CANCEL:
                // The drop target is computed from the release point on the current page before
                // the cell's look is reset.
                int target = positionAt(ev.getX(), ev.getY());
                View cell = dragView;
                dragView = null;
                cell.setAlpha(1f);
                cell.setScaleX(1f);
                cell.setScaleY(1f);
                cell.setTranslationX(0);
                cell.setTranslationY(0);
                cell.setTranslationZ(0);
                // Dropping onto its own cell, or a -1 from a zero-sized view, only lays the cells
                // out again. Otherwise the adapter moves the item and every cell is rebuilt.
                if (target >= 0 && target != dragIndex) {
                    adapter.exchange(dragIndex, target);
                    rebuild();
                } else {
                    requestLayout();
                }
                dragIndex = -1;
                break;
        }
    }

    private void checkEdge(float x) {
        if (edgeFlipPending) {
            return;
        }
        // The edge strips are a tenth of the width on each side. Example: width 1080 gives 108 px,
        // so x above 972 turns forward and x below 108 turns back.
        int edge = getWidth() / 10;
        final int page;
        if (x > getWidth() - edge && currentPage < getPageCount() - 1) {
            page = currentPage + 1;
        } else if (x < edge && currentPage > 0) {
            page = currentPage - 1;
        } else {
            return;
        }
        edgeFlipPending = true;
        postDelayed(new Runnable() {
            @Override
            public void run() {
                edgeFlipPending = false;
                // The page turns only if the drag is still active after the delay; the finger's
                // position is not checked again at that point.
                if (dragView != null) {
                    snapToPage(page);
                }
            }
        }, EDGE_DELAY);
    }

    /**
     * The item index under a point of the visible page, clamped to the last item.
     */
    private int positionAt(float x, float y) {
        if (getWidth() == 0 || getHeight() == 0) {
            return -1;
        }
        // x and y are view-relative, so the current page's offset is added, and clamping keeps
        // points past the grid inside it. Example: 4x4 cells on 1080x1080, point (300, 600) on
        // page 1 is column 1, row 2, so index 16 + 8 + 1 = 25.
        int col = Math.max(0, Math.min(colCount - 1, (int) (x / (getWidth() / colCount))));
        int row = Math.max(0, Math.min(rowCount - 1, (int) (y / (getHeight() / rowCount))));
        int index = currentPage * getPageSize() + row * colCount + col;
        // Example: with 20 items, index 25 becomes 19, so a drop on an empty cell lands on the
        // last item.
        return Math.min(index, adapter.getCount() - 1);
    }
}
