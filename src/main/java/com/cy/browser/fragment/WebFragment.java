/*
 * Runs the in-browser novel reader around a page view and page manager taken from the current Tab.
 * It drives the top and bottom menus, the settings panel, the catalogue drawer, the promotional
 * banner, timed auto page turning and read-aloud playback. openFiction stores a FictionBean and
 * posts MSG_OPEN_FICTION to uiHandler, which loads it into the page manager; openReader creates
 * that manager and shows the reader, and closeReader or exitReader take it down again. The chapter
 * catalogue comes from an off-screen MyWebView: injected JavaScript returns JSON through
 * JsBridge.setMenuInfo, and uiHandler parses it under MSG_CHAPTER_LIST, using menuInfoState to
 * tell a real result from a timeout. Several pieces of state are shared with other code: the
 * static controller, TranscodeFlags.readerMode, the ReadConfig singleton, and novelTextInfos,
 * which is indexed by ConfigPreferences.getCurrentPosition.
 */
package com.cy.browser.fragment;

import android.app.Activity;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.webkit.JavascriptInterface;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.annotation.NonNull;
import androidx.annotation.Nullable;
import androidx.drawerlayout.widget.DrawerLayout;
import androidx.preference.PreferenceManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.viewpager.widget.ViewPager;

import com.cy.browser.BookmarkHistoryActivity;
import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.BrowserHelper;
import com.cy.browser.FeedBackActivity;
import com.cy.browser.adapter.ReadSpeedAdapter;
import com.cy.browser.core.controller.ReaderController;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.entity.ReadSpeedBean;
import com.cy.browser.event.BundleEvent;
import com.cy.browser.read.ReadConfig;
import com.cy.browser.read.helper.ReadAloudInit;
import com.cy.browser.read.helper.UrlUtils;
import com.cy.browser.utils.WeChatAuthHelper;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.MenuAnimator;
import com.cy.browser.view.RelativeNovelView;
import com.cy.browser.yuedu.page.PageView;
import com.alreren.browser.page.animation.PageAnimation;
import com.cy.browser.yuedu.page.PageManager;
import com.cy.browser.yuedu.service.ReadAloudService;
import com.google.gson.Gson;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.adapter.CatalogueAdapter;
import com.tormetra.publiccode.bean.NovelTextInfo;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.tormetra.publiccode.bean.chapter.ChapterListEntity;
import com.tormetra.publiccode.entity.UrlEntity;
import com.tormetra.publiccode.interfaces.EndlessRecyclerOnScrollListener;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.noveltranscode.adapter.BannerPagerAdapter;
import com.tormetra.publiccode.noveltranscode.DateUtils;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.noveltranscode.db.NovelTranscodeManager;
import com.tormetra.publiccode.noveltranscode.db.TranscodeDao;
import com.tormetra.publiccode.noveltranscode.ViewPagerScroller;
import com.tormetra.publiccode.utils.MediaServiceHelper;
import com.cy.browser.config.AppPreferences;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.LoadingToast;
import com.tormetra.publiccode.util.ViewUtils;
import com.tormetra.publiccode.view.MyWebView;
import com.tormetra.publiccode.view.RefreshHeader;
import com.tormetra.publiccode.view.ChapterSelectDialog;
import com.tormetra.publiccode.view.ReaderDialogs;
import com.tormetra.publiccode.view.FictionExitDialog;
import com.tormetra.publiccode.view.AutoReadDialog;
import com.tormetra.publiccode.view.SettingDialog;
import com.tormetra.publiccode.web.page.open.WebPageOpener;
import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.listener.OnRefreshListener;

import java.net.URLEncoder;
import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Timer;
import java.util.TimerTask;

import org.adblockplus.libadblockplus.R;
import org.greenrobot.eventbus.EventBus;
import org.greenrobot.eventbus.Subscribe;
import org.greenrobot.eventbus.ThreadMode;

public class WebFragment extends StatisticFragment implements View.OnClickListener, PageManager.Listener, PageView.Listener, MenuAnimator.Listener {
    /**
     * The controller is static and set only by newInstance, so every instance shares the last
     * controller passed in; any method that uses it fails until newInstance has run.
     */
    private static ReaderController controller;
    private LinearLayout bannerLayout;
    private RelativeLayout bottomMenuLayout;
    private TextView bookmarkLabel;
    private LinearLayout bookmarkLayout;
    private LinearLayout catalogueFairLayout;
    private RelativeLayout catalogueLayout;
    private TextView nightModeLabel;
    private ImageView nightModeIcon;
    private ImageView chapterSortIcon;
    private TextView chapterLabel;
    private TextView chapterSortLabel;
    private LinearLayout chapterSortLayout;
    private TextView chapterNavLabel;
    private TextView backWebLabel;
    private LinearLayout catalogueLoadingLayout;
    private ImageView loadingChapterIcon;
    private TextView loadingNavLabel;
    private TextView colorButton1;
    private TextView colorButton2;
    private TextView colorButton3;
    private TextView colorButton4;
    private TextView colorButton5;
    private View themeButton1;
    private View themeButton2;
    private View themeButton3;
    private View dayNightBgView;
    private TextView autoReadButton;
    private TextView fontSizeLabel;
    private TextView progressLabel;
    private TextView urlLabel;
    private TextView autoPageButton;
    private ImageView mediaPlayButton;
    private ImageView mediaPlayIcon;
    private ImageView speedIcon1,speedIcon2,speedIcon3,speedIcon4;
    private LinearLayout topMenuLayout;
    private TextView catalogueEmptyText;
    private TextView catalogueFairText;
    private ImageView loadingIcon;


    /**
     * Catalogue sort direction. When it is false the list is shown reversed, pull-to-refresh is
     * enabled to prepend earlier pages, and load-more results are not appended.
     */
    private boolean ascendingOrder = true;
    private AutoReadDialog autoReadDialog = null;
    /**
     * Stays true for the whole auto-reading session, even while the timer is cancelled for a
     * pause, so onResume and the dialog's onCancel can restart the timer; only the dialog's
     * dismiss, the catalogue button and closeReader clear it.
     */
    private boolean autoReading = false;
    private MyWebView webView;
    private PageManager pageManager;
    private SharedPreferences prefs;
    private CatalogueAdapter catalogueAdapter;
    private DrawerLayout drawerLayout;
    private RecyclerView chapterRecycler;
    private RecyclerView readSpeedRecycler;
    private ReadSpeedAdapter readSpeedAdapter;

    private PageView pageView;
    private RelativeLayout readerLayout;
    private RelativeLayout mediaLayout;
    private Tab tab;
    private View navLine;
    /**
     * Set by toggleMenu to whether the menus were asked to show, and cleared by the auto-read
     * dialog's dismiss.
     */
    public boolean menuVisible = false;
    /**
     * When true, showToastHint shows the retry hint instead of the loading hint.
     * onAutoPageState(2) sets it; the hint, a catalogue chapter click and closeReader clear it.
     */
    public boolean retryPending = false;
    /**
     * Set by onAutoPageState(1) and cleared when MSG_OPEN_FICTION reloads pages. While it is set,
     * showToastHint reports that there is no next chapter, and this check takes priority over the
     * retry hint.
     */
    private boolean hasNextChapterPending = false;

    /**
     * showFictionDialog's toggleMenu path reports these three flags to analytics and resets them
     * when the menu is hidden; toggleMenu is the only place in this class that reads them.
     */
    boolean dayNightChanged = false;
    boolean fontSizeChanged = false;
    boolean fontRowSpacingChanged = false;
    private ClickCallback clickCallback;

    private TranscodeDao bookmarkDao;
    /**
     * Entries come from the option elements of the last parsed catalogue page. The chapter-nav
     * label is visible only when this list is non-empty.
     */
    private List<ChapterEntity> selectList = new ArrayList<>();
    /**
     * Next catalogue page link from the last parse. An empty value makes load-more show the
     * finished footer instead of loading.
     */
    private String nextPageUrl;
    private LinearLayout sizeUpLayout,sizeMidLayout,sizeDownLayout;
    /**
     * Marks that the pending catalogue result answers a load-more, so MSG_CHAPTER_LIST appends it
     * instead of replacing the list.
     */
    private boolean appendingChapters = false;
    /**
     * Drawable ids shown by the banner pager. It is cleared when the banner hides and filled again
     * by loadBannerImages.
     */
    private List<Integer> bannerImages = new ArrayList<>();
    private RelativeNovelView novelView;
    private boolean bannerVisible = false;
    /**
     * bannerPosition is the page last selected in the banner pager; bannerIndex is the page the
     * auto-scroll last moved to and is capped at 8 in the MSG_BANNER_SCROLL case.
     */
    private int bannerPosition, bannerIndex;
    private ViewPager bannerPager;
    private BannerPagerAdapter bannerAdapter;
    private SettingDialog settingDialog;
    private RelativeLayout settingLayout;

    /**
     * Milliseconds between auto-read ticks. The default 500 matches speed index 2 in
     * onSpeedChanged. A new value reaches the Timer period only when startAutoReadTimer runs
     * again, but every tick also passes it to autoTurn.
     */
    private int autoReadInterval = 500;
    private FrameLayout flipperContainer;
    private ViewFlipper flipper;
    /**
     * One-shot gate shared by saveReadProgress, jumpToChapter and postPageAction. openReader,
     * onAutoPageState and MSG_OPEN_FICTION set it, and the first gated call to run clears it.
     */
    private boolean progressSavePending;
    /**
     * Backing list handed to CatalogueAdapter when the adapter is created.
     */
    private List<ChapterEntity> chapterList = new ArrayList<>();

    private LinearLayout loadingLayout;
    private RelativeLayout mediaControlLayout;

    private FictionExitDialog fictionDialog;
    private FictionBean fictionBean;
    /**
     * One entry per browser tab position, kept aligned with ConfigPreferences.getCurrentPosition.
     * Each entry holds whether the reader is shown and the chapter and page saved by the tabs
     * button, so MSG_RESTORE_PAGE can return to the same place.
     */
    private ArrayList<NovelTextInfo> novelTextInfos = new ArrayList<>();
    private SmartRefreshLayout refreshLayout;
    /**
     * Whether the current book's catalogue key is stored in the bookmark table. It selects the
     * bookmark button's behaviour and the exit dialog text.
     */
    private boolean bookmarked;

    /**
     * Message codes dispatched by uiHandler's switch. Each value must stay distinct, because
     * removeMessages and the switch match on the code alone.
     */
    private final int MSG_OPEN_FICTION = 0;
    private final int MSG_MEDIA_HIDE = 1;
    private final int MSG_RESTORE_PAGE_UNUSED = 2;
    private final int MSG_BANNER_SCROLL = 4;
    private final int MSG_BANNER_VISIBLE = 5;
    private final int MSG_RESTORE_PAGE = 8;
    private final int MSG_CHAPTER_LIST = 6;
    private final int MSG_AUTO_TICK = 7;
    /**
     * Delay before the banner advances after a page is selected. onPageSelected and
     * MSG_BANNER_SCROLL together form a self-repeating loop.
     */
    private final int pagerDelayMs = 5000;
    // 0: 等待目录结果, 1: 已收到目录结果, 2: 超时
    private int menuInfoState = 0;
    /**
     * Stores the controller statically before creating the fragment, so it must be called before
     * the fragment's lifecycle or click handlers run. A later call switches every existing
     * instance to the new controller.
     */
    public static WebFragment newInstance(ReaderController readerController) {
        controller = readerController;
        return new WebFragment();
    }

    /**
     * Mode values 0 to 4 highlight bt_color_button1 to bt_color_button5; for example, mode 3
     * highlights button 4 and is the only mode that shows the auto-read button. Any other value is
     * still saved, but the button backgrounds stay as they were.
     */
    private void setPageAnimation(int i) {
        PageAnimation.Mode.getAllPageMode();
        ReadConfig.getInstance().setPageMode(i);
        if (i != 0) {
            if (i != 1) {
                if (i != 2) {
                    if (i != 3) {
                        if (i == 4) {
                            colorButton1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                            colorButton2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                            colorButton3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                            colorButton4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                            colorButton5.setBackgroundResource(R.drawable.round_blue_bg);
                            ViewUtils.setVisibility(autoReadButton, View.INVISIBLE);
                        }
                    } else {
                        colorButton1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                        colorButton2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                        colorButton3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                        colorButton4.setBackgroundResource(R.drawable.round_blue_bg);
                        colorButton5.setBackgroundResource(R.drawable.novel_oval_gray_background);
                        ViewUtils.setVisibility(autoReadButton, View.VISIBLE);
                    }
                } else {
                    colorButton1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                    colorButton2.setBackgroundResource(R.drawable.novel_oval_gray_background);
                    colorButton3.setBackgroundResource(R.drawable.round_blue_bg);
                    colorButton4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                    colorButton5.setBackgroundResource(R.drawable.novel_oval_gray_background);
                    ViewUtils.setVisibility(autoReadButton, View.INVISIBLE);
                }
            } else {
                colorButton1.setBackgroundResource(R.drawable.novel_oval_gray_background);
                colorButton2.setBackgroundResource(R.drawable.round_blue_bg);
                colorButton3.setBackgroundResource(R.drawable.novel_oval_gray_background);
                colorButton4.setBackgroundResource(R.drawable.novel_oval_gray_background);
                colorButton5.setBackgroundResource(R.drawable.novel_oval_gray_background);
                ViewUtils.setVisibility(autoReadButton, View.INVISIBLE);

            }
        } else {
            colorButton1.setBackgroundResource(R.drawable.round_blue_bg);
            colorButton2.setBackgroundResource(R.drawable.novel_oval_gray_background);
            colorButton3.setBackgroundResource(R.drawable.novel_oval_gray_background);
            colorButton4.setBackgroundResource(R.drawable.novel_oval_gray_background);
            colorButton5.setBackgroundResource(R.drawable.novel_oval_gray_background);
            ViewUtils.setVisibility(autoReadButton, View.INVISIBLE);
        }
        // Before openReader has created a page manager, only the config is updated; openReader
        // later calls this method again with the stored mode, which applies it.
        if (pageManager != null) {
            pageManager.setPageMode(PageAnimation.Mode.getPageMode(ReadConfig.getInstance().getPageMode()));
        }
    }

