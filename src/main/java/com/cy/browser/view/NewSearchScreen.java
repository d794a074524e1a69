/*
 * Full search screen: a PagerSlidingTabStrip sits above a ViewPager whose pages come from
 * SearchFragmentPagerAdapter, all built once in setup, which the constructor calls. When a page
 * reports a chosen keyword, the screen asks the phone UI to close it and then has the controller
 * load that keyword. The strip's text colour follows BrowserApplication.nightMode both at setup
 * and in applyTheme. release passes cleanup on to the adapter.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;

import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.adapter.SearchFragmentPagerAdapter;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.utils.BrowserUtils;

/**
 * 自定义的搜索界面
 */
public class NewSearchScreen extends FrameLayout {

    private Context context;
    private BrowserController controller;
    private PagerSlidingTabStrip tabStrip;
    private ViewPager viewPager;
    private SearchFragmentPagerAdapter pagerAdapter;
    private int lastPage = -1;
    private int initialPage;
    private PhoneBrowserUi tabNavigator;
    private View rootView;

    public NewSearchScreen(Context context, BrowserController controller, PhoneBrowserUi tabNavigator, int initialPage) {
        super(context);
        this.context = context;
        this.controller = controller;
        this.tabNavigator = tabNavigator;
        this.initialPage = initialPage;
        setup(initialPage);
    }

    /**
     * Needs context to be a BrowserActivity, whose support FragmentManager hosts the page
     * fragments.
     */
    private void setup(final int initialPage) {
        setBackgroundColor(Color.parseColor("#EEEEEE"));
        LayoutInflater.from(context).inflate(R.layout.view_search, this);

        rootView = this.findViewById(R.id.root_view);
        tabStrip = this.findViewById(R.id.search_tab_strip);
        viewPager = this.findViewById(R.id.search_tab_pager);

        tabStrip.setShouldExpand(true);
        if (BrowserApplication.nightMode) {
            tabStrip.setTextColor(Color.parseColor("#999999"));
        } else {
            tabStrip.setTextColorResource(R.color.navigation_color);
        }
        tabStrip.setTextSize(BrowserUtils.spToPx(16));
        tabStrip.setIndicatorColorResource(R.color.search_indicator_color);
        tabStrip.setIndicatorHeight(BrowserUtils.dpToPx(3));//指示器高度
        tabStrip.setIndicatorInteval(BrowserUtils.dpToPx(5));//指示器下间隔
        tabStrip.setUnderlineHeight(BrowserUtils.dpToPx(1));//底部游标高度
        tabStrip.setUnderlineColorResource(R.color.separator_color);


        // 4dp is converted with the display density and truncated to int: density 2.0 gives 8px,
        // and 1.5 gives 6px.
        int pageMargin = (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 4,
                getResources().getDisplayMetrics());
        viewPager.setPageMargin(pageMargin);

        pagerAdapter = new SearchFragmentPagerAdapter(((BrowserActivity) context).getSupportFragmentManager(), context);
        pagerAdapter.setOnKeywordListener(new SearchFragmentPagerAdapter.OnKeywordListener() {
            @Override
            public void onKeywordSelected(String keyword) {
                // The search screen is dismissed first; then the keyword is loaded, with null as
                // the first argument.
                tabNavigator.dismissSearchScreen();
                controller.loadUrlPlain(null, keyword);
            }
        });
        viewPager.setAdapter(pagerAdapter);
        tabStrip.setViewPager(viewPager);

        tabStrip.setOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
                // Runs on every scroll callback, which fires repeatedly during a swipe, so the
                // current page is rebuilt many times for each page change.
                pagerAdapter.rebuildCurrentPage();//重建当前的搜索页
            }

            @Override
            public void onPageSelected(int position) {
            }

            @Override
            public void onPageScrollStateChanged(int state) {

            }
        });

        // Applied after the adapter is set; ViewPager clamps an index past the last page to the
        // last page.
        viewPager.setCurrentItem(initialPage);
    }

    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);
    }

    public void setVpSelectItem(int position) {
        viewPager.setCurrentItem(position);
    }

    public void refreshPages() {
        pagerAdapter.rebuildCurrentPage();
    }

    /**
     * The background comes from the resource in tv. The text colour repeats the night-mode rule
     * from setup, so a theme switch matches a freshly built screen.
     */
    public void applyTheme(TypedValue tv) {
        tabStrip.setBackgroundResource(tv.resourceId);
        if (BrowserApplication.nightMode) {
            tabStrip.setTextColor(Color.parseColor("#999999"));
        } else {
            tabStrip.setTextColorResource(R.color.navigation_color);
        }
        pagerAdapter.updateTheme();
    }

    public void release() {
        if (pagerAdapter != null) {
            pagerAdapter.release();
        }
    }

}
