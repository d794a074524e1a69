/*
 * Shows the home page of one browser tab: a HomeListviewHeader with shortcuts, weather and a
 * search entry. The header sits in a header-scroll layout when location permission is granted and
 * news is enabled, and in a nested scroll layout otherwise. newInstance builds each fragment and
 * also stores the UiController in a static field that every instance uses. Once the view exists,
 * the shortcut list is retried once a second while it is empty, and EventBus string commands can
 * switch layouts or refresh the shortcuts. Becoming visible attaches this tab, stops the current
 * web page from loading and picks the header mode from the default search URL.
 */
package com.cy.browser.fragment;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ObjectAnimator;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.pm.PackageManager;
import android.content.res.Resources;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.ScrollView;

import androidx.annotation.Nullable;
import androidx.cardview.widget.CardView;
import androidx.core.widget.NestedScrollView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.BrowserHelper;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.UiController;
import com.cy.browser.entity.Weather;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.HomeListviewHeader;
import com.cy.browser.view.headerScrollView.HeaderScrollView;
import com.cy.browser.view.headerScrollView.ScrollHelper;
import com.tormetra.publiccode.viewutils.ScrollUtils;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class HomeFragment extends StatisticFragment implements View.OnClickListener,
        ScrollHelper.HeaderViewProvider, HeaderScrollView.OnHeaderScrollListener {

    /**
     * Id of the news channel shown on the home page (channel "0").
     */
    public static final String HOME_CHANNEL_ID = "0";

    /**
     * The tab this page belongs to; only newInstance sets it, and it is handed to attachTab each
     * time the fragment is shown.
     */
    private Tab currentTab;
    private View backgroundView;
    /**
     * Every initViews call creates a new header, which is then moved between scroll containers;
     * most methods below use it without a null check, so they need onViewCreated to have run.
     */
    HomeListviewHeader listHeader;
    View rootView;
    /**
     * Set in onAttach when the activity implements TabActionListener and left null otherwise; it
     * is passed on to the header.
     */
    private TabActionListener listener;
    FrameLayout newsFrame;
    String versionName = "";
    String channelId = "";
    private boolean shouldShowNews;
    private RelativeLayout searchLayout;
    LinearLayout topLayout;
    private static UiController sController;
    private NestedScrollView nestedScrollView;
    private HeaderScrollView listScrollView;
    private HeaderScrollView headerScrollView;
    private ScrollView scrollContainer;
    private CardView homeButtonCard;
    private CardView searchCard;

    @Override
    public void setUserVisibleHint(boolean isVisibleToUser) {
        super.setUserVisibleHint(isVisibleToUser);
    }

    /**
     * The controller is stored in a static field shared by every HomeFragment (the most recent
     * call wins); the tab is this fragment's own.
     */
    public static HomeFragment newInstance(UiController controller, Tab tab) {
        sController = controller;
        HomeFragment fragment = new HomeFragment();
        fragment.currentTab = tab;
        return fragment;
    }

    private int retryCount = 0;
    // 列表为空时每秒重新请求，最多 10 次
    @SuppressLint("HandlerLeak")
    private Handler retryHandler = new Handler(){
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            if (msg.what == 1110){
                // retryCount is only ever incremented, so at most 10 retries happen in this
                // fragment's life even when several chains of 1110 messages run; a chain ends as
                // soon as the list is not empty.
                if (listHeader.getShortcuts().size() == 0 && retryCount < 10){
                    listHeader.showShortcutPage(0, 2);
                    // The next check is scheduled before the reload, so the loop continues one
                    // second later whatever reloadShortcuts does.
                    retryHandler.sendEmptyMessageDelayed(1110, 1000);
                    listHeader.reloadShortcuts();
                    retryCount ++;
                }
            }
        }
    };

    /**
     * True only after showHeaderLayout; isHeaderScrolledToTop and scrollToTop use it to tell which
     * layout is on screen.
     */
    boolean headerActive = false;
    private void showHeaderLayout(){
        headerActive = true;
        // The header layout's views are looked up here, not in initViews, so searchLayout,
        // scrollContainer and the two cards stay null until this layout has been shown once.
        scrollContainer = rootView.findViewById(R.id.scroll_container);
        searchLayout = rootView.findViewById(R.id.search_layout);
        searchCard = rootView.findViewById(R.id.search_card);
        homeButtonCard = rootView.findViewById(R.id.home_button_card);
        newsFrame = rootView.findViewById(R.id.news_frame);
        searchLayout.setVisibility(View.GONE);
        nestedScrollView.setVisibility(View.GONE);
        listScrollView.setVisibility(View.GONE);
        headerScrollView.setVisibility(View.VISIBLE);
        headerScrollView.setOnScrollListener(this);
        searchCard.setOnClickListener(this);
        homeButtonCard.setOnClickListener(this);
        // The header is moved in only while the container is empty. It is first detached from its
        // current parent, because a view can have only one parent and addView would otherwise
        // throw.
        if (scrollContainer.getChildCount() == 0){
            if (listHeader.getParent() instanceof ViewGroup){
                ((ViewGroup) listHeader.getParent()).removeView(listHeader);
            }
            scrollContainer.addView(listHeader);
        }
        retryHandler.sendEmptyMessage(1110);
    }

    private void showNestedLayout(){
        nestedScrollView.setVisibility(View.VISIBLE);
        listScrollView.setVisibility(View.GONE);
        headerScrollView.setVisibility(View.GONE);
        // The header goes straight into nestedScrollView here, and showHeaderLayout later detaches
        // it from this parent before moving it.
        nestedScrollView.addView(listHeader);
    }

    private void initViews() {
        topLayout = rootView.findViewById(R.id.top_layout);
        nestedScrollView = rootView.findViewById(R.id.nested_scrollview);
        listScrollView = rootView.findViewById(R.id.list_header_scrollview);
        headerScrollView = rootView.findViewById(R.id.header_scrollview);
        // rootView and shouldShowNews must already be set, and onViewCreated sets both before
        // calling this.
        boolean isLocationGranted = AppConfig.checkPermission(activity);
        listHeader = new HomeListviewHeader(activity, listener, sController, this);
        headerActive = false;
        if (isLocationGranted && shouldShowNews){
            showHeaderLayout();
        }else {
            showNestedLayout();
        }
    }

    /**
     * Because the subscription is sticky, it also receives the last String posted before onStart
     * registered it.
     */
    @Subscribe(threadMode = ThreadMode.MAIN, sticky = true)
    public void changeUpLoadViewState(String command) {
        if (command != null){
            if (command.equals("show_new")){
                // show_new switches to the header layout only on the first run (a run number of 1
                // or less), and only when permission and the news setting allow it.
                if (AppPreferences.getInstance().getRunNumber() <= 1 && AppConfig.checkPermission(activity) && shouldShowNews){
                    showHeaderLayout();
                    retryHandler.sendEmptyMessage(1110);
                }
            }else if (command.equals("refreshLable")){
                requestRefresh();
                listHeader.reloadShortcutsAt(0, 1);
            }
        }
    }

    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        // refreshHomePending is an application-wide flag, and it is cleared after one refresh of
        // all home fragments, so that refresh happens once.
        if (BrowserApplication.refreshHomePending) {
            sController.refreshHomeFragments();
            BrowserApplication.refreshHomePending = false;
        }
        // Weather the controller already holds is shown at once, without waiting for updateHeader.
        Weather entity = sController.getWeatherInfo();
        if (entity != null){
            listHeader.showWeather(entity);
        }
    }

    @Override
    public void onAttach(Activity act) {
        super.onAttach(act);
        try {
            listener = (TabActionListener) act;
        } catch (ClassCastException e) {
        }

    }

    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        return inflater.inflate(R.layout.fragment_home, container, false);
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        // Pending retry messages are dropped so the handler does not touch the header after the
        // fragment is destroyed.
        retryHandler.removeMessages(1110);
        if (EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().unregister(this);
        }
    }

    @Override
    public void onHiddenChanged(boolean b) {
        super.onHiddenChanged(b);
        // This runs only when the fragment becomes visible (b is false), and any null along the
        // controller, tab and web view chain is caught so the steps after it still run.
        if (!b) {
            try {
                BrowserApplication.homeShown = true;
                sController.getTabController().getCurrentTab().getWebView().stopLoading();
            } catch (Exception e) {
                e.printStackTrace();
            }
            sController.attachTab(currentTab);
            notifyHeaderChanged(-1);
            // The same one-time refresh as in onActivityCreated, with a reader-state refresh
            // first, for a flag that is still pending when the page is shown.
            if (BrowserApplication.refreshHomePending) {
                BrowserHelper.refreshReaderState(activity);
                sController.refreshHomeFragments();
                BrowserApplication.refreshHomePending = false;
            }
            // 搜索引擎为百度时为 1，否则为 2
            String name = AppPreferences.getInstance().getDefaultSearchUrl(activity);
            if (name.contains("baidu.com")){
                setHeaderMode(1);
            }else {
                setHeaderMode(2);
            }
        }
    }

    @Override
    public void onPause() {
        super.onPause();
    }

    @Override
    public void onResume() {
        super.onResume();
        // The same header-mode choice as in onHiddenChanged, so coming back to the activity also
        // picks up a changed search engine.
        String name = AppPreferences.getInstance().getDefaultSearchUrl(activity);
        if (name.contains("baidu.com")){
            setHeaderMode(1);
        }else {
            setHeaderMode(2);
        }
    }

    @Override
    public void onStart() {
        super.onStart();

        // The guard is needed because EventBus rejects registering the same subscriber twice, and
        // onStart can run many times.
        if (!EventBus.getDefault().isRegistered(this)){
            EventBus.getDefault().register(this);
        }
    }

    @Override
    public void onClick(View view) {
        int id = view.getId();
        if (id == R.id.search_card) {
            sController.openSearch();
            BrowserUtils.showMessage("home_titel_clicksearch");
        } else if (id == R.id.home_button_card) {
            // The home button card scrolls the page back to the top, and both clicks also pass a
            // message key to showMessage.
            scrollToTop();
            BrowserUtils.showMessage("home_title_clickhomebt1");
        }
    }


    @Override
    public void onViewCreated(View view, @Nullable Bundle savedInstanceState) {
        super.onViewCreated(view, savedInstanceState);
        this.rootView = view;
        // The news setting is read before initViews, which uses it to choose the layout.
        shouldShowNews = ConfigPreferences.isShowNewsSetting(activity);
        try {
            // A NameNotFoundException is caught, and channelId and versionName then keep their
            // initial empty strings.
            channelId = activity.getPackageManager().getApplicationInfo(activity.getPackageName(), PackageManager.GET_META_DATA)
                    .metaData.getString("UMENG_CHANNEL");
            versionName = activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            e.printStackTrace();
        }
        initViews();
        // This starts a retry chain after one second; showHeaderLayout may already have started
        // another, and both share retryCount.
        if (listHeader.getShortcuts().size() == 0){
            retryHandler.sendEmptyMessageDelayed(1110, 1000);
        }
    }

    /**
     *  刷新功能封面布局
     */
    public void refreshList() {
        listHeader.showShortcutPage(0, 1);
    }

    /**
     *  功能界面是否在头部
     */
    public boolean isHeaderScrolledToTop(){
        // Returns false whenever the nested layout is in use, since only the header layout tracks
        // a scrolled header.
        if (!headerActive || headerScrollView == null){
            return false;
        }
        return headerScrollView.isHeaderScrolled();
    }


    @Override
    public View getHeaderView() {
        return null;
    }

    public void updateHeader(Weather entity){
        listHeader.showWeather(entity);
    }

    public void clearHeader(){
        listHeader.checkSettingsChanged();
    }

    /**
     * 显示或隐藏 红点
     * 可以请求封面数据
     */
    public void notifyHeaderChanged(int unreadMsgCount) {
        // The count goes to reloadShortcutsAt as its first argument, with 1 as the second;
        // onHiddenChanged passes -1.
        listHeader.reloadShortcutsAt(unreadMsgCount,1);
    }

    public void cancelHeaderTasks() {
        try {
            // Any exception from cancelling is printed and swallowed, so callers never see it.
            listHeader.cancelTasks();
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    public void requestRefresh(){
        listHeader.needReload = true;
    }

    public void applyTheme() {
        try {
            TypedValue textPrimaryColor = new TypedValue();
            TypedValue textDividerColor = new TypedValue();
            TypedValue bgTileColor = new TypedValue();
            TypedValue cardViewColor = new TypedValue();
            TypedValue dividerColor = new TypedValue();
            TypedValue selector_type3_bg = new TypedValue();
            TypedValue selectableItemBgColorCurrent = new TypedValue();
            TypedValue selectableItemBgColor = new TypedValue();
            TypedValue bgtitlecolor = new TypedValue();
            TypedValue textcolorcommon = new TypedValue();
            TypedValue bubbleview = new TypedValue();

            // Attributes are resolved against the activity's current theme, but only bgTileColor
            // and selector_type3_bg are applied here. The header styles itself through
            // applyThemeAttributes, and any exception is printed and skipped.
            Resources.Theme theme = activity.getTheme();

            theme.resolveAttribute(R.attr.textPrimaryColor, textPrimaryColor, true);
            theme.resolveAttribute(R.attr.textDividerColor, textDividerColor, true);
            theme.resolveAttribute(R.attr.bgTileColor, bgTileColor, true);
            theme.resolveAttribute(R.attr.cardViewColor, cardViewColor, true);
            theme.resolveAttribute(R.attr.dividerColor, dividerColor, true);
            theme.resolveAttribute(R.attr.selector_type3_bg, selector_type3_bg, true);
            theme.resolveAttribute(R.attr.selectableItemBgColorCurrent, selectableItemBgColor, true);
            theme.resolveAttribute(R.attr.selectableItemBgColor, selectableItemBgColorCurrent, true);
            theme.resolveAttribute(R.attr.bgtitlecolor, bgtitlecolor, true);
            theme.resolveAttribute(R.attr.textcolorcommon, textcolorcommon, true);
            theme.resolveAttribute(R.attr.bubbleview, bubbleview, true);

            topLayout.setBackgroundResource(bgTileColor.resourceId);

            Weather entity = sController.getWeatherInfo();
            if (entity != null){
                listHeader.showWeather(entity);
            }
            listHeader.applyThemeAttributes();
            backgroundView.setBackgroundResource(selector_type3_bg.resourceId);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void onHeaderScroll(int scrollX, int scrollY) {
        // When the header has scrolled out, the search bar slides in from 60 dp above over 100 ms.
        // This happens once each time it appears, since it must be hidden first, and
        // canAnimateSearch blocks it while scrollToTop animates.
        if (headerScrollView.isHeaderScrolled()){
            if (canAnimateSearch && searchLayout.getVisibility() != View.VISIBLE){
                searchLayout.setVisibility(View.VISIBLE);
                ObjectAnimator translationY = ObjectAnimator.ofFloat(searchLayout, "translationY", -BrowserUtils.dpToPx(60), 0);
                translationY.setDuration(100);
                translationY.start();
            }
        }else {
            searchLayout.setVisibility(View.GONE);
        }
    }


    /**
     * False only while the scrollToTop animation runs, set by that animation's start and end
     * listeners.
     */
    private boolean canAnimateSearch = true;
    public void setHeaderMode(int mode){
        // onResume and onHiddenChanged pass mode 1 for a baidu.com default search URL and 2 for
        // any other.
        listHeader.setWeatherIcon(mode);
    }


    public void scrollToTop(){
        try {
            if (nestedScrollView != null) {
                if (ScrollUtils.isScrolled(nestedScrollView)) {
                    nestedScrollView.smoothScrollTo(0, 0);
                }
            }
            if (headerScrollView != null && headerActive){
                // A scrolled header is animated back, and otherwise a plain scrollTo(0, 0) is
                // enough.
                if (headerScrollView.isHeaderScrolled()){
                    searchLayout.setVisibility(View.GONE);
                    // Only the animated fraction is read, so the int values 0 and 1 just drive a
                    // 200 ms timer.
                    ValueAnimator marginAnimator = ValueAnimator.ofInt(0, 1).setDuration(200);
                    marginAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                        @Override
                        public void onAnimationUpdate(ValueAnimator animation) {
                            float ratio = animation.getAnimatedFraction();
                            int scrollViewHeight = scrollContainer.getMeasuredHeight();
                            // The target falls from the container's measured height to 0: with a
                            // height of 800, a fraction of 0.25 scrolls to 600 and a fraction of
                            // 1.0 scrolls to 0.
                            int scrollTo = (int) (scrollViewHeight * (1-ratio));
                            headerScrollView.scrollTo(0, scrollTo);
                        }
                    });
                    marginAnimator.addListener(new AnimatorListenerAdapter() {
                        @Override
                        public void onAnimationEnd(Animator animation) {
                            super.onAnimationEnd(animation);
                            canAnimateSearch = true;
                            BrowserUtils.showMessage("home_title_clickhomebt2");
                        }

                        @Override
                        public void onAnimationStart(Animator animation) {
                            super.onAnimationStart(animation);
                            canAnimateSearch = false;
                        }
                    });
                    marginAnimator.start();
                }else {
                    headerScrollView.scrollTo(0, 0);
                }
            }
            if (listScrollView != null && !headerActive){
                listScrollView.scrollTo(0, 0);
            }
        }catch (Exception e){
            e.printStackTrace();
        }

    }




    /**
     * The hosting activity implements this and onAttach picks it up; each action carries an int
     * code and a text.
     */
    public interface TabActionListener {
        void onTabAction(int action, String text);
    }

}