    /**
     * Saves the size, updates the label and repaginates the current text if a page manager exists.
     */
    private void setFontSize(int fontSize) {
        ReadConfig.getInstance().setFontSize(fontSize);
        fontSizeLabel2(fontSize);
        if (pageManager != null) {
            pageManager.refreshPage();
        }
    }

    /**
     * Allows sizes 14 to 40, checking only the bound in the direction of the change. For example,
     * 38 + 2 = 40 is applied, 40 + 2 = 42 shows the out-of-range toast, and 14 - 2 = 12 is
     * refused. A delta of 0 goes through the lower-bound branch.
     */
    private void adjustFontSize(int delta) {
        int currentSize = ReadConfig.getInstance().getFontSize();
        currentSize += delta;
        if (delta > 0) {
            int maxSize = 40;
            if (currentSize > maxSize) {
                Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                return;
            }
        } else {
            int minSize = 14;
            if (currentSize < minSize) {
                Toast.makeText(context, "超出调整范围了", Toast.LENGTH_SHORT).show();
                return;
            }
        }
        setFontSize(currentSize);
    }
    private void addBookmark() {
        String currentPageTitle;
        String currentPageUrl;
        try {
            currentPageUrl = controller.getCurrentTab().getUrl();
            currentPageTitle = controller.getCurrentTab().getTitle();
            // The bookmark key is the catalogue URL, or the current URL cut at its last slash, so
            // every chapter of one book maps to a single bookmark.
            String urlKey = resolveCatalogUrl(currentPageUrl);
            String message = currentPageUrl + "_" + currentPageTitle + "_" + urlKey;

            UrlEntity url = new UrlEntity();
            url.setUrlKey(urlKey);
            url.setUrl(currentPageUrl);
            url.setTitle(currentPageTitle);
            // bookmarked becomes true only if this insert does not throw. A null bookmarkDao, left
            // when the database was unavailable, lands in the catch and leaves the flag unchanged.
            bookmarkDao.insertUrlEntity(url);
            bookmarked = true;
        } catch (Exception e) {
            e.printStackTrace();
            AnalyticsHelper.reportException(context,e);
        }
    }

