package com.tormetra.publiccode.viewutils;

import androidx.core.widget.NestedScrollView;

/**
 * Scroll state checks for scrolling containers.
 */
public class ScrollUtils {

    /**
     * True when the view is scrolled away from its top.
     */
    public static boolean isScrolled(NestedScrollView scrollView) {
        return scrollView.getScrollY() > 0;
    }
}
