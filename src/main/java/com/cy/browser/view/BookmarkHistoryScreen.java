/*
 * Builds a screen with a styled tab strip over a ViewPager, whose pages come from
 * BookmarkHistoryFragmentPagerAdapter configured with showHistory. The context must be a
 * BookmarkHistoryActivity, because its support fragment manager feeds the adapter. A keyword
 * selected in any page is passed straight to the ResultCallback. refreshAdapter lets the owner ask
 * the adapter to refresh its history.
 */
package com.cy.browser.view;

import android.content.Context;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.R;
import com.cy.browser.adapter.BookmarkHistoryFragmentPagerAdapter;
import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.cy.browser.utils.BrowserUtils;

public class BookmarkHistoryScreen extends FrameLayout {
    private Context context;
    private BookmarkHistoryActivity.ResultCallback listener;
    private BookmarkHistoryFragmentPagerAdapter pagerAdapter;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private View bodyView;
    private int initialPage;
    private boolean showHistory;

    public BookmarkHistoryScreen(Context context, BookmarkHistoryActivity.ResultCallback listener, int initialPage, boolean showHistory) {
        super(context);
        this.context = context;
        this.listener = listener;
        this.initialPage = initialPage;
        this.showHistory = showHistory;
        initViews();
    }

    private void initViews() {
        LayoutInflater.from(context).inflate(R.layout.bookmark_history_screen, this);
        bodyView = findViewById(R.id.ll_body);
        tabStrip = (PagerSlidingTabStrip) findViewById(R.id.pst_bh_tabs);
        viewPager = (ViewPager) findViewById(R.id.vp_bh_pager);
        tabStrip.setShouldExpand(true);
        tabStrip.setTextColorResource(R.color.gray1);
        tabStrip.setTextSize(BrowserUtils.spToPx(16));
        tabStrip.setIndicatorColorResource(R.color.tab_indicator_color);
        tabStrip.setIndicatorHeight(BrowserUtils.dpToPx(3));
        tabStrip.setIndicatorInteval(BrowserUtils.dpToPx(5));
        tabStrip.setUnderlineHeight(BrowserUtils.dpToPx(1));
        tabStrip.setUnderlineColorResource(R.color.divider_line);
        // This converts 4 dp to pixels for the current screen density, for example 8 px at density
        // 2.0.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4, getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);
        // The cast throws ClassCastException if the screen is built with any context other than a
        // BookmarkHistoryActivity.
        pagerAdapter = new BookmarkHistoryFragmentPagerAdapter(((BookmarkHistoryActivity)context).getSupportFragmentManager(), context, showHistory);
        pagerAdapter.setKeywordListener(new SearchFragmentPagerAdapter.OnKeywordListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                listener.onResult(keyword);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);
        // The listener is given to the tab strip, and refreshPage runs on every onPageScrolled
        // callback it receives, so it can run many times during a single swipe.
        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int i, float v, int i1) {
                pagerAdapter.refreshPage();
            }

            @Override
            public void onPageSelected(int i) {

            }

            @Override
            public void onPageScrollStateChanged(int i) {

            }
        });

        // Page 0 is already the pager's default, so only other indexes are applied. This runs
        // after setAdapter, because setCurrentItem needs the adapter in place.
        if (initialPage != 0) {
            viewPager.setCurrentItem(initialPage);
        }
    }

    /**
     * This does nothing when no adapter exists; otherwise it asks the adapter to refresh its
     * history data.
     */
    public void refreshAdapter() {
        if (pagerAdapter != null) {
            pagerAdapter.refreshHistory();
        }
    }

}