    /**
     * Theme values 1 to 4 show the matching tick icon on the theme buttons, and any other value
     * hides all four. It then saves the config and repaints the page, the loading overlay and the
     * status bar with the theme's colours. An exception, such as pageView still being null before
     * openReader, is caught after the config has been saved.
     */
    private void setReadTheme(int i) {
        try {
            ReadConfig.getInstance().setThemeMode(i);
            if (i == 1) {
                speedIcon1.setVisibility(View.VISIBLE);
                speedIcon2.setVisibility(View.GONE);
                speedIcon3.setVisibility(View.GONE);
                speedIcon4.setVisibility(View.GONE);
            } else if (i == 2) {
                speedIcon1.setVisibility(View.GONE);
                speedIcon2.setVisibility(View.VISIBLE);
                speedIcon3.setVisibility(View.GONE);
                speedIcon4.setVisibility(View.GONE);
            } else if (i == 3) {
                speedIcon1.setVisibility(View.GONE);
                speedIcon2.setVisibility(View.GONE);
                speedIcon3.setVisibility(View.VISIBLE);
                speedIcon4.setVisibility(View.GONE);
            }else if(i == 4){
                speedIcon1.setVisibility(View.GONE);
                speedIcon2.setVisibility(View.GONE);
                speedIcon3.setVisibility(View.GONE);
                speedIcon4.setVisibility(View.VISIBLE);
            }else {
                speedIcon1.setVisibility(View.GONE);
                speedIcon2.setVisibility(View.GONE);
                speedIcon3.setVisibility(View.GONE);
                speedIcon4.setVisibility(View.GONE);
            }
            // Saving happens before the views are repainted, so the chosen theme persists even if
            // the repaint below throws.
            ReadConfig.getInstance().saveConfig();
           pageView.setBackground(ReadConfig.getInstance().getBackgroundDrawable(getActivity()));
           loadingLayout.setBackground(ReadConfig.getInstance().getBackgroundDrawable(getActivity()));
           BrowserUtils.setStatusBarMode((Activity) context, ReadConfig.getInstance().getStatusBarColor());
            if (pageManager != null) {
                pageManager.refreshTheme();
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Showing the dialog is how auto-reading pauses, and cancelling it resumes; the listener built
     * in setupListeners stops and starts the timer in response.
     */
    private void toggleAutoReadDialog() {
        if (autoReadDialog.isShowing()) {
            autoReadDialog.cancel();
        } else {
            autoReadDialog.show();
        }
    }

    private void fontSizeLabel2(int size) {
        fontSizeLabel.setText("" + size);
    }



    /**
     * Called from onViewCreated after prefs and flipperContainer are set. It binds the drawer,
     * catalogue and menu views, creates the off-screen catalogue WebView, and then calls
     * bindViews, the banner setup, initBookmarkDao and setupListeners in an order where each step
     * needs views or adapters from the earlier ones.
     */
    private void initDrawerViews(View v) {

        drawerLayout = v.findViewById(R.id.drawer_layout);
        // Locked closed so a swipe cannot open the drawer; only the catalogue button opens it. The
        // drawer listener unlocks it once it is open and locks it again when the slide offset
        // returns to 0.
        drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);

        catalogueLayout = v.findViewById(R.id.rl_catalogue);
        ViewGroup.LayoutParams params1 = catalogueLayout.getLayoutParams();
        // The drawer is 36 dp narrower than the screen; for example, a 1080 px screen at density 3
        // gives 1080 - 108 = 972 px.
        params1.width = AppUtils.getScreenWidth(context) - AppUtils.dpToPx(context, 36);
        catalogueLayout.setLayoutParams(params1);
        chapterRecycler = v.findViewById(R.id.rv_chapter);
        refreshLayout = v.findViewById(R.id.srL_catalogue);
        // Pull-to-refresh starts disabled and is enabled only while the list is in descending
        // order; load-more is driven by the scroll listener instead of the layout.
        refreshLayout.setEnableRefresh(false);
        refreshLayout.setEnableLoadMore(false);

        refreshLayout.setRefreshHeader(new RefreshHeader(BrowserApplication.appContext));
        navLine = v.findViewById(R.id.line_nav);
        chapterSortIcon = v.findViewById(R.id.iv_chapter_sort);
        chapterSortLabel = v.findViewById(R.id.tv_chapter_sort);
        chapterLabel = v.findViewById(R.id.tv_chapter);
        chapterSortLayout = v.findViewById(R.id.ll_chapter_sort);
        chapterNavLabel = v.findViewById(R.id.tv_chapter_nav);
        backWebLabel = v.findViewById(R.id.tv_back_web);
        catalogueLoadingLayout = v.findViewById(R.id.ll_loading);
        loadingChapterIcon = v.findViewById(R.id.iv_loading_chapter);
        catalogueFairLayout = v.findViewById(R.id.ll_loaded_fair);
        loadingNavLabel = v.findViewById(R.id.tv_loading_nav);
        catalogueFairText = v.findViewById(R.id.tv_catalogure_fair);
        catalogueEmptyText = v.findViewById(R.id.tv_catalogure_empty);

        chapterNavLabel.setOnClickListener(this);
        backWebLabel.setOnClickListener(this);
        chapterSortLayout.setOnClickListener(this);
        catalogueEmptyText.setOnClickListener(this);

        chapterRecycler.setLayoutManager(new LinearLayoutManager(context, RecyclerView.VERTICAL, false));
        catalogueAdapter = new CatalogueAdapter(context, chapterList);
        chapterRecycler.setAdapter(catalogueAdapter);
        // This WebView is never attached to the layout. It only loads catalogue pages so the
        // injected script can read their DOM.
        webView = new MyWebView(BrowserApplication.appContext);
        webView.getSettings().setJavaScriptEnabled(true);
        // The name "toApp" must match the toApp.setMenuInfo calls in the script injected by
        // onPageFinished.
        webView.addJavascriptInterface(new JsBridge(), "toApp");
        novelView = v.findViewById(R.id.anovel_webwill);
        bannerLayout = v.findViewById(R.id.rl_novel_banner);
        bannerPager = v.findViewById(R.id.vp_fiction_banner);
        readerLayout = v.findViewById(R.id.rl_read);
        bottomMenuLayout = v.findViewById(R.id.ll_bottom_menu);
        urlLabel = v.findViewById(R.id.rl_url);
        topMenuLayout = v.findViewById(R.id.ll_top_menu);


        v.findViewById(R.id.bt_setting).setOnClickListener(this);
        settingLayout = v.findViewById(R.id.rl_setting);
        urlLabel.setOnClickListener(this);
        topMenuLayout.setOnClickListener(this);
        bannerLayout.setOnClickListener(this);
        bottomMenuLayout.setOnClickListener(this);
        nightModeIcon = v.findViewById(R.id.iv_night_mode);
        nightModeLabel = v.findViewById(R.id.tv_night_mode);
        progressLabel = v.findViewById(R.id.tv_progress);
        bookmarkLayout = v.findViewById(R.id.ll_bookmark);
        bookmarkLabel = v.findViewById(R.id.tv_bookmark);
        bookmarkLayout.setOnClickListener(this);
        v.findViewById(R.id.bt_catalogue).setOnClickListener(this);
        v.findViewById(R.id.reader_day_night_button).setOnClickListener(this);
        v.findViewById(R.id.reader_tabs_button).setOnClickListener(this);

        // Shows the value returned by ConfigPreferences.getNightColorMd5; refreshThemeViews sets
        // the same label again.
        progressLabel.setText("" + ConfigPreferences.getNightColorMd5(context));
        nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        nightModeIcon.setImageResource(BrowserApplication
                .nightMode ? R.drawable.novel_day_mode: R.drawable.novel_night_mode);
        nightModeLabel.setText(BrowserApplication.nightMode ? "夜间" : "日间");

        // bindViews must run before setupListeners, which registers a click listener on the
        // readSpeedAdapter that bindViews creates.
        bindViews(v);
        // In day mode the novel container gets a white background; closeReader resets it to the
        // same white.
        if (!BrowserApplication.nightMode) {
            novelView.setBackgroundResource(com.kwad.sdk.R.color.white);
        }
        bannerAdapter = new BannerPagerAdapter(bannerImages, context);
        bannerPager.setAdapter(bannerAdapter);
        // Replaces the banner pager's scroller so page changes animate with an accelerating curve.
        ViewPagerScroller interceptViewPagerTouchScroller = new ViewPagerScroller(context, new AccelerateInterpolator());
        interceptViewPagerTouchScroller.applyTo(bannerPager);
        // Leaves bookmarkDao null when the database is unavailable; openReader and
        // reinitBookmarkDao try again later.
        initBookmarkDao();
        // The exit dialog takes the night-mode flag only here, so its day or night look stays as
        // it was when the view was created.
        fictionDialog = new FictionExitDialog(context, BrowserApplication.nightMode);
        setupListeners();
    }

    /**
     * Binds the settings panel: theme buttons and their tick icons, font and spacing buttons, the
     * page-animation buttons, the media controls and the read-aloud speed list; every button here
     * uses this fragment as its click listener.
     */
    private void bindViews(View v) {
        // 主题按钮区域
        themeButton1 = v.findViewById(R.id.rl_theme_button1);
        themeButton2 = v.findViewById(R.id.rl_theme_button2);
        themeButton3 = v.findViewById(R.id.rl_theme_button3);
        dayNightBgView = v.findViewById(R.id.rl_theme_button4);

        // 主题按钮上的选中小图标（用于在主题变化时显示/隐藏）
        speedIcon1 = v.findViewById(R.id.iv_speed_icon1);
        speedIcon2 = v.findViewById(R.id.iv_speed_icon2);
        speedIcon3 = v.findViewById(R.id.iv_speed_icon3);
        speedIcon4 = v.findViewById(R.id.iv_speed_icon4);

        // 绑定点击事件
        themeButton1.setOnClickListener(this);
        themeButton2.setOnClickListener(this);
        themeButton3.setOnClickListener(this);
        dayNightBgView.setOnClickListener(this);
        v.findViewById(R.id.text_font_less).setOnClickListener(this);
        v.findViewById(R.id.text_font_more).setOnClickListener(this);

        // 字号显示
        fontSizeLabel = v.findViewById(R.id.tv_font_size);
        fontSizeLabel2(ReadConfig.getInstance().getFontSize());

        sizeUpLayout = v.findViewById(R.id.bt_size_up);
        sizeMidLayout = v.findViewById(R.id.bt_size_mid);
        sizeDownLayout = v.findViewById(R.id.bt_size_down);

        // 事件绑定
        sizeUpLayout.setOnClickListener(this);
        sizeMidLayout.setOnClickListener(this);
        sizeDownLayout.setOnClickListener(this);

        // 翻页模式按钮
        colorButton1 = v.findViewById(R.id.bt_color_button1);
        colorButton2 = v.findViewById(R.id.bt_color_button2);
        colorButton3 = v.findViewById(R.id.bt_color_button3);
        colorButton4 = v.findViewById(R.id.bt_color_button4);
        colorButton5 = v.findViewById(R.id.bt_color_button5);

        // 事件绑定
        colorButton1.setOnClickListener(this);
        colorButton2.setOnClickListener(this);
        colorButton3.setOnClickListener(this);
        colorButton4.setOnClickListener(this);
        colorButton5.setOnClickListener(this);

        autoReadButton = v.findViewById(R.id.bt_auto_read);

        autoReadButton.setOnClickListener(this);
        mediaControlLayout = v.findViewById(R.id.reader_media_control);
        autoPageButton = v.findViewById(R.id.bt_auto_page);
        mediaPlayButton = v.findViewById(R.id.tv_media_play);
        mediaPlayIcon = v.findViewById(R.id.tv_media_play_icon);

        readSpeedRecycler = v.findViewById(R.id.rl_read_speed);

        // 事件绑定
        autoPageButton.setOnClickListener(this);
        mediaPlayButton.setOnClickListener(this);
        mediaPlayIcon.setOnClickListener(this);

        // 媒体控制相关布局
        mediaLayout = v.findViewById(R.id.rl_media_layout);
        loadingLayout = v.findViewById(R.id.reader_loading_layout);
        loadingIcon = v.findViewById(R.id.iv_loading);

        // 点击交互设置
        mediaLayout.setOnClickListener(this);

        // Builds the five read-aloud speed options. Their stored values are 5, 10, 20, 30 and 40,
        // since (int)(10 * 0.5) = 5.
        readSpeedRecycler.setLayoutManager(new LinearLayoutManager(getActivity(), RecyclerView.HORIZONTAL, false));
        readSpeedAdapter = new ReadSpeedAdapter(getActivity());
        readSpeedRecycler.setAdapter(readSpeedAdapter);
        List<ReadSpeedBean> readSpeedBeanList = new ArrayList<>();
        readSpeedBeanList.add(new ReadSpeedBean("0.5X", false, (int)(10 * 0.5)));
        readSpeedBeanList.add(new ReadSpeedBean("1X", false, 10));
        readSpeedBeanList.add(new ReadSpeedBean("2X", false, 20));
        readSpeedBeanList.add(new ReadSpeedBean("3X", false, 30));
        readSpeedBeanList.add(new ReadSpeedBean("4X", false, 40));
        int currentSpeed = ReadConfig.getInstance().getSpeed();
        // Marks the option whose value equals the saved speed; if the saved value matches none of
        // them, no option is highlighted.
        for (int i = 0; i < readSpeedBeanList.size(); i++) {
            if (currentSpeed ==
                    readSpeedBeanList.get(i).getSpeed()) {
                readSpeedBeanList.get(i).setPick(true);
            }
        }

        readSpeedAdapter.setData(readSpeedBeanList);
    }


    private void applyFontSizeOption(int i) {
        float m1 = 2.0f;
        float i2= 1.2f;

        if (i == 1) {
            sizeMidLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeDownLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeUpLayout.setBackgroundResource(R.drawable.round_blue_bg);
            i2 = 1.8f;
        } else if (i == 2) {
            sizeUpLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeDownLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeMidLayout.setBackgroundResource(R.drawable.round_blue_bg);
            i2 = 1.2f;
        } else if (i == 3) {
            sizeUpLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeMidLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeDownLayout.setBackgroundResource(R.drawable.round_blue_bg);
            i2 = 0.6f;
            m1 = 3.0f;
        }else {
            sizeUpLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
            sizeMidLayout.setBackgroundResource(R.drawable.round_blue_bg);
            sizeDownLayout.setBackgroundResource(R.drawable.novel_oval_gray_background);
        }

        ReadConfig.getInstance().setLineSpacing(i2);
        ReadConfig.getInstance().setPageSpacing(m1);

        if (pageManager != null) {
            pageManager.refreshPage();
        }
    }
    /**
     * Hides the menus only when the reader is open, auto-reading is off, the bottom menu or the
     * settings panel is visible, and the exit dialog is not showing; otherwise it does nothing.
     */
    private void hideMenuIfNeeded() {
        boolean menu = TranscodeFlags.readerMode;
        boolean autoRead = autoReading;
        boolean hasMenu = ((bottomMenuLayout.getVisibility() == View.VISIBLE) ||
                (settingLayout.getVisibility() == View.VISIBLE));
        if(menu && !autoRead && hasMenu && !fictionDialog.isShowing()){
            toggleMenu(0);
        }
    }
    /**
     * Fills the banner with four fixed drawables and jumps to the first page without animation
     * before the auto-scroll starts.
     */
    private void loadBannerImages() {
        bannerImages.clear();
        bannerImages.add(R.drawable.fiction_read_img0);
        bannerImages.add(R.drawable.fiction_read_img1);
        bannerImages.add(R.drawable.fiction_read_img2);
        bannerImages.add(R.drawable.fiction_read_img3);
        bannerAdapter.setImages(bannerImages);
        // MSG_BANNER_SCROLL compares bannerPosition against twice this list's size, so the list
        // must be filled before the scroll loop begins.
        bannerPager.setCurrentItem(0, false);
    }

    /**
     * Wires the auto-read dialog, the speed picker, the drawer, the banner pager, the catalogue
     * refresh and load-more, chapter clicks and the catalogue WebView client. It needs
     * drawerLayout, readSpeedAdapter, bannerPager, refreshLayout, chapterRecycler,
     * catalogueAdapter and webView to be bound already.
     */
    private void setupListeners() {
        // Auto-read lifecycle: show pauses the timer but keeps autoReading true, onCancel resumes
        // it, and dismiss ends the session. A null autoReadTimer means no timer is running.
        autoReadDialog = new AutoReadDialog(getActivity(), new AutoReadDialog.AutoReadListener() {
            @Override
            public void dismiss() {
                autoReading = false;
                menuVisible = false;

                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
                BrowserUtils.showCustomToast((Activity) context, "已退出自动阅读");
            }

            @Override
            public void show() {
                if (autoReadTimer != null) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                }
            }

            @Override
            public void onCancel() {
                // The null check keeps a repeated cancel from starting a second Timer alongside a
                // running one.
                if (autoReadTimer == null) {
                    startAutoReadTimer();
                }
            }

            // Maps speed index 0 to 4 to 900, 700, 500, 300 and 200 ms between ticks. Other
            // indexes keep the current interval, and a running Timer keeps its old period until it
            // is restarted.
            @Override
            public void onSpeedChanged(int index) {
                    switch (index){
                        case 0:
                            autoReadInterval = 900;
                            break;
                        case 1:
                            autoReadInterval = 700;
                            break;
                        case 2:
                            autoReadInterval = 500;
                            break;
                        case 3:
                            autoReadInterval = 300;
                            break;
                        case 4:
                            autoReadInterval = 200;
                            break;
                    }

            }
        });

        // Single-choice picker: it unpicks every option, marks the clicked one, saves its speed,
        // then restarts and toggles the read-aloud service so playback uses the new speed.
        readSpeedAdapter.setOnItemClickListener(new BaseAdapter.OnItemClickListener<ReadSpeedBean>() {
            @Override
            public void onItemClick(ReadSpeedBean data, int position) {
                List<ReadSpeedBean> readSpeedBeans = readSpeedAdapter.getData();
                for (int i = 0; i < readSpeedBeans.size(); i++) {
                    readSpeedBeans.get(i).setPick(false);
                }
                readSpeedBeans.get(position).setPick(true);
                readSpeedAdapter.notifyDataSetChanged();
                ReadConfig.getInstance().setSpeedValue(data.getSpeed());
                ReadAloudService.restartReadAloud(getActivity());
                ReadAloudService.toggleReadAloud(getActivity());
            }
        });
        // The drawer is opened only by code, so this listener handles the lock state and restores
        // the reader's colours once the drawer has fully closed.
        drawerLayout.addDrawerListener(new DrawerLayout.DrawerListener() {
            @Override
            public void onDrawerSlide(View drawerView, float slideOffset) {
                // A slide offset of 0 means fully closed. Refreshing the theme here also resets
                // the status bar colour that the catalogue button changed when it opened the
                // drawer.
                if (TranscodeFlags.readerMode && slideOffset == 0) {
                    refreshThemeViews();
                }
                if (slideOffset == 0) {
                    drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_LOCKED_CLOSED);
                }
            }

            @Override
            public void onDrawerOpened(View drawerView) {
                // Unlocking once the drawer is open lets the user swipe it shut; onDrawerSlide
                // locks it again.
                drawerLayout.setDrawerLockMode(DrawerLayout.LOCK_MODE_UNLOCKED);
            }

            @Override
            public void onDrawerClosed(View drawerView) {

            }

            @Override
            public void onDrawerStateChanged(int newState) {

            }
        });

        novelView.setTouchCallback(context, new RelativeNovelView.OnTouchCallback() {
            @Override
            public void onNovelTouch(boolean isMenu) {
                if (!TranscodeFlags.readerMode && !bannerVisible) {
                }
            }
        });
        bannerPager.addOnPageChangeListener(new ViewPager.OnPageChangeListener() {
            @Override
            public void onPageSelected(int position) {
                bannerPosition = position;
                // Each selected page schedules the next MSG_BANNER_SCROLL, so the banner keeps
                // advancing until that handler case stops moving the pager.
                uiHandler.sendEmptyMessageDelayed( MSG_BANNER_SCROLL, pagerDelayMs);
            }
            @Override
            public void onPageScrollStateChanged(int state) {

            }
            @Override
            public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {

            }
        });

        // Used only in descending order. It loads the next catalogue page, and the
        // MSG_CHAPTER_LIST refreshing branch reverses that page and prepends it. No timeout
        // message is queued for this load.
        refreshLayout.setOnRefreshListener(new OnRefreshListener() {
            @Override
            public void onRefresh(@NonNull RefreshLayout refreshLayout) {
                webView.loadUrl(nextPageUrl);
            }
        });

        chapterRecycler.addOnScrollListener(new EndlessRecyclerOnScrollListener() {
            @Override
            public void onLoadMore() {
                // 底部状态：1 加载中，3 加载结束
                if (TextUtils.isEmpty(nextPageUrl)) {
                    // Footer state 3 ends loading when there is no next catalogue page.
                    catalogueAdapter.setFooterState(3);
                    return;
                }
                // Tells MSG_CHAPTER_LIST to append the coming result; in descending order that
                // branch appends nothing and only resets the footer.
                appendingChapters = true;
                catalogueAdapter.setFooterState(1);
                webView.loadUrl(nextPageUrl);
            }
        });

        // Picking a chapter clears the page view and toggles the drawer, which usually closes it,
        // before jumping to the chapter.
        catalogueAdapter.setOnChapterClickListener(new CatalogueAdapter.OnChapterClickListener() {
            @Override
            public void onChapterClick(int pos) {
                retryPending = false;
                pageManager.clearPageView();
                if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
                    drawerLayout.closeDrawer(Gravity.LEFT);
                } else {
                    drawerLayout.openDrawer(Gravity.LEFT);
                }
                // jumpToChapter acts only while progressSavePending is set, so a click right after
                // progress has been saved does not move the reader.
                jumpToChapter(chapterList.get(pos));
            }
        });
        // Every catalogue page that finishes loading gets the extraction script injected,
        // including pages the script itself redirects to.
        webView.setWebViewClient(new WebViewClient() {
            @Override
            public void onPageFinished(WebView view, String url) {
                super.onPageFinished(view, url);
                // onPageFinished can fire before the page is complete; the script is injected only
                // at 100% progress, so a partly loaded DOM is never parsed.
                if(webView.getProgress() < 100) return;

                // The script first looks for a link to a fuller catalogue (such as "full
                // catalogue" or an all.html page) and, if it finds one that differs from the
                // current URL, redirects there and returns. Otherwise it takes the list element
                // with the most anchors, ignoring divs that contain other lists; emits each usable
                // anchor as a title (URI-encoded) plus an absolute link; adds the "next page" link
                // and option-element page choices; and sends the JSON to toApp.setMenuInfo.
                // getFullUrl resolves protocol-relative, root-relative and relative links against
                // the page URL.
                String javascript = "function getMenuInfo() {\n" +
                        "    var listUrl = document.URL;\n" +
                        "    var pageHtml = document.body.innerHTML;\n" +
                        "    var checkurl = \"\";\n" +
                        "    var checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(查看|&gt;&gt;|)(更多章节|目录|完整目录|全部章节列表|全部章节目录|章节列表|更多\\.\\.\\.|全文免费阅读|完整章节目录)/ig;\n" +
                        "    var checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "    if (checkurlValue != null) {\n" +
                        "        checkurl = checkurlValue[2];\n" +
                        "    } else {\n" +
                        "        checkurllRegex = /<a([^>]*)href=\"([^\"]*)all.html\"([^>]*)>([^>]*)(全部|章节|目录)/ig;\n" +
                        "        checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "        if (checkurlValue != null) {\n" +
                        "            checkurl = checkurlValue[2] + \"all.html\";\n" +
                        "        } else {\n" +
                        "            checkurllRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>(?:[^](?!<\\/a>))*全部章节/ig;\n" +
                        "            checkurlValue = checkurllRegex.exec(pageHtml);\n" +
                        "            if (checkurlValue != null) {\n" +
                        "                checkurl = checkurlValue[2];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "    if (checkurl != \"\" && checkurl.indexOf(\"#\") != 0 && checkurl.toLowerCase().indexOf(\"javascript:\") != 0) {\n" +
                        "        checkurl = getFullUrl(listUrl, checkurl);\n" +
                        "        if (checkurl != listUrl) {\n" +
                        "            console.log(checkurl);\n" +
                        "            window.location.replace(checkurl);\n" +
                        "            return;\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    var chapterObj;\n" +
                        "    var aLength = 0;\n" +
                        "    var theLength = 0;\n" +
                        "    var allElement = document.querySelectorAll(\"ul,dl,ol,div\");\n" +
                        "    for (var i = 0; i < allElement.length; i++) {\n" +
                        "        if (allElement[i].nodeName == \"DIV\" && allElement[i].querySelectorAll(\"ul,dl,ol,div\").length > 0) {\n" +
                        "        } else {\n" +
                        "            aLength = allElement[i].querySelectorAll(\"a\").length;\n" +
                        "            if (aLength > theLength) {\n" +
                        "                theLength = aLength;\n" +
                        "                chapterObj = allElement[i];\n" +
                        "            }\n" +
                        "        }\n" +
                        "    }\n" +
                        "\n" +
                        "    if (chapterObj) {\n" +
                        "        var chapter = \"\";\n" +
                        "        var aTitle = \"\";\n" +
                        "        var aLink = \"\";\n" +
                        "        var aObj = chapterObj.querySelectorAll(\"a\");\n" +
                        "        for (var i = 0; i < aObj.length; i++) {\n" +
                        "            try {\n" +
                        "                aTitle = aObj[i].innerHTML.replace(/<([^>]*)>/g, \"\").replace(/\\r|\\n|\\t|  /g, \"\");\n" +
                        "                aLink = aObj[i].getAttribute(\"href\");\n" +
                        "                if (aTitle == \"\" || /返回([\\s\\S]*?)(简介|封面)/.test(aTitle) || aLink == \"\" || aLink.indexOf(\"#\") == 0 || aLink.toLowerCase().indexOf(\"javascript:\") == 0) {\n" +
                        "                } else {\n" +
                        "                    chapter += \"{\\\"title\\\":\\\"\" + encodeURIComponent(aTitle) + \"\\\",\\\"link\\\":\" + JSON.stringify(getFullUrl(listUrl, aLink)) + \"},\";\n" +
                        "                }\n" +
                        "            } catch (e) { }\n" +
                        "        }\n" +
                        "        if (chapter != \"\") {\n" +
                        "            chapter = chapter.substring(0, chapter.length - 1);\n" +
                        "        }\n" +
                        "\n" +
                        "        var nexturl = \"\";\n" +
                        "        var nexturlRegex = /<a([^>]*)href=\"([^\"]*)\"([^>]*)>下一页/ig;\n" +
                        "        var nexturlValue = nexturlRegex.exec(pageHtml);\n" +
                        "        if (nexturlValue != null) {\n" +
                        "            nexturl = getFullUrl(listUrl, nexturlValue[2]).replace(/&amp;/g, \"&\");\n" +
                        "        }\n" +
                        "        if (nexturl == listUrl) {\n" +
                        "            nexturl = \"\";\n" +
                        "        }\n" +
                        "\n" +
                        "        var select = \"\";\n" +
                        "        var selectRegex = /<option([^>]*)value=\"([^\"]*)\"([^>]*)>([\\s\\S]*?)<\\/option>/ig;\n" +
                        "        while (tempR = selectRegex.exec(pageHtml)) {\n" +
                        "            if (tempR[4] != \"\" && tempR[2].length > 5 && select.indexOf(\"\\\"\" + getFullUrl(listUrl, tempR[2]) + \"\\\"\") == -1) {\n" +
                        "                select += \"{\\\"title\\\":\\\"\" + encodeURIComponent(tempR[4]) + \"\\\",\\\"link\\\":\" + JSON.stringify(getFullUrl(listUrl, tempR[2])) + \"},\";\n" +
                        "            }\n" +
                        "        }\n" +
                        "        if (select != \"\") {\n" +
                        "            select = select.substring(0, select.length - 1);\n" +
                        "        }\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[\" + chapter + \"],\\\"next\\\":\" + JSON.stringify(nexturl) + \",\\\"select\\\":[\" + select + \"],\\\"pagetitle\\\":\" + JSON.stringify(document.title) + \"}\")\n" +
                        "    } else {\n" +
                        "        toApp.setMenuInfo(\"{\\\"chapter\\\":[],\\\"next\\\":\\\"\\\",\\\"select\\\":[],\\\"pagetitle\\\":\" + JSON.stringify(document.title) + \"}\")\n" +
                        "    }\n" +
                        "}\n" +
                        "function getFullUrl(listUrl, url) {\n" +
                        "    if (url.toLowerCase().indexOf(\"http\") == 0) {\n" +
                        "        return url;\n" +
                        "    }\n" +
                        "    if (url.indexOf(\"//\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \":\" + url;\n" +
                        "    } else if (url.indexOf(\"/\") == 0) {\n" +
                        "        var tempArr = listUrl.split(\"://\");\n" +
                        "        return tempArr[0] + \"://\" + tempArr[1].substring(0, tempArr[1].indexOf(\"/\")) + url;\n" +
                        "    } else if (url.indexOf(\"./\") == 0) {\n" +
                        "        url = url.substring(2);\n" +
                        "    }\n" +
                        "    return listUrl.substring(0, listUrl.lastIndexOf(\"/\") + 1) + url;\n" +
                        "}" +
                        "getMenuInfo();";

                // The result arrives asynchronously through JsBridge.setMenuInfo. A redirect from
                // the script triggers another onPageFinished, so the script runs again on the
                // catalogue page.
                webView.evaluateScript(javascript);
            }
        });
    }

    /**
     * attachFlipper stores the flipper even when called before the view exists; this adds it once
     * the container is available.
     */
    @Override
    public void onActivityCreated(@Nullable Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);
        if (flipper != null) {
            flipperContainer.addView(flipper);
        }
    }

    /**
     * Result code 5001 re-reads the bookmark state for the current book's catalogue key. Only the
     * flag is updated; the bookmark label is left as it is.
     */
    @Override
    public void onActivityResult(int requestCode, int resultCode, @Nullable Intent data) {
        if (resultCode == 5001) {
            try {
                String tabUrl = resolveCatalogUrl(controller.getCurrentTab().getUrl());
                bookmarked = bookmarkDao.isUrlSaved(tabUrl);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    @Override
    public void onAttach(Activity activity) {
        super.onAttach(activity);
    }



    /**
     * Dispatches every button registered in initDrawerViews and bindViews; ids not listed return
     * without doing anything.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            default:
                return;
            // Stops read-aloud and hides its controls. The auto-page button comes back only when
            // the top menu is showing, which keeps it in step with the menu.
            case R.id.tv_media_play:
                ViewUtils.setVisibility(mediaControlLayout, View.GONE);
                ViewUtils.setVisibility(mediaPlayButton, View.GONE);

                if(topMenuLayout.getVisibility() == View.VISIBLE){
                    ViewUtils.setVisibility(autoPageButton,View.VISIBLE);
                }
                ViewUtils.setImageRes(mediaPlayIcon, R.drawable.reader_media_playing);
                ReadAloudService.stopReadAloud(getContext())
                ;break;
            // The same play action the auto-page button uses; handleMediaButton decides between
            // resume, restart and a fresh start.
            case R.id.tv_media_play_icon:
                handleMediaButton("mediaBtnPlay");
                break;
            case R.id.rl_novel_banner:
                if (clickCallback != null) {
                    clickCallback.onClick();
                }
                break;
            // Once bookmarked, the button opens the bookmark screen at position 1; the host
            // activity must be a BrowserActivity for the cast to succeed. Otherwise it adds a
            // bookmark and confirms only if the insert succeeded.
            case R.id.ll_bookmark:
                if ((bookmarked)) {
                    Intent intent = new Intent();
                    intent.putExtra("position", 1);
                    intent.setClass(context, BookmarkHistoryActivity.class);
                    ((BrowserActivity) context).startActivityForResult(intent, 0);
                } else {
                    addBookmark();
                    if (bookmarked) {
                        Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                        bookmarkLabel.setText("书签");
                    }
                }
            break;
            // The settings panel replaces the menus: the top and bottom menus, the URL bar and the
            // auto-page button are hidden before the panel animates in.
            case R.id.bt_setting:
                topMenuLayout.setVisibility(View.GONE);
                bottomMenuLayout.setVisibility(View.GONE);
                urlLabel.setVisibility(View.GONE);
                autoPageButton.setVisibility(View.GONE);
                MenuAnimator.showView(settingLayout,true);
                AnalyticsHelper.trackEvent(context, "novel_setting");
                break;
            case R.id.reader_day_night_button:
                // The mode is stored as "day" or "night" under browser_model, with "day" as the
                // default; any other stored value leaves the mode unchanged, but the views below
                // are still repainted.
                boolean isday = "day".equals(prefs.getString("browser_model", "day"));
                if (isday) {
                    // commit writes synchronously, so applyThemeMode below reads the new value
                    // from the same preferences.
                    prefs.edit().putString("browser_model", "night").commit();
                    BrowserApplication.nightMode = true;
                    AnalyticsHelper.trackEvent(context, "novel_daymode");
                } else if ("night".equals(prefs.getString("browser_model", "day"))) {
                    prefs.edit().putString("browser_model", "day").commit();
                    BrowserApplication.nightMode = false;
                    AnalyticsHelper.trackEvent(context, "novel_nightmode");
                }

                nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);

                nightModeIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.novel_day_mode: R.drawable.novel_night_mode);
                nightModeLabel.setText(BrowserApplication.nightMode ? "夜间" : "日间");
                WeChatAuthHelper.getInstance().getCache().clear();
                // Passes the raw preference string, so the navigator gets exactly "day" or "night"
                // as just written.
                controller.getNavigator().applyThemeMode(prefs.getString("browser_model", "day"));
                 ReadConfig.getInstance().saveConfig();
                pageView.setBackground(ReadConfig.getInstance().getBackgroundDrawable(getActivity()));
                loadingLayout.setBackground(ReadConfig.getInstance().getBackgroundDrawable(getActivity()));
                BrowserUtils.setStatusBarMode((Activity) context, ReadConfig.getInstance().getStatusBarColor());
                if (pageManager != null) {
                    pageManager.refreshTheme();
                }
            break;
            // Before showing the tab screen, it saves the page manager's chapter list, chapter and
            // page into the novelTextInfos entry for the current tab, which MSG_RESTORE_PAGE later
            // reads. An entry must exist at that index, and this code does not catch the exception
            // if it is missing.
            case R.id.reader_tabs_button: {
                if (ReadAloudService.isRunning) {
                    ReadAloudService.stopReadAloud(getActivity());
                }
                TranscodeFlags.setLabelOpened(context, true);
                int pageIndex = ConfigPreferences.getCurrentPosition(context);
                novelTextInfos.get(pageIndex).setFictionBeanList(pageManager.getFictionBeanList());
                novelTextInfos.get(pageIndex).setCurChapterPos(pageManager.getCurChapterPos());
                novelTextInfos.get(pageIndex).setCurPagePos(pageManager.getCurPagePos());
                controller.getNavigator().showNavScreen();
                AnalyticsHelper.trackEvent(context, "novel_label");
                break;
            }
            case R.id.bt_size_up:
                // These settings buttons do nothing while BrowserUtils.isNetworkConnected returns
                // null.
                if (BrowserUtils.isNetworkConnected(context) == null) return;
                applyFontSizeOption(1);
                break;
            case R.id.bt_size_mid:
                if (BrowserUtils.isNetworkConnected(context) == null) return;
                applyFontSizeOption(2);
                break;
            case R.id.bt_size_down:
                if (BrowserUtils.isNetworkConnected(context) == null) return;
                applyFontSizeOption(3);
                break;
            case R.id.rl_theme_button1:
                setReadTheme(1);
                break;
            case R.id.rl_theme_button2:
                setReadTheme(2);
                break;
            case R.id.rl_theme_button3:
                setReadTheme(3);
                break;
            case R.id.rl_theme_button4:
                setReadTheme(4);
                break;
            case R.id.text_font_more:
                if (BrowserUtils.isNetworkConnected(context) == null) return;
                adjustFontSize(2);
                break;
            // Read-aloud and auto page turning are exclusive, so read-aloud is stopped first. No
            // timer is started here; startAutoReadTimer runs from the dialog listener's onCancel.
            case R.id.bt_auto_read:
                if (ReadAloudService.isRunning) {
                    ReadAloudService.stopReadAloud(getActivity());
                    ViewUtils.setVisibility(mediaControlLayout, View.GONE);
                    ViewUtils.setVisibility(mediaPlayButton, View.GONE);
                    ViewUtils.setImageRes(mediaPlayIcon, R.drawable.reader_media_playing);
                }
                ViewUtils.setVisibility(settingLayout, View.GONE);
                autoReadDialog.show();
                BrowserUtils.showCustomToast((Activity) context, "已开启自动阅读");
                AnalyticsHelper.trackEvent(context, "novel_autoreading");
                break;
            case R.id.bt_color_button1:
                setPageAnimation(0);
                break;
            case R.id.bt_color_button2:
                setPageAnimation(1);
                break;
            case R.id.bt_color_button3:
                setPageAnimation(2);
                break;
            case R.id.bt_color_button4:
                setPageAnimation(3);
                break;
            case R.id.bt_color_button5:
                setPageAnimation(4);
                break;
            // A tap hides the media layout at once, using the same message that showMediaLayout
            // queues after 3 seconds.
            case R.id.rl_media_layout:
                Message message = new Message();
                message.what = MSG_MEDIA_HIDE;
                uiHandler.sendMessage(message);
                break;
            case R.id.text_font_less:
                if (BrowserUtils.isNetworkConnected(context) == null) return;
                adjustFontSize(-2);
                break;
            // Ignored while the catalogue is empty. Otherwise it flips the order and the icon,
            // reverses the adapter's list in place and scrolls to the current chapter; the loop
            // does not break, so the last matching link wins.
            case R.id.ll_chapter_sort:
                if (catalogueAdapter.getChapters() == null || catalogueAdapter.getChapters().size() == 0) {
                    return;
                }
                if (ascendingOrder) {
                    ViewUtils.setImageRes(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);

                    ViewUtils.setText(chapterSortLabel, "倒序排序");
                    ascendingOrder = false;
                    // Descending order shows the latest chapters first, so pull-to-refresh loads
                    // the next catalogue page and prepends it.
                    refreshLayout.setEnableRefresh(true);
                } else {
                    ViewUtils.setImageRes(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_positive: R.drawable.read_catalogue_day_positive);
                    ViewUtils.setText(chapterSortLabel, "正序排序");
                    ascendingOrder = true;
                    refreshLayout.setEnableRefresh(false);
                }
                catalogueAdapter.reverseChapters();
                for (int i = 0; i < catalogueAdapter.getChapters().size(); i++) {
                    if (((ChapterEntity) catalogueAdapter.getChapters().get(i)).getLink().equals(fictionBean.getCurrentUrl())) {
                        chapterRecycler.scrollToPosition(i);
                    }
                }
                catalogueAdapter.notifyDataSetChanged();
                break;

            // Tapping the bottom menu's background hands control to the controller's reader panel.
            case R.id.ll_bottom_menu:
                controller.showReaderPanel();
                break;
            // The label reads "刷新" (refresh) only in the network-error state, and then it reloads
            // the catalogue with a 5-second timeout. With any other text, such as the
            // unparsable-catalogue state, the case falls through to the back-to-web handling.
            case R.id.tv_catalogure_empty:
                if (catalogueEmptyText.getText().toString().contains("刷新")) {
                    ViewUtils.setVisibility(catalogueLoadingLayout, View.VISIBLE);
                    ViewUtils.setVisibility(catalogueFairLayout, View.GONE);
                    catalogueAdapter.setCatalogUrl(fictionBean.getCatalogUrl());
                    Message message1 = new Message();
                    message1.what = MSG_CHAPTER_LIST;
                    // This timeout is 5 seconds, shorter than the 20-second one used when the
                    // catalogue button first opens the drawer. menuInfoState is already 0, because
                    // the error branch reset it.
                    uiHandler.sendMessageDelayed(message1, 5000L);
                    webView.loadUrl(fictionBean.getCatalogUrl());
                    return;
                }
                // 非刷新状态时按“回网页目录”处理
            case R.id.tv_back_web:
                // exitReader closes the reader first, then the tab loads the catalogue URL as a
                // normal web page.
                exitReader();
                drawerLayout.closeDrawer(Gravity.LEFT);
                try {
                    tab.loadUrl(fictionBean.getCatalogUrl(), null);
                } catch (Exception e) {
                    e.printStackTrace();
                }
                AnalyticsHelper.trackEvent(context, "novel_back_webpage");
                break;
            // Refused while read-aloud is already running or before a page manager exists.
            // Otherwise it shows the media controls and starts read-aloud through the play action.
            case R.id.bt_auto_page:
                if (ReadAloudService.isRunning) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                if (pageManager == null) {
                    Toast.makeText(context, "朗读正在运行,不能自动翻页", Toast.LENGTH_SHORT).show();
                    return;
                }
                ViewUtils.setVisibility(mediaControlLayout, View.VISIBLE);
                ViewUtils.setVisibility(autoPageButton, View.GONE);
                handleMediaButton("mediaBtnPlay");
                break;
            // The dialog lists the catalogue's page choices. Loading one re-injects the script, so
            // its chapters arrive as a new MSG_CHAPTER_LIST result that replaces the list; no
            // timeout is queued.
            case R.id.tv_chapter_nav:
                if (selectList.size() == 0) {
                    return;
                }
                ChapterSelectDialog.show(getActivity(), selectList, new ChapterSelectDialog.OnChapterSelectListener() {
                    @Override
                    public void onChapterSelected(ChapterEntity selectedUrl) {
                        webView.loadUrl(selectedUrl.getLink());
                    }
                });
                break;
            // Pan mode keeps the search dialog's input visible above the keyboard instead of
            // resizing the reader.
            case R.id.rl_url:
                getActivity().getWindow().setSoftInputMode(WindowManager.LayoutParams.SOFT_INPUT_ADJUST_PAN);
                ReaderDialogs.openSearch((Activity) context, fictionBean.getCurrentUrl());
                break;

            case R.id.bt_catalogue:
                // Opening the catalogue ends auto-reading outright; the timer is not merely
                // paused.
                if (autoReadTimer != null && autoReading) {
                    autoReadTimer.cancel();
                    autoReadTimer = null;
                    autoReading = false;
                }
                AnalyticsHelper.trackEvent(context, "novel_catalogue");
                // Without a parsed catalogue URL the drawer does not open, and only a toast is
                // shown.
                if (TextUtils.isEmpty(fictionBean.getCatalogUrl())) {
                    BrowserUtils.showCustomToast((Activity) context, "未解析到目录");
                    return;
                }
                // Gives the status bar the catalogue's colours while the drawer is open;
                // refreshThemeViews restores the reader colours when the drawer closes.
                BrowserUtils.setStatusBarMode((Activity) context, Color.parseColor(BrowserApplication.nightMode ? "#0f1217" : "#FBF6EC"));
                drawerLayout.openDrawer(Gravity.LEFT);
                catalogueAdapter.setCurrentUrl(fictionBean.getCurrentUrl());
                catalogueAdapter.setTitle(fictionBean.getTitle());
                catalogueAdapter.refreshCatalogue();
                // Reloads when there are no chapters or when the cached list belongs to another
                // catalogue URL; otherwise it reuses the list and scrolls to the current chapter.
                if (catalogueAdapter.getChapters() == null || catalogueAdapter.getChapters().size() == 0 || !catalogueAdapter.getCatalogUrl().equals(fictionBean.getCatalogUrl())) {
                    ViewUtils.setIconTint(loadingChapterIcon, BrowserApplication.appContext, R.drawable.reader_loading_icon);
                    ViewUtils.setVisibility(catalogueLoadingLayout, View.VISIBLE);
                    ViewUtils.setVisibility(catalogueFairLayout, View.GONE);
                    catalogueAdapter.setCatalogUrl(fictionBean.getCatalogUrl());
                    // Restarts the result protocol. A setMenuInfo call moves the state from 0 to 1
                    // and the handler parses it; if the 20-second message runs first, the state is
                    // still 0, so the handler stops the WebView and shows the network error.
                    menuInfoState = 0;
                    Message message2 = new Message();
                    message2.what = MSG_CHAPTER_LIST;
                    uiHandler.sendMessageDelayed(message2, 20000L);
                    webView.loadUrl(fictionBean.getCatalogUrl());
                } else {
                    // When the current chapter is found, the list scrolls to it and the method
                    // returns; otherwise only the adapter is refreshed.
                    for (int i = 0; i < catalogueAdapter.getChapters().size(); i++) {
                        if (((ChapterEntity) catalogueAdapter.getChapters().get(i)).getLink().equals(fictionBean.getCurrentUrl())) {
                            chapterRecycler.scrollToPosition(i);
                            catalogueAdapter.notifyDataSetChanged();
                            return;
                        }
                    }
                    catalogueAdapter.notifyDataSetChanged();
                }
                break;

        }
    }

    /**
     * A showing settings dialog is rebuilt for the new configuration with the same URL and type 5;
     * a hidden one is left alone.
     */
    @Override
    public void onConfigurationChanged(@NonNull Configuration newConfig) {
        super.onConfigurationChanged(newConfig);
        if (settingDialog != null) {
            if ((settingDialog.isShowing())) {
                settingDialog.cancel();
                settingDialog = null;
                SettingDialog.Builder builder = new SettingDialog.Builder(context);
                builder.setListener(this);
                builder.setUrl(fictionBean.getCurrentUrl());
                builder.setType(5);
                settingDialog = builder.build();
                settingDialog.show();
            }
        }
    }

    /**
     * Only inflates the layout; views are bound later in onViewCreated.
     */
    @Override
    public View onCreateView(LayoutInflater inflater, ViewGroup container, Bundle savedInstanceState) {
        View v = inflater.inflate(R.layout.fragment_web, container, false);
        return v;
    }

    /**
     * Pairs with the registration in onStart. Registration stays in place across stop and start
     * and ends only when the fragment is destroyed.
     */
    @Override
    public void onDestroy() {
        super.onDestroy();
        if (EventBus.getDefault().isRegistered((this)))
            EventBus.getDefault().unregister(this);
    }

    /**
     * Resets the controller's read mode to 0 on every visibility change, then resumes or pauses
     * the reader to match.
     */
    @Override
    public void onHiddenChanged(boolean hidden) {
        super.onHiddenChanged(hidden);
        controller.setReadMode(0);
        if (!hidden) {
            controller.onResumeReader();
        } else {
            controller.onReaderPaused();
        }
    }

    /**
     * Pausing the fragment stops the timer but keeps autoReading true and shows the auto-read
     * dialog; onResume starts a new timer because autoReadTimer is null.
     */
    @Override
    public void onPause() {
        super.onPause();
        if (autoReading) {
            if (autoReadTimer != null) {
                autoReadTimer.cancel();
                autoReadTimer = null;
            }
            autoReadDialog.show();
        }
    }

    /**
     * Starts as a Timer instance rather than null; elsewhere null means that no auto-read timer is
     * running.
     */
    Timer autoReadTimer = new Timer();
    /**
     * The TimerTask runs on the Timer's own thread, so each tick is posted to uiHandler to turn
     * the page on the main thread. The first tick fires immediately; with 500 ms, ticks come at 0,
     * 500, 1000 ms and so on.
     */
    private void startAutoReadTimer() {
        autoReading = true;
        autoReadTimer = new Timer();
        autoReadTimer.schedule(new TimerTask() {
            @Override
            public void run() {
                Message message = new Message();
                message.what = MSG_AUTO_TICK;
                uiHandler.sendMessage(message);
            }
        }, 0, autoReadInterval);
    }
    @Override
    public void onResume() {
        super.onResume();
        // Refreshes the reader state only on the first resume of the app, while the fragment is
        // visible and the reader is not open.
        if (!BrowserApplication.hasResumedOnce && isVisible() && !TranscodeFlags.readerMode) {
            BrowserHelper.refreshReaderState(context);
        }
        if (autoReading && autoReadTimer == null) {
            startAutoReadTimer();
        }
    }


    /**
     * Receives read-aloud progress on the main thread. readAloudNumber events are forwarded only
     * after a readAloudStart has set readAloudActive, and playReadAloud clears that flag, so
     * progress from an earlier session is ignored until the service reports a new start.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void onSendMessageEvent(BundleEvent event){
        Bundle bundle = event.getExtras();
        switch (event.getTag()){
            case "readAloudNumber":
                if (pageManager != null) {
                    if (readAloudActive) {
                        pageManager.onReadAloudNumber(bundle.getInt("readAloudNumber", 0));
                    }
                }
                break;
            case "readAloudStart":
                readAloudActive = true;
                if (pageManager != null) {
                    pageManager.speakPage(bundle.getInt("readAloudStart", 0));
                }
                break;
        }
    }
    /**
     * EventBus throws if the same subscriber registers twice, so registration happens only when it
     * is not already in place.
     */
    @Override
    public void onStart() {
        super.onStart();
        if (EventBus.getDefault().isRegistered(this)){

        }else {
            EventBus.getDefault().register(this);
        }
    }

    /**
     * flipperContainer and prefs must be set before initDrawerViews, because the views it wires
     * read them.
     */
    @Override
    public void onViewCreated(View v, Bundle savedInstanceState) {
        super.onViewCreated(v, savedInstanceState);
        flipperContainer = v.findViewById(R.id.fl_fiction);
        prefs = PreferenceManager.getDefaultSharedPreferences(context);
        initDrawerViews(v);
    }

    /**
     * Set by a readAloudStart event and cleared by playReadAloud; it gates forwarding of
     * readAloudNumber events.
     */
    private boolean readAloudActive;
    /**
     * Last status reported by the read-aloud service. handleMediaButton forces it to STOP when the
     * service is not running.
     */
    private ReadAloudService.Status readAloudStatus = ReadAloudService.Status.STOP;
    /**
     * Counts the poll ticks in the NEXT branch of upAloudState and is reset whenever that polling
     * stops.
     */
    private int autoReadLoopCount = 0;
    /**
     * Updates the media controls from the service status: PAUSE shows the resume button and hides
     * the speed list, PLAY shows the speed list, and NEXT waits for the page manager to finish
     * turning before reading on.
     */
    @Subscribe(threadMode = ThreadMode.MAIN)
    public void upAloudState(ReadAloudService.Status state){
        readAloudStatus = state;
        switch (state){
            case PAUSE:
                ViewUtils.setImageRes(
                        mediaPlayIcon, R.drawable.reader_media_play);
                ViewUtils.setVisibility(autoPageButton,View.GONE);
                ViewUtils.setVisibility(mediaPlayButton, View.VISIBLE);
                ViewUtils.setVisibility(readSpeedRecycler, View.INVISIBLE);
                break;
            case PLAY:
                ViewUtils.setImageRes(
                        mediaPlayIcon, R.drawable.reader_media_playing);
                ViewUtils.setVisibility(autoPageButton, View.GONE);
                ViewUtils.setVisibility(mediaPlayButton, View.GONE);
                ViewUtils.setVisibility(readSpeedRecycler, View.VISIBLE);
                break;
            // If there is no page manager, the service is stopped, since there is no text to
            // continue with.
            case NEXT:
                if(pageManager == null){
                    ReadAloudService.stopReadAloud(getActivity());
                    break;
                }
                // If the page manager has not reached the read-aloud end, read-aloud stops and a
                // 300 ms poll starts. The poll restarts reading as soon as isReadAloudAtEnd is
                // true, and gives up after the count passes 10: ticks 1 to 11 raise it from 0 to
                // 11, and the 12th tick cancels. If it is already at the end, nothing happens
                // here.
                if(!pageManager.isReadAloudAtEnd()){
                    ReadAloudService.stopReadAloud(getActivity());
                    ViewUtils.setVisibility(mediaControlLayout, View.GONE);
                    ViewUtils.setVisibility(autoPageButton, View.VISIBLE);
                    // 每 300ms 重试翻页，最多约 10 次，成功后继续朗读
                    Timer size = new Timer();
                    size.schedule(new TimerTask() {
                        @Override
                        public void run() {
                            // Timer callbacks run off the main thread, so the check and the
                            // restart are posted to uiHandler, which touches the page manager only
                            // on the main thread.
                            uiHandler.post(new Runnable() {
                                @Override
                                public void run() {
                            if(autoReadLoopCount > 10){
                                size.cancel();
                                autoReadLoopCount = 0;
                                return;
                            }else{
                                autoReadLoopCount ++;
                            }
                            String btn = "run:循环执行 " + autoReadLoopCount + "次";
                            if(pageManager.isReadAloudAtEnd()){
                                size.cancel();
                                playReadAloud();
                                autoReadLoopCount = 0;
                            }
                                }
                            });
                        }
                    }, 300,  300);
                }
                break;
            // For any other status, the page view is redrawn with direction 0, and then with
            // direction 1 after setting -1 and 1 in turn.
            default:
                pageView.setPageDirection(0);
                pageView.invalidate();
                pageView.setPageDirection(-1);
                pageView.setPageDirection(1);
                pageView.invalidate();
                break;

        }
    }
    @Override
    public void onMenuHidden() {
        hideMenuIfNeeded();
    }

    /**
     * Methods exposed to the catalogue page's JavaScript. WebView calls them on a background
     * thread, so setMenuInfo hands its result to uiHandler instead of touching views.
     */
    class JsBridge {

        @JavascriptInterface
        public void setMenuInfo(String str) {
            Message message = new Message();
            message.obj = str;
            message.what = MSG_CHAPTER_LIST;
            // A first result moves the state from 0 to 1. A second result arriving before the
            // handler has consumed the first finds 1 and moves it to 2, and the handler then shows
            // the network error.
            menuInfoState = menuInfoState == 0 ? 1 : 2;
            uiHandler.sendMessage(message);
        }

        /**
         * Called from the JavaScript thread; it delegates directly to the tab without switching
         * threads.
         */
        @JavascriptInterface
        public void reloadNextChapter() {
            tab.reloadNextChapter();
        }

        @JavascriptInterface
        public void loadNextpage() {
        }
        /**
         * URL-encodes the page URL as UTF-8 and opens it under the configured domain's
         * transcodewordless path; any failure is only printed.
         */
        @JavascriptInterface
        public void sendTranscodeWordless(String str) {
            try {
                WebPageOpener.openTranscodeUrl(WebFragment.this.context, AppPreferences.getInstance().getValidDomain() + "/transcodewordless?url=" + URLEncoder.encode(str, "utf-8"));
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * In reader mode, a message containing "正在加载" (loading) shows the loading overlay once and
     * queues a 10-second hide; any other message hides the overlay at once. Outside reader mode
     * the overlay is always hidden.
     */
    @Override
    public void onLoadStatusMessage(String str) {
        if (TranscodeFlags.readerMode) {
            if (str.contains("正在加载")) {
                // Stops repeated loading messages from queuing more hide messages until the
                // current 10-second timeout has run and cleared this flag.
                if (!loadingTimeoutPending) {
                    ViewUtils.setVisibility(loadingLayout, View.VISIBLE);
                    ViewUtils.setIconTint(loadingIcon, BrowserApplication.appContext, R.drawable.reader_loading_icon);
                    Message msg = new Message();
                    msg.what = MSG_RESTORE_PAGE_UNUSED;
                    uiHandler.sendMessageDelayed(msg, 10000L);
                    loadingTimeoutPending = true;

                }
            } else {
                ViewUtils.setVisibility(loadingLayout,View.GONE);
            }
        } else {
            ViewUtils.setVisibility(loadingLayout, View.GONE);
        }
                    String name = "errorMsg======: " + str;

    }
    /**
     * True while a 10-second loading-overlay timeout is queued.
     */
    private boolean loadingTimeoutPending = false;
    /**
     * Routes the banner visibility through uiHandler, so callers on any thread can use it.
     */
    public void sendLoadingState(boolean visible) {
        Message message = new Message();
        message.what = MSG_BANNER_VISIBLE;
        message.obj = visible;
        uiHandler.sendMessage(message);
    }

    /**
     * Does nothing unless the banner is visible. Clearing the images and removing queued scroll
     * messages stops the auto-scroll loop.
     */
    public void hideBannerPanel() {
        if (bannerLayout != null) {
            if (bannerLayout.getVisibility() == View.VISIBLE) {
                bannerLayout.setVisibility(View.GONE);
                bannerVisible = false;
                bannerImages.clear();
                bannerAdapter.setImages(bannerImages);
                uiHandler.removeMessages(MSG_BANNER_SCROLL);
            }
        }
    }

    /**
     * Creates the DAO only when the database is available, so bookmarkDao can remain null; callers
     * either catch the resulting exception or call this again.
     */
    private void initBookmarkDao() {
        SQLiteDatabase db = NovelTranscodeManager.getInstance(context).getDatabase();
        if (db == null) return;
        bookmarkDao = new TranscodeDao(db, context);
    }

    /**
     * Public entry point for callers that have made the database available after this view was
     * created.
     */
    public void reinitBookmarkDao() {
        initBookmarkDao();
    }

    @Override
    public void onPageStateChanged(int i) {}

    @Override
    public void onPageReady() {}


    /**
     * Called by the page manager when a chapter is skipped; the hint explains why, based on the
     * pending flags.
     */
    @Override
    public void onSkipChapter() {
        showToastHint();
    }

    /**
     * Each hint kind has its own timestamp, so different hints do not throttle one another.
     */
    private long lastLoadingToast = 0;
    private long lastNoNextToast = 0;
    private long lastRetryToast = 0;
    /**
     * Hints are checked in priority order: no next chapter, then retry, then still loading; each
     * repeats at most once every 2 seconds. For example, two no-next calls 1.5 s apart show one
     * toast. The loading hint is skipped while a menu or the settings panel is visible.
     */
    public void showToastHint() {
        if (hasNextChapterPending) {
            // 两次提示至少间隔 2 秒
            if (System.currentTimeMillis() - lastNoNextToast > 2000) {
                LoadingToast.show(context, "没有下一章了", Toast.LENGTH_LONG);
                lastNoNextToast = System.currentTimeMillis();
            }
        } else if (retryPending) {
            if (System.currentTimeMillis() - lastRetryToast > 2000) {
                LoadingToast.show(context, "加载失败,正在重试", Toast.LENGTH_LONG);
                lastRetryToast = System.currentTimeMillis();
                // The retry hint is shown once per failure: the flag is cleared and progress is
                // saved after the toast.
                retryPending = false;
                saveReadProgress();
            }
        } else {
            if (bottomMenuLayout.getVisibility() != View.VISIBLE && settingLayout.getVisibility() != View.VISIBLE) {
                if (System.currentTimeMillis() - lastLoadingToast > 2000) {
                    LoadingToast.show(context, "仍在努力加载中", Toast.LENGTH_LONG);
                    lastLoadingToast = System.currentTimeMillis();
                }
            }
        }
    }

    /**
     * Registering a callback also shows the banner, which is ignored while the reader is open.
     */
    public void setClickCallback(ClickCallback callback) {
        clickCallback = callback;
        showBannerPanel();
    }

    /**
     * The media layout hides itself 3 seconds after each show.
     */
    @Override
    public void showMediaLayout() {
        ViewUtils.setVisibility(mediaLayout, View.VISIBLE);
        Message message = new Message();
        message.what = MSG_MEDIA_HIDE;
        uiHandler.sendMessageDelayed(message, 3000L);
    }

    @Override
    public void onPageLoaded() {

    }

    @Override
    public void onPageProgress(int i) {

    }

    /**
     * The menu key toggles the auto-read dialog during auto-reading, and the reader menus
     * otherwise.
     */
    @Override
    public void onKeyMenu() {
        if (autoReading) {
            toggleAutoReadDialog();
        } else {
            toggleMenuVisibility();
        }
    }

    public void onPageEnd() {
    }

    /**
     * Delegates to the page manager, so it throws before openReader has created one;
     * MSG_OPEN_FICTION calls it only after a null check.
     */
    @Override
    public List<FictionBean> getFictionBeanList2() {
        return pageManager.getFictionBeanList();
    }

    /**
     * At chapter index 0 with no current chapter, it saves progress and re-adds the bookmark if
     * the book is bookmarked. While read-aloud runs, reaching the content end or chapter 0
     * restarts reading. A "readAloud" intent extra starts playback once chapter info exists, and
     * is then cleared so it fires only once.
     */
    @Override
    public void onPageChanged(int param, int chapterIndex, int currentPage, boolean hasContentEnd) {
        if( chapterIndex == 0 && pageManager.getCurrentChapter() == null){
            saveReadProgress();
            if(bookmarked){
                addBookmark();
            }
        }
        if(ReadAloudService.isRunning){
            if (hasContentEnd) {
                playReadAloud();
                return;
            }

            if (chapterIndex == 0) {
                playReadAloud();
                return;
            }
        }

        if (getActivity().getIntent().getBooleanExtra("readAloud", false) ) {
            if(currentPage >= 0){
                if(pageManager.getChapterInfo() != null){
                    getActivity().getIntent().putExtra("readAloud", false);
                    handleMediaButton("mediaBtnPlay");
                }
            }
        }

    }

    /**
     * Must be called once for each new tab so that indexes stay aligned with
     * ConfigPreferences.getCurrentPosition.
     */
    public void addNovelInfo() {
        novelTextInfos.add(new NovelTextInfo(0, false));
    }

    /**
     * Out-of-range indexes are ignored; for example, with three entries, index 3 or -1 removes
     * nothing.
     */
    public void removeNovelInfo(int pageIndex) {
        try {
            if ((novelTextInfos == null) ||
                    (pageIndex < 0) ||
                    (pageIndex > novelTextInfos.size() - 1)) return;
            novelTextInfos.remove(pageIndex);
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Opens the tab's URL as a web page, then closes the reader without the exit prompt and with
     * the per-tab state reset.
     */
    void exitReader() {
        try {
            AppUtils.openUrl(context, tab.getUrl());
        } catch (Exception e) {
            e.printStackTrace();
        }
        closeReader(false, true);
    }

    /**
     * A GONE bottom menu counts as hidden; INVISIBLE counts as shown, so the call hides it.
     */
    private void toggleMenuVisibility() {
        if (bottomMenuLayout.getVisibility() == View.GONE) {
            toggleMenu(1);
        } else {
            toggleMenu(0);
        }
    }
    /**
     * Animates the banner only outside reader mode and only while the banner is marked visible.
     */
    public  void setBottomVisible(boolean visible){
        if(!(TranscodeFlags.readerMode) && (bannerVisible)){
            MenuAnimator.showView(bannerLayout,visible);
        }
    }

    public void detachFlipper(ViewFlipper vf) {
        if (flipperContainer != null) {
            flipperContainer.removeView(vf);
        }
    }
    /**
     * Makes the flipper fill the container in both directions.
     */
    private FrameLayout.LayoutParams createFullLayoutParams(){
        return  new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);

    }

    /**
     * The flipper is stored before the null checks, so onActivityCreated can add it later if the
     * container does not exist yet. Existing ViewFlipper children are removed before it is added.
     */
    public void attachFlipper(ViewFlipper vf) {
        try {
            flipper = vf;
            if (flipperContainer == null) return;
            if (vf == null) return;
            for (int i = 0; i < flipperContainer.getChildCount(); i++) {
                if (flipperContainer.getChildAt(i) instanceof ViewFlipper) {
                    flipperContainer.removeViewAt(i);
                }
            }
            flipperContainer.addView(flipper, createFullLayoutParams());
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * If the reader was showing for the current tab, it re-attaches the page view and rebuilds the
     * reader 500 ms later through MSG_RESTORE_PAGE. A missing entry is caught and printed.
     */
    public void saveCurrentPage() {

        try {
            int index = ConfigPreferences.getCurrentPosition(context);
            NovelTextInfo shown = novelTextInfos.get(index);
            if(shown.isShowNovel()) {
                controller.attachPageView();
                uiHandler.sendEmptyMessageDelayed(MSG_RESTORE_PAGE, 500L);
            }

        }catch (Exception e){
            e.printStackTrace();
        }
    }

    /**
     * Stops read-aloud before exiting so playback does not continue after the reader closes.
     */
    public void stopReadAndExit() {
        if (ReadAloudService.isRunning) {
            ReadAloudService.stopReadAloud(getActivity());
        }
        exitReader();
    }

    /**
     * reloadPageManager true takes the tab's page view and builds a new page manager for
     * fictionBean. False reuses the current one, as MSG_RESTORE_PAGE does before building its own.
     * Everything runs inside one try, so a failure part way leaves the later steps undone.
     */
    public void openReader(boolean reloadPageManager) {
        try {
            if(reloadPageManager) {
                pageView = tab.getPageView();
                pageManager = pageView.createPageManager(fictionBean, this, this);
            }
            pageView.setTouchListener(this);
            // Exact float comparison against the three values applyFontSizeOption stores; any
            // other saved value falls back to option 2, which rewrites the spacing to 1.2 and 2.0.
            if(ReadConfig.getInstance().getLineSpacing() == 1.8f){
                applyFontSizeOption(1);
            } else if(ReadConfig.getInstance().getLineSpacing() == 1.2f){
                applyFontSizeOption(2);
            }else if(ReadConfig.getInstance().getLineSpacing() == 0.6f){
                applyFontSizeOption(3);
            }else {
                applyFontSizeOption(2);
            }
            setPageAnimation(ReadConfig.getInstance().getPageMode());
            // The auto-page button and media controls are handled only on API levels above
            // Marshmallow, the same condition toggleMenu uses.
            if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
                if(ReadAloudService.isRunning){
                    ViewUtils.setVisibility(mediaControlLayout, View.VISIBLE);
                    ViewUtils.setVisibility(autoPageButton, View.GONE);

                }else {
                    ViewUtils.setVisibility(mediaControlLayout, View.GONE);
                    ViewUtils.setVisibility(autoPageButton, View.VISIBLE);
                }
            }
            //恢复
            if(reloadPageManager && ConfigPreferences.getCurrentPosition(context)<= novelTextInfos.size()-1){
                // Only the upper bound is checked before indexing, so there must be an entry for
                // the current tab.
                novelTextInfos.get(ConfigPreferences.getCurrentPosition(context)).setShowNovel(true);
            }
            readerLayout.setVisibility(View.VISIBLE);
            // The novel tip setting is written only when the tip has not been shown and the novel
            // dialog has not been cancelled.
            boolean novelHintShown = ConfigPreferences.isNovelTipShown(context);
            if (!novelHintShown) {
                if (!ConfigPreferences.isCancelNovelDialog(context)) {
                    ConfigPreferences.setNovelTip(context, 1);
                }
            }

            if (BrowserApplication.statsEnabled) {
                BrowserHelper.markReaderOpened(context);
            }

            // From here on, the banner code, the drawer listener and the menu logic treat the
            // reader as open.
            TranscodeFlags.readerMode = true;
            progressSavePending = true;
            refreshThemeViews();

            // The bookmark state is looked up by the same catalogue key that addBookmark stores.
            String catalogKey = controller.getCurrentTab().getUrl();
            catalogKey = resolveCatalogUrl(catalogKey);

            // Retries the DAO in case the database was not ready when the view was created.
            if (bookmarkDao == null) {
                initBookmarkDao();
            }

            try {
                bookmarked = bookmarkDao.isUrlSaved(catalogKey);
                bookmarkLabel.setText(bookmarked ? "书签" : "加书签");
            } catch (Exception e) {
                e.printStackTrace();
            }

            // The reader opens with its menus showing, and then the banner is hidden behind it.
            toggleMenu(1);
            DateUtils.updateDailyDate(context, 1);
            hideBannerPanel();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
    /**
     * Repaints the menus, the catalogue and the theme buttons for the current day or night mode,
     * keeps the sort icon in step with ascendingOrder, and reapplies the saved reading theme and
     * tip colours.
     */
    public void refreshThemeViews() {
        progressLabel.setText("" + ConfigPreferences.getNightColorMd5(context));
        nightModeIcon.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.round_blue_bg : R.drawable.novel_bottom_button_bg);
        nightModeIcon.setImageResource(BrowserApplication.nightMode ? R.drawable.novel_day_mode : R.drawable.novel_night_mode);
        nightModeLabel.setText(BrowserApplication.nightMode ? "夜间" : "日间");
        themeButton1.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.read_theme1_night : R.drawable.read_theme1_day);
        themeButton2.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.read_theme2_night : R.drawable.read_theme2_day);
        themeButton3.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.read_theme3_night : R.drawable.read_theme3_day);
        dayNightBgView.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.read_theme4_night : R.drawable.read_theme4_day);

        navLine.setBackgroundResource(BrowserApplication.nightMode ? R.color.catalogue_divider_night : R.color.color_E8E3DA);
        backWebLabel.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? R.color.catalogue_button_text_night : R.color.tv_title_color));
        chapterNavLabel.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? R.color.catalogue_button_text_night : R.color.tv_title_color));
        backWebLabel.setBackgroundResource(BrowserApplication.nightMode ? R.drawable.shape_chapterweb_back_night : R.drawable.shape_chapterweb_back);
        chapterNavLabel.setBackgroundResource(!BrowserApplication.nightMode ? R.drawable.shape_chapterweb_back : R.drawable.shape_chapterweb_back_night);
        chapterLabel.setTextColor(context.getResources().getColor(BrowserApplication.nightMode ? R.color.fiction_frame_tx1_n : R.color.tv_title_color));
        chapterSortLabel.setTextColor(context.getResources().getColor(!BrowserApplication.nightMode? R.color.tv_title_color :  R.color.catalogue_button_text_night));
        if (!ascendingOrder) {
            ViewUtils.setImageRes(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_reverse : R.drawable.read_catalogue_day_reverse);
        } else {
            ViewUtils.setImageRes(chapterSortIcon, BrowserApplication.nightMode ? R.drawable.read_catalogue_night_positive : R.drawable.read_catalogue_day_positive);
        }
        // Reapplying the saved theme also resets the page background and the status bar colour.
        setReadTheme(ReadConfig.getInstance().getThemeMode());
        applyTextColors();
    }
    /**
     * Every status marks progress for saving. Status 1 records that there is no next chapter and
     * tells the page manager a page change is pending; status 2 arms the retry hint; other values
     * do nothing more.
     */
    public void onAutoPageState(int status) {
        progressSavePending = true;
        switch (status) {
            case 1:
                hasNextChapterPending = true;
                pageManager.pendingPageChange = true;
                break;
            case 2:
                retryPending = true;
                break;
        }
    }
    /**
     * The catalogue's tip labels share one colour chosen by night mode.
     */
    private void applyTextColors() {
        int color;
        if (BrowserApplication.nightMode) {
            color = context.getResources().getColor(R.color.catalogue_tip_text_night);
        } else {
            color =  context.getResources().getColor(R.color.catalogue_tip_text_day);
        }
        loadingNavLabel.setTextColor(color);
        catalogueEmptyText.setTextColor(color);
        catalogueFairText.setTextColor(color);
    }
    /**
     * Saves at most once per arming of progressSavePending; a later call does nothing until
     * openReader, onAutoPageState or MSG_OPEN_FICTION sets it again.
     */
    public void saveReadProgress() {
        if ((progressSavePending && uiHandler != null)) {
            progressSavePending = false;
            controller.getCurrentTab().saveProgress(fictionBean);
        }
    }
    /**
     * Uses the same gate as saveReadProgress and postPageAction, so whichever runs first clears it
     * and the others are skipped until it is set again.
     */
    public void jumpToChapter(ChapterEntity chapterEntity) {
        if ((progressSavePending && uiHandler != null)) {
            progressSavePending = false;
            tab.jumpToChapterEntity(chapterEntity);
        }
    }

    /**
     * A bookmarked book of a VIP user exits without asking. Otherwise the dialog offers to
     * bookmark (not yet bookmarked) or just to leave (bookmarked): confirm bookmarks if needed and
     * stays in the reader, while cancel stops read-aloud and exits.
     */
    public void showFictionDialog() {
        if (bookmarked && BrowserApplication.isVipUser) {
            exitReader();
            return;
        }
        if (bookmarked) {
            fictionDialog.setPromptText(context.getString(R.string.fiction_dialog_tv1));
            fictionDialog.setOkText(context.getString(R.string.fiction_dialog_ok1), BrowserApplication.nightMode);
        } else {
            fictionDialog.setPromptText(context.getString(R.string.fiction_dialog_tv2));
            fictionDialog.setOkText(context.getString(R.string.fiction_dialog_ok2), BrowserApplication.nightMode);
        }
        // A new listener is set on every call, so the callbacks see the bookmark state as it is
        // when they run.
        fictionDialog.setListener(new FictionExitDialog.ExitListener() {
            @Override
            public void onConfirm() {
                if (!bookmarked) {
                    addBookmark();
                    if (bookmarked) {
                        Toast.makeText(context, "已成功添加书签", Toast.LENGTH_LONG).show();
                        bookmarkLabel.setText("书签");
                    }
                }
                fictionDialog.dismiss();
            }

            @Override
            public void onCancel() {

                if(ReadAloudService.isRunning){
                    ReadAloudService.stopReadAloud(getActivity());
                }
                ViewUtils.setVisibility(loadingLayout, View.GONE);
                exitReader();
                fictionDialog.dismiss();
            }
        });
        // The menus are shown behind the dialog so the reader stays usable if the user stays.
        fictionDialog.show();
        toggleMenu(1);
    }

    /**
     * Ignored unless progressSavePending is set. The work is posted to the main thread, and action
     * 1 applies the pending page change before the page is finalized.
     */
    public  void postPageAction(final int action){
        if (!progressSavePending) return;
        uiHandler.post(new Runnable() {
            @Override
            public void run() {
                if (pageManager == null) return;
                hideMenuIfNeeded();
                if (action == 1) {
                    pageManager.handlePendingChange();
                }
                pageManager.finalizePage();
            }
        });

    }


    /**
     * If the service is not running, the status is forced to STOP and the service is initialized,
     * so every action falls to the default branch and starts reading the current page. Play
     * resumes from PAUSE and restarts from PLAY, and next and previous send their service
     * commands.
     */
    public  void handleMediaButton(String btnAction){

        if (!ReadAloudService.isRunning) {
            readAloudStatus = ReadAloudService.Status.STOP;
            ReadAloudInit.initReadAloud(getActivity());
        }
        switch (readAloudStatus) {
            case PAUSE:
                switch (btnAction) {
                    case "mediaBtnNext":
                        if (pageManager != null) {
                            pageManager.nextReadAloudPage();
                        }
                        ReadAloudService.toggleReadAloud(getActivity());
                        break;
                    case "mediaBtnPlay":
                        ReadAloudService.toggleReadAloud(getActivity());
                        break;
                    case "mediaBtnPrev":
                        // Sends the command code shown here to the service and then resumes
                        // reading; the PLAY branch sends a different code and pauses instead.
                        ReadAloudService.sendCommand(getContext(), 361);
                        ReadAloudService.resumeReading(getActivity());
                        break;
                    default:
                        break;

                }
                break;
            case PLAY:
                switch (btnAction) {
                    case "mediaBtnNext":
                        if (pageManager != null) {
                            pageManager.isReadAloudAtEnd();
                        }
                        break;
                    case "mediaBtnPlay":
                        ReadAloudService.restartReadAloud(getActivity());
                        break;
                    case "mediaBtnPrev":
                        ReadAloudService.sendCommand(getContext(), 10);
                        ReadAloudService.pauseReading(getActivity());
                        break;
                    default:
                        break;

                }
                break;
            default:
                playReadAloud();
                break;
        }
    }

    /**
     * Clears readAloudActive so progress events from the old session are ignored, then starts the
     * service with the current page text and page index; empty text or no page manager starts
     * nothing.
     */
    private void playReadAloud() {
        readAloudActive = false;
        String content = pageManager != null ? pageManager.getCurrentText() : null;
        if (pageManager != null && !UrlUtils.isEmpty(content)) {
            ReadAloudService.startReadAloud(getActivity(), false, content, "XXXXX", "XXXXX", pageManager.getPageIndex());
        }
    }

    /**
     * The tab is replaced only when a non-null one is passed. Loading is posted to uiHandler, so
     * it runs on the main thread after the current work finishes.
     */
    public void openFiction(FictionBean fictionBean, Handler handler, Tab tab) {
        if (tab != null) {
            this.tab = tab;
        }
        this.fictionBean = fictionBean;
        Message message = new Message();
        message.what = MSG_OPEN_FICTION;
        uiHandler.sendMessage(message);
    }
    /**
     * Implemented by callers that want to know when the banner is tapped.
     */
    public interface ClickCallback {
        void onClick();
    }
    /**
     * The Handler binds to the looper of the thread that constructs the fragment. All deferred UI
     * work, timeouts and the catalogue results arriving from the JavaScript bridge go through its
     * switch.
     */
    Handler uiHandler = new Handler(new Handler.Callback() {
        @Override
        public boolean handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_OPEN_FICTION:
                    progressSavePending = true;
                    ViewUtils.setVisibility(loadingLayout, View.GONE);
                    // Without a page manager, only the overlay is hidden; the stored fictionBean
                    // is loaded later through openReader.
                    if (pageManager == null) {
                        break;
                    }
                    if (fictionBean != null) {
                        pageManager.loadFiction(fictionBean);
                    }
                    // A single-item fiction list jumps to its start and skips the page reload,
                    // leaving hasNextChapterPending unchanged.
                    if(getFictionBeanList2() != null) {
                        if(getFictionBeanList2().size() == 1){
                            pageManager.jumpTo(0, 0);
                            break;
                        }
                    }
                    hasNextChapterPending = false;
                    pageManager.reloadPages();
                    break;
                case MSG_MEDIA_HIDE:
                    ViewUtils.setVisibility(mediaLayout, View.GONE);
                    MediaServiceHelper.setMediaActive(BrowserApplication.appContext, false);
                    break;
                // Timeout for the loading overlay from onLoadStatusMessage: it allows the next
                // loading message to queue a new timeout and hides the overlay if it is still
                // showing.
                case MSG_RESTORE_PAGE_UNUSED:
                    loadingTimeoutPending = false;
                    if (ViewUtils.isVisible(loadingLayout)) {
                        ViewUtils.setVisibility(loadingLayout, View.GONE);
                    }
                    break;
                // Advances the banner only outside reader mode and while bannerPosition is below
                // twice the image count, which is 8 for the four images. The pager moves only
                // while bannerIndex is under 8 and DateUtils.updateDailyDate(context, 0) returns
                // true; otherwise that helper is called with 1 instead.
                case MSG_BANNER_SCROLL:
                    boolean readingActive = TranscodeFlags.readerMode;
                    if ((!readingActive) && (bannerPosition < bannerImages.size() * 2)) {
                        int currentItem = bannerPager.getCurrentItem();
                        if ((bannerIndex < 8) && DateUtils.updateDailyDate(context,0)) {
                            bannerIndex = currentItem + 1;
                            bannerPager.setCurrentItem(bannerIndex, true);
                        } else {
                            DateUtils.updateDailyDate(context,1);
                        }
                    }
                    break;
                // The layout changes only outside reader mode, but the flag is always recorded so
                // that setBottomVisible and the banner code see the latest request.
                case MSG_BANNER_VISIBLE:
                    boolean isVisible = (boolean)msg.obj;
                    if(!(TranscodeFlags.readerMode)){
                        bannerLayout.setVisibility(isVisible ? View.VISIBLE :View.GONE);
                    }
                    bannerVisible = isVisible;
                    break;
                // Each timer tick turns the page using the current interval.
                case MSG_AUTO_TICK:
                    pageView.autoTurn(autoReadInterval);
                    break;
                // Rebuilds the reader after a tab switch: it refreshes fictionBean from the tab,
                // reopens the views without a new manager, builds a manager on the tab's page
                // view, then restores the chapter list and the chapter and page saved by the tabs
                // button.
                case MSG_RESTORE_PAGE:
                    if (tab.getFictionBean() != null) {
                        fictionBean = tab.getFictionBean();
                    }
                    openReader(false);
                    pageView = tab.getPageView();
                    pageManager = pageView.createPageManager(fictionBean, WebFragment.this, WebFragment.this);
                    int pageIndex = ConfigPreferences.getCurrentPosition(context);
                    pageManager.setFictionBeanList(novelTextInfos.get(pageIndex).getFictionBeanList());
                    pageManager.jumpTo(novelTextInfos.get(pageIndex).getCurChapterPos(),novelTextInfos.get(pageIndex).getCurPagePos());
                    break;
                // State 1 is a result to parse; state 0 means the timeout ran before any result;
                // state 2 means a second result arrived before the first was handled.
                case MSG_CHAPTER_LIST:
                    switch (menuInfoState) {
                        case 1:
                            // Removing every queued MSG_CHAPTER_LIST cancels the pending timeout,
                            // so it cannot later report a network error for a load that succeeded.
                            uiHandler.removeMessages(MSG_CHAPTER_LIST);
                            menuInfoState = 0;
                            Gson gson = new Gson();
                            try {
                                // msg.obj must be the JSON string from setMenuInfo. A malformed
                                // string or a missing chapter array is caught and printed, and the
                                // loading view stays as it was.
                                ChapterListEntity chapterListEntity = gson.fromJson(msg.obj.toString(), ChapterListEntity.class);
                                // An empty chapter array ends load-more and any refresh. If
                                // chapters are already listed, it shows "no more chapters";
                                // otherwise it shows the unparsable-catalogue state, whose label
                                // falls through to back-to-web when tapped.
                                if (chapterListEntity.getChapter().size() == 0) {
                                    //加载更多
                                    if (appendingChapters) {
                                        appendingChapters = false;
                                        catalogueAdapter.setFooterState(3);
                                        catalogueAdapter.notifyDataSetChanged();
                                    }
                                    if (refreshLayout.getState() == RefreshState.Refreshing) {
                                        BrowserUtils.showCustomToast((Activity) context, "没有更多章节");
                                        refreshLayout.finishRefresh();

                                    }
                                    if (catalogueAdapter.getChapters().size() != 0) {
                                        BrowserUtils.showCustomToast((Activity) context, "无更多章节");
                                    } else {
                                        ViewUtils.setText(catalogueFairText, "目录不支持解析");
                                        ViewUtils.setText(catalogueEmptyText, "回网页目录");
                                        ViewUtils.setVisibility(catalogueFairLayout, View.VISIBLE);
                                        ViewUtils.setVisibility(catalogueLoadingLayout, View.GONE);
                                        ViewUtils.setVisibility(chapterRecycler, View.INVISIBLE);
                                    }
                                    return false;

                                }
                                // From here the result has chapters: its next link and page
                                // choices replace the stored ones before the result is merged.
                                ViewUtils.setVisibility(chapterRecycler, View.VISIBLE);
                                nextPageUrl = chapterListEntity.getNext();
                                List<ChapterEntity> chapters = chapterListEntity.getChapter();
                                // The chapter-nav label is shown only when the page offered page
                                // choices.
                                selectList = chapterListEntity.getSelect();
                                if ((selectList != null) && (selectList.size() != 0)) {
                                    ViewUtils.setVisibility(chapterNavLabel, View.VISIBLE);
                                } else {
                                    ViewUtils.setVisibility(chapterNavLabel, View.INVISIBLE);
                                }
                                // A load-more result is appended only in ascending order; in
                                // descending order new pages come in through refresh instead.
                                if (appendingChapters) {
                                    appendingChapters = false;
                                    catalogueAdapter.setFooterState(3);
                                    if (ascendingOrder) {
                                        catalogueAdapter.appendChapters(chapters);
                                    }
                                    return false;
                                }
                                // A refresh result is reversed and prepended only in descending
                                // order, so the newest chapters stay at the top.
                                if (refreshLayout.getState() == RefreshState.Refreshing) {
                                    refreshLayout.finishRefresh();
                                    if (!ascendingOrder) {
                                        Collections.reverse(chapters);
                                        catalogueAdapter.prependChapters(chapters);
                                    }
                                    return false;
                                }
                                // A fresh load replaces the list, reversed first when the order is
                                // descending, and the loading and error views are hidden.
                                if (!ascendingOrder) {
                                    Collections.reverse(chapters);
                                }
                                catalogueAdapter.setChapters(chapters);
                                ViewUtils.setVisibility(catalogueLoadingLayout, View.GONE);
                                ViewUtils.setVisibility(catalogueFairLayout, View.GONE);

                                // Scrolls to the first chapter whose link equals the reader's
                                // current URL.
                                for (int i = 0; i < chapters.size(); i++) {
                                    if (chapters.get(i).getLink().equals(fictionBean.getCurrentUrl())) {
                                        chapterRecycler.scrollToPosition(i);
                                        break;
                                    }
                                }
                            } catch (Exception e) {
                                e.printStackTrace();
                            }
                            break;
                        case 0:
                            // 超时仍未收到目录
                            webView.stopLoading();
                            // Falls through: a timeout shows the same network error as state 2.
                        case 2:
                            // Timeout and double-result cases both reset the state and show the
                            // network error; the empty label reads "刷新" (refresh), which onClick
                            // uses to retry.
                            menuInfoState = 0;
                            ViewUtils.setText(catalogueFairText, "网络异常，请刷新页面");
                            ViewUtils.setText(catalogueEmptyText, "刷新");
                            ViewUtils.setVisibility(catalogueFairLayout, View.VISIBLE);
                            ViewUtils.setVisibility(catalogueLoadingLayout, View.GONE);
                            ViewUtils.setVisibility(chapterRecycler, View.INVISIBLE);
                            break;
                    }
                    break;
            }
            return false;
        }
    });

