package com.cy.browser.view.headerScrollView;

import android.content.Context;
import android.util.AttributeSet;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ScrollView;

/**
 * Vertical scroll view for the home page whose content starts with a header (the first child of
 * its content layout). The listener hears every scroll, and isHeaderScrolled tells whether the
 * header has been scrolled fully out of sight.
 */
public class HeaderScrollView extends ScrollView {

    public interface OnHeaderScrollListener {
        void onHeaderScroll(int scrollX, int scrollY);
    }

    private OnHeaderScrollListener scrollListener;

    public HeaderScrollView(Context context) {
        super(context);
    }

    public HeaderScrollView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public HeaderScrollView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
    }

    public void setOnScrollListener(OnHeaderScrollListener listener) {
        this.scrollListener = listener;
    }

    public boolean isHeaderScrolled() {
        View header = getHeader();
        return header != null && header.getHeight() > 0 && getScrollY() >= header.getHeight();
    }

    private View getHeader() {
        if (getChildCount() == 0) {
            return null;
        }
        View content = getChildAt(0);
        if (content instanceof ViewGroup && ((ViewGroup) content).getChildCount() > 0) {
            return ((ViewGroup) content).getChildAt(0);
        }
        return content;
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (scrollListener != null) {
            scrollListener.onHeaderScroll(l, t);
        }
    }
}