    /**
     * Only outside reader mode. It reloads the images and restarts the scroll loop with a 2-second
     * first delay, removing any queued step first so that only one loop runs.
     */
    public void showBannerPanel() {
        if (!(TranscodeFlags.readerMode)){
            bannerLayout.setVisibility(View.VISIBLE);
            bannerVisible = true;
            loadBannerImages();
            uiHandler.removeMessages(MSG_BANNER_SCROLL);
            uiHandler.sendEmptyMessageDelayed(MSG_BANNER_SCROLL, 2000);
        }
    }
    /**
     * Returns the parsed catalogue URL when it starts with http, ignoring case. Otherwise it cuts
     * the current URL at its last slash, so a path ending in /book/7/12.html gives a key ending in
     * /book/7. A null fictionBean or a URL with no slash makes it return the current URL
     * unchanged.
     */
    private String resolveCatalogUrl(String currentUrl) {
        try {
            String catalogUrl = fictionBean.getCatalogUrl();
            if (TextUtils.isEmpty(catalogUrl) || !catalogUrl.toLowerCase().startsWith("http")) {
                catalogUrl = currentUrl.substring(0, currentUrl.lastIndexOf("/"));
            }
           return catalogUrl;
        } catch (Exception e) {
            return currentUrl;
        }
    }
    private void toggleMenu(int action) {

        // Hiding the menu reports the analytics flags that are set and clears them, so each change
        // is reported once.
        if (action != 1) {
            if (dayNightChanged) {
                dayNightChanged = false;
                if (BrowserApplication.nightMode) {
                    AnalyticsHelper.trackEventWithLabel(context, "novel_night_background", "背景" + TranscodeFlags.getBackgroundText(context));
                } else {
                    AnalyticsHelper.trackEventWithLabel(context, "novel_day_background", "背景" + TranscodeFlags.getBackgroundText(context));
                }
            }
            if (fontSizeChanged) {
                fontSizeChanged = false;
                AnalyticsHelper.trackEventWithLabel(context, "novel_revise_fontsize", "字号" + TranscodeFlags.getFontSizeText(context));
            }
            if (fontRowSpacingChanged) {
                fontRowSpacingChanged = false;
                AnalyticsHelper.trackEventWithLabel(context, "novel_revise_rowspacing", "行高" + TranscodeFlags.getRowSpacingText(context));
            }
        }

        // Every call hides the controller's reader panel and animates the settings panel out
        // before the menus are set.
        controller.hideReaderPanel();
        menuVisible = (action == 1);
        MenuAnimator.showView(settingLayout,false);
        // If the settings panel still reports VISIBLE, the menus are left alone and marked hidden;
        // otherwise the bottom and top menus and the URL bar follow the requested state.
        if((settingLayout.getVisibility() == View.VISIBLE)) {
            menuVisible =false;
        }else{
            MenuAnimator.setBottomMenu(bottomMenuLayout,menuVisible);
            MenuAnimator.bindMenu(context,urlLabel ,menuVisible,this);
            MenuAnimator.showView(topMenuLayout ,menuVisible);
        // The auto-page button follows the menu only on API levels above Marshmallow, matching
        // openReader.
        if (Build.VERSION.SDK_INT > Build.VERSION_CODES.M) {
            MenuAnimator.setFabVisible(autoPageButton,menuVisible);

        }}

    }


    /**
     * Always ends auto-reading. With showPrompt it only shows the exit dialog, whose cancel path
     * calls exitReader and then returns here without the prompt. Otherwise it clears the
     * catalogue, closes the drawer, hides the reader and leaves reader mode.
     */
    public void closeReader(boolean showPrompt, boolean promptOnReader) {
        if (autoReadTimer != null) {
            autoReadTimer.cancel();
            autoReadTimer = null;
            autoReading = false;
        }
        if (showPrompt) {
            showFictionDialog();
            return;
        }

        // The catalogue is cleared here and again near the end, so the next open always reloads it
        // from the catalogue URL.
        if (catalogueAdapter != null) {
            catalogueAdapter.clearCatalogue();
        }
        if (drawerLayout.isDrawerOpen(Gravity.LEFT)) {
            drawerLayout.closeDrawer(Gravity.LEFT);
        }
        if (tab != null) {
            if (promptOnReader) {
                // When promptOnReader is set and the current tab has an entry, that entry is
                // marked as not showing the novel, so saveCurrentPage will not restore it.
                if(ConfigPreferences.getCurrentPosition(context) <= novelTextInfos.size() -1) {
                    novelTextInfos.get(ConfigPreferences.getCurrentPosition(context)).setShowNovel(false);
                    tab.resetReadState();
                    onPageEnd();
                }
            }
        }
        // Restores the web view's appearance: default status bar and white background.
        readerLayout.setVisibility(View.GONE);
        BrowserUtils.setDefaultStatusBar((Activity) context);
        novelView.setBackgroundResource(com.kwad.sdk.R.color.white);
        bookmarked = false;
        // Clearing reader mode re-enables the banner code that showBannerPanel runs just below.
        TranscodeFlags.readerMode = false;

        if (retryPending) retryPending = false;
        if (BrowserApplication.statsEnabled && promptOnReader) {
            BrowserHelper.refreshReaderState(context);
        }
        // Removes any queued scroll step so showBannerPanel starts one fresh loop.
        uiHandler.removeMessages(MSG_BANNER_SCROLL);
        showBannerPanel();
        controller.clearReaderViews();

        catalogueAdapter.clearCatalogue();
        // Offers feedback after leaving the reader; choosing it opens the feedback screen with the
        // current chapter URL.
        ReaderDialogs.showFeedback((Activity) context, "", 4, new ReaderDialogs.FeedbackListener() {
            @Override
            public void onFeedback() {
                Intent act = new Intent(getActivity(), FeedBackActivity.class);
                act.putExtra("recentlyurl",fictionBean.getCurrentUrl());
                startActivity(act);
            }
        });
    }
}
