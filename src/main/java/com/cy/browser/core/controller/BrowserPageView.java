/*
 * Builds the browser page screen inside the activity's content frame and keeps it in step with tab
 * and page events. The constructor inflates the layout, finds its views, adds the WebFragment,
 * creates the title, bottom and more-menu bars, and registers a layout listener that reacts to the
 * soft keyboard. The controller then calls the BrowserUi callbacks (tab switched, page started or
 * finished, progress, errors, find, fullscreen video), and each callback toggles visibility or
 * slides the bars through ViewSlideUtils and short margin animators. Shared state links these
 * calls: currentTab is set by onTabSwitched and read by the scroll and title callbacks, so a tab
 * must be switched in before those callbacks arrive. Other paired fields (customView and its
 * callback, findView and findWebView, inputQuickView and topCopyView) each live between an open
 * call and its matching close call.
 */
package com.cy.browser.core.controller;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.ValueAnimator;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.content.pm.ActivityInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.content.res.Configuration;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.graphics.Rect;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Build;
import android.os.Handler;
import android.preference.PreferenceManager;
import android.text.TextUtils;
import android.view.GestureDetector;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.ViewTreeObserver;
import android.view.Window;
import android.view.WindowManager;
import android.view.inputmethod.InputMethodManager;
import android.webkit.WebChromeClient;
import android.webkit.WebView;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ProgressBar;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewFlipper;

import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;

import cn.jzvd.Jzvd;

import com.cy.browser.BrowserApplication;
import com.cy.browser.FullscreenUtils;
import com.cy.browser.R;
import com.cy.browser.entity.TitleEnum;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.share.UiHandler;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.AppFlags;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.utils.IconUtils;
import com.cy.browser.utils.ScreenDimmer;
import com.cy.browser.utils.ViewSlideUtils;
import com.cy.browser.view.AdBlockdBottom;
import com.cy.browser.view.BottomBar;
import com.cy.browser.view.BottomMoreMenuBar;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.view.InputQuickView;
import com.cy.browser.view.MyNestedScrollParent;
import com.cy.browser.view.PageProgressView;
import com.cy.browser.view.Point2D;
import com.cy.browser.view.PointEvaluator;
import com.cy.browser.view.TitleBar;
import com.cy.browser.view.TopCopyView;
import com.cy.browser.view.dialog.BottomDialog;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.cy.browser.database.AdBlockDbHelper;
import com.ld.error.view.ErrorView;
import com.tormetra.publiccode.interfaces.InputListener;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.util.AppPreferences;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ViewUtils;
import com.tormetra.publiccode.widget.WebFindView;

/**
 * 浏览器页面视图抽象类，负责UI的创建和管理
 */
public abstract class BrowserPageView implements BrowserUi {
    public Activity activity;
    BrowserController controller;
    TabManager tabManager;
    /**
     * Tab whose flipper is attached to the web fragment; set only by onTabSwitched and null until
     * the first switch.
     */
    Tab currentTab;
    public ScreenDimmer themeManager;

    private FrameLayout contentView;
    RelativeLayout mainLayout, bottomLayout;
    protected RelativeLayout inputLayout;
    protected FrameLayout topContainer;
    private MyNestedScrollParent scrollParent;
    private ImageView logoView;
    private FrameLayout overlayLayout;
    private ImageView backImage;
    private RelativeLayout searchBarLayout;
    private RelativeLayout volumeLayout, brightnessLayout, hintLayout;
    private FragmentManager fragmentManager;
    private WebFragment webFragment;
    private PageProgressView pageProgressView;
    protected RelativeLayout exitLayout;
    protected RelativeLayout topCopyLayout;
    private GestureDetector brightnessDetector;
    private GestureDetector volumeDetector;
    protected FrameLayout customContainer;
    private FrameLayout brightnessTouchArea,volumeTouchArea,fullscreenContainer;
    private LinearLayout fullscreenBar;
    private ProgressBar volumeBar, brightnessBar;
    protected FrameLayout bottomContainer;
    private ErrorView errorView;
    private View loadingView;
    private View shadeView;
    /**
     * Last measured gap between the display height and the bottom of the visible frame; a change
     * in it decides whether the quick-input views are shown or removed.
     */
    private int keyboardHeight = 0;
    private ValueAnimator logoAnimator;
    /**
     * Window brightness saved when a custom fullscreen view is entered, so exitCustomView can put
     * it back after swipe gestures changed it.
     */
    private float savedBrightness;
    protected TitleBar titleBar;
    protected FrameLayout moreMenuContainer;
    protected BottomBar bottomBar;
    public BottomMoreMenuBar moreMenuBar;
    protected FrameLayout findContainer, adBlockContainer, dialogContainer;
    private InputMethodManager inputMethodManager;
    UiHandler messageHelper;
    private BottomDialog bottomDialog;
    /**
     * View that the keyboard helpers target; it keeps its previous value when a null view is
     * passed in.
     */
    private View focusedView;
    /**
     * Search field from the last showSearchInput call; find actions and the exit button do nothing
     * with it until it is set.
     */
    private EditText searchEditText;
    /**
     * Brightness at the start of a swipe; -1 means no swipe is in progress, and
     * hideGestureOverlays resets it to -1 on finger up.
     */
    private float initialBrightness = -1;
    /**
     * Music stream volume at the start of a swipe, with -1 as the same "no swipe in progress"
     * marker.
     */
    private int initialVolume = -1;
    /**
     * Start point of the logo flight, rebuilt each time the animation is prepared.
     */
    private Point2D startPoint;

    /**
     * Fullscreen view handed over by WebChromeClient; while it is non-null, further enter requests
     * are turned away.
     */
    private View customView;
    private WebChromeClient.CustomViewCallback customViewCallback;
    /**
     * WebView that in-page find runs against, captured when the find bar opens so later actions
     * keep the same target even if the tab changes.
     */
    private BrowserWebView findWebView;
    /**
     * URL used only as sample data when asking the system which app opens web links by default.
     */
    private String homeUrl = "http://browser.example/hwz/about/" + AppConfig.brandName + ".html";
    private TopCopyView topCopyView;
    /**
     * Holds the last visible-frame height seen by adjustBottomBarForKeyboard; 0 means no height
     * has been recorded yet.
     */
    private int lastKeyboardHeight;
    private WebFindView findView;
    private InputQuickView inputQuickView;
    /**
     * Kept so the same listener instance could be removed from the view tree observer.
     */
    private ViewTreeObserver.OnGlobalLayoutListener globalLayoutListener;
    public ImageView videoPlayButton, secondaryButton;
    /**
     * Looks up stored video URLs by page URL for the play button; it is backed by the ad-block
     * database helper's database.
     */
    private VideoHistoryStore videoHistory = null;
    private String searchEngineName;

    /**
     * Order in this constructor matters: views must be found before listeners are set on them,
     * shadeView and moreMenuBar must exist before addOverlayViews, and dialogContainer and
     * bottomDialog must exist before checkPromotion may add the dialog.
     */
    public BrowserPageView(Activity activity, BrowserController controller) {
        this.activity = activity;
        this.controller = controller;
        this.tabManager = controller.getTabController();
        this.inputMethodManager = (InputMethodManager) activity.getSystemService(Context.INPUT_METHOD_SERVICE);
        themeManager = new ScreenDimmer(activity);

        // The layout is inflated into android.R.id.content, so it sits inside the activity's own
        // content frame rather than replacing the window.
        contentView = (FrameLayout) activity.getWindow().getDecorView().findViewById(android.R.id.content);
        contentView.setBackgroundResource(R.drawable.bg_main);
        LayoutInflater.from(activity).inflate(R.layout.ui_webpage_activity, contentView);

        mainLayout = contentView.findViewById(R.id.Ui_mainActivity_main_layout);
        inputLayout = contentView.findViewById(R.id.layout_Input);
        bottomLayout = contentView.findViewById(R.id.layout_bottom);
        topContainer = contentView.findViewById(R.id.layout_container);
        scrollParent = contentView.findViewById(R.id.frame_webpageContainer);
        logoView = contentView.findViewById(R.id.img_toolbar_bottom_0);

        // A leftward edge swipe (page 0) goes forward in the current tab, a rightward one goes back.
        // The more menu is reopened afterwards so its state matches.
        scrollParent.setOnChangePageCallback(new MyNestedScrollParent.PageChangeCallback() {
            @Override
            public void onPageChanged(int item) {
                if (item == 0) {
                    controller.getCurrentTab().goForward();
                } else {
                    controller.getCurrentTab().goBack();
                }
                updateMoreMenuState();
            }
        });

        // Scroll-driven show and hide of the title area goes through onShowHideAnimation, which
        // reads currentTab.
        scrollParent.setOnShowHideAnimationCallback(flag -> onShowHideAnimation(flag));

        overlayLayout = contentView.findViewById(R.id.layout_overlay);
        backImage = contentView.findViewById(R.id.layout_overlay_image);
        searchBarLayout = contentView.findViewById(R.id.relativeLayout_searchbar_overlay);
        volumeLayout = contentView.findViewById(R.id.layout_volume);
        brightnessLayout = contentView.findViewById(R.id.layout_brightness);

        hintLayout = contentView.findViewById(R.id.video_hint_layout);
        hintLayout.setOnClickListener(v -> onHintClick(v));

        fragmentManager = ((FragmentActivity) activity).getSupportFragmentManager();
        // The fragment transaction is committed asynchronously, so the fragment's views do not
        // exist yet when this constructor returns; later calls reach it through webFragment.
        fragmentManager.beginTransaction().add(R.id.frame_webContainer, webFragment = WebFragment.newInstance(controller)).commit();

        pageProgressView = contentView.findViewById(R.id.web_page_progress_view);
        exitLayout = contentView.findViewById(R.id.video_full_exit_layout);
        topCopyLayout = contentView.findViewById(R.id.toppaste_layout);
        exitLayout.setOnClickListener(v -> onExitClick(v));

        // Each detector feeds its own listener; they are used only once enterCustomView has set
        // touch listeners on the brightness and volume areas.
        brightnessDetector = new GestureDetector(activity, new BrightnessGestureListener(activity));
        volumeDetector = new GestureDetector(activity, new VolumeGestureListener(activity));

        customContainer = contentView.findViewById(R.id.custom_view);
        brightnessTouchArea = contentView.findViewById(R.id.layout_touch_brightness);
        volumeTouchArea = contentView.findViewById(R.id.layout_touch_volume);
        fullscreenContainer = contentView.findViewById(R.id.fullscreen_custom_content);
        fullscreenBar = contentView.findViewById(R.id.fullscreen_custom_bar);
        volumeBar = contentView.findViewById(R.id.pb_volume);
        brightnessBar = contentView.findViewById(R.id.pb_brightness);
        // A maximum of 100 lets the gesture code pass percentages straight to both bars.
        brightnessBar.setMax(100);
        volumeBar.setMax(100);

        bottomContainer = contentView.findViewById(R.id.layout_containerbottom);
        errorView = contentView.findViewById(R.id.error_view);
        loadingView = contentView.findViewById(R.id.loading_view);

        // A plain TextView serves only as a tinted shade; it is added to topContainer and shown or
        // hidden by the more menu, starting hidden.
        shadeView = new TextView(activity);
        shadeView.setBackgroundColor(Color.parseColor("#64000000"));
        shadeView.setLayoutParams(createMatchParams());
        shadeView.setVisibility(View.GONE);

        titleBar = new TitleBar(activity, controller, this, topContainer);
        titleBar.setBaseUI(this);
        moreMenuContainer = contentView.findViewById(R.id.layout_container_moremenu);
        bottomBar = new BottomBar(activity, controller, this, topContainer);

        moreMenuBar = new BottomMoreMenuBar(activity, controller, this);
        moreMenuBar.setAlphaView(shadeView);
        // Must run after shadeView and moreMenuBar exist, since it adds both to their containers.
        addOverlayViews();
        moreMenuBar.setVisibility(View.GONE);

        findContainer = contentView.findViewById(R.id.layout_container_find);
        adBlockContainer = contentView.findViewById(R.id.layout_container_adblock);
        dialogContainer = contentView.findViewById(R.id.layout_container_dialog);
        bottomDialog = new BottomDialog(activity);

        // May add the bottom dialog at once, so dialogContainer and bottomDialog must already be
        // set.
        checkPromotion();
        addToRootLayout(titleBar);

        messageHelper = UiHandler.getInstance();
        // From here every global layout pass of the content view checks for keyboard changes.
        registerKeyboardListener(contentView);

        // The retry action on the error view reloads the current tab, so a tab must have been
        // switched in first.
        errorView.setErrorListener(new ErrorView.ErrorRefreshListener() {
            @Override
            public void refresh() {
                getCurrentTab().reload();
            }
        });

        videoPlayButton = contentView.findViewById(R.id.icon_action);
        secondaryButton = contentView.findViewById(R.id.icon_option);
        videoPlayButton.setOnClickListener(v -> onVideoPlayClick(v));

        SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
        videoHistory = new VideoHistoryStore(database, BrowserApplication.getInstance());
    }

    /**
     * Resolves a browsable VIEW intent for homeUrl with MATCH_DEFAULT_ONLY and returns the package
     * of the chosen activity, or an empty string when nothing resolves.
     */
    private String getDefaultBrowserPackage() {
        String defaultBrowser = "";
        PackageManager pm = activity.getPackageManager();
        Intent intent = new Intent(Intent.ACTION_VIEW);
        intent.addCategory(Intent.CATEGORY_BROWSABLE);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.setData(Uri.parse(homeUrl));

        ResolveInfo resolveInfo = pm.resolveActivity(intent, PackageManager.MATCH_DEFAULT_ONLY);
        if (resolveInfo != null && resolveInfo.activityInfo != null)
            defaultBrowser = resolveInfo.activityInfo.packageName;

        return defaultBrowser;
    }

    /**
     * Called on finger up: resetting both baselines to -1 makes the next swipe read the current
     * brightness or volume again instead of adding to a stale start value.
     */
    private void hideGestureOverlays() {
        initialVolume = -1;
        initialBrightness = -1;
        volumeLayout.setVisibility(View.GONE);
        brightnessLayout.setVisibility(View.GONE);
    }

    /**
     * The promotion path runs only while AppConfig reports promotion as not enabled.
     */
    private void checkPromotion() {
        if (!AppConfig.isPromotionEnabled()) {
            showPromotionDialog();
        }
    }

    private FrameLayout.LayoutParams createBottomLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.WRAP_CONTENT);
        params.gravity = Gravity.BOTTOM;
        return params;
    }

    /**
     * Slides the bottom bar in only when it is not already visible and reader mode is off. The
     * value runs from 48dp down to 0 over 10 ms and is applied as a negative bottom margin, so the
     * margin moves from -48dp (off the bottom edge) to 0. The bar is made visible at the start so
     * the short slide can be seen.
     */
    private void animateBottomBarIn() {
        if ((bottomBar == null || bottomBar.getVisibility() != View.VISIBLE) && !TranscodeFlags.readerMode) {
            ValueAnimator slideAnimator = ValueAnimator.ofInt(BrowserUtils.dpToPx(48), 0);
            slideAnimator.setDuration(10);
            slideAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
                @Override
                public void onAnimationUpdate(ValueAnimator animation) {
                    int margin = (int) animation.getAnimatedValue();
                    ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                    params.bottomMargin = -margin;
                    bottomBar.setLayoutParams(params);
                }
            });
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationStart(Animator animation) {
                    super.onAnimationStart(animation);
                    bottomBar.setVisibility(View.VISIBLE);
                }
            });
            slideAnimator.start();
        }
    }

    /**
     * The dialog is offered only on run numbers that are multiples of 3 and below 10, so runs 0,
     * 3, 6 and 9 qualify while run 12 does not, and only when another package resolves as the
     * default browser. Example: on run 6, if the default resolves to another browser's package,
     * dialogContainer is shown and the dialog is added at the bottom.
     */
    private void showPromotionDialog() {
        long currentRunNumber = com.cy.browser.config.AppPreferences.getInstance().getRunNumber();
        if (currentRunNumber % 3 == 0 && currentRunNumber < 10) {
            String defaultBrowser = getDefaultBrowserPackage();

            if (!activity.getPackageName().equals(defaultBrowser)) {
                dialogContainer.setVisibility(View.VISIBLE);
                dialogContainer.addView(bottomDialog, createBottomLayoutParams());
            }
        }
    }

    /**
     * Each tab owns a ViewFlipper with its pages; showing a tab means handing that flipper to the
     * shared web fragment.
     */
    private void addFlipperToFragment(Tab tab) {
        if (tab == null) return;
        ViewFlipper flipper = tab.getFlipper();
        webFragment.attachFlipper(flipper);
    }

    /**
     * Detaches the tab's flipper from the fragment so the next tab's flipper can take its place.
     */
    private void removeFlipperFromFragment(Tab tab) {
        ViewFlipper flipper = tab.getFlipper();
        webFragment.detachFlipper(flipper);
    }

    private FrameLayout.LayoutParams createMatchParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        return params;
    }

    private void addToRootLayout(View view) {
        mainLayout.addView(view);
    }

    /**
     * Update step for hideBottomBar: the value runs from 0 to 48dp and becomes a negative bottom
     * margin, pushing the bar below the edge.
     */
    private void updateBottomMargin(ValueAnimator animator) {
        int value = (int) animator.getAnimatedValue();
        ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
        params.bottomMargin = -value;
        bottomBar.setLayoutParams(params);
    }

    /**
     * Despite the name, lastKeyboardHeight stores the visible-frame height. The first call only
     * records it. After that, a change is acted on only when the hidden part of the screen, or the
     * jump since the last recorded height, is at least a quarter of the root height. Example: root
     * 2000, visible 1100, so 900 is hidden and 900 >= 500, and the bar is pushed 48dp down. When
     * visible returns to 1900, only 100 is hidden, but the jump of 800 >= 500 sets the margin back
     * to 0. Smaller changes leave the recorded height as it was.
     */
    private void adjustBottomBarForKeyboard(View view) {
        if (BrowserApplication.isTablet) return;

        int currentHeight = getVisibleFrameHeight(view);
        if (lastKeyboardHeight == 0) {
            lastKeyboardHeight = currentHeight;
            return;
        }

        if (currentHeight != lastKeyboardHeight) {
            int screenHeight = view.getRootView().getHeight();
            int heightDiff = screenHeight - currentHeight;
            int threshold = screenHeight / 4;

            if (heightDiff >= threshold || Math.abs(currentHeight - lastKeyboardHeight) >= threshold) {
                ViewGroup.MarginLayoutParams params = (ViewGroup.MarginLayoutParams) bottomBar.getLayoutParams();
                if (heightDiff >= threshold) {
                    params.bottomMargin = -BrowserUtils.dpToPx(48);
                } else {
                    params.bottomMargin = BrowserUtils.dpToPx(0);
                }
                bottomBar.setLayoutParams(params);
                lastKeyboardHeight = currentHeight;
            }
        }
    }

    /**
     * A null focusedView or a failing input-method call ends in the catch block, so callers never
     * see an exception.
     */
    private void hideKeyboard() {
        try {
            inputMethodManager.hideSoftInputFromWindow(focusedView.getWindowToken(), 0);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Only when the player is not disabled by AppFlags and the app's own player is enabled in
     * preferences. The stored video URL is looked up by the current page URL, and
     * fullscreenRequested is set before playVideo, so the tab sees the flag when playback starts.
     * Any exception is printed and ignored.
     */
    private void onVideoPlayClick(View view) {
        try {
            if (!AppFlags.playerDisabled) {
                if (AppPreferences.isOurVideoPlayerEnabled(activity)) {
                    activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_PORTRAIT);
                    String url = videoHistory.getVideoUrl(controller.getCurrentTab().getUrl());
                    controller.getCurrentTab().fullscreenRequested = true;
                    controller.getCurrentTab().playVideo(url);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Exit button handler. It reloads the page, restores the 48 scroll margin and hides the bottom
     * bar. isNetworkOk acts as the "find bar open" marker here: showFindBar sets it and closing
     * find clears it. If the find bar is open but no search field was ever set, the method returns
     * before fullscreen is toggled and before the exit layout is hidden.
     */
    private void onExitClick(View view) {
        BrowserWebView currentWeb = getCurrentWebView();
        if (currentWeb == null) return;

        currentWeb.reload();
        setScrollPadding(false);
        hideBottomBar();

        if (BrowserApplication.isNetworkOk && findContainer.getVisibility() == View.VISIBLE) {
            findContainer.setVisibility(View.GONE);
            if (searchEditText == null) return;
            requestInputFocus(searchEditText);
        }

        if (!FullscreenUtils.isFullscreen()) {
            FullscreenUtils.enterFullscreen(activity);
        } else {
            FullscreenUtils.exitFullscreen(activity);
        }

        exitLayout.setVisibility(View.GONE);
        BrowserApplication.isFirstOpen = false;
    }

    /**
     * Height of the window area not covered by system UI such as the keyboard, from the visible
     * display frame.
     */
    private int getVisibleFrameHeight(View view) {
        Rect rect = new Rect();
        view.getWindowVisibleDisplayFrame(rect);
        return rect.bottom - rect.top;
    }

    /**
     * Item 0 slides the title layout away unless the tab shows its home page; other items slide it
     * back in. The video button appears checked while item is not 0.
     */
    private void onShowHideAnimation(int item) {
        if (TranscodeFlags.readerMode) return;

        if (item == 0) {
            // The existing doc states the slide rules; both branches also record the flag on the
            // tab.
            boolean onHomePage = currentTab.isHome();
            currentTab.setTopBarHidden(false);
            if (!onHomePage) {
                ViewSlideUtils.hideBarAnimated(scrollParent, mainLayout, 300);
            }
        } else {
            currentTab.setTopBarHidden(true);
            ViewSlideUtils.showBarAnimated(scrollParent, mainLayout, 300, controller.getCurrentTab(),false);
        }

        // The checked icon is updated only when the bottom bar has detected a video and the app's
        // own player is enabled.
        if (bottomBar != null && bottomBar.videoDetected && AppPreferences.isOurVideoPlayerEnabled(activity)) {
            IconUtils.setIconChecked(videoPlayButton, item != 0);
        }
    }

    /**
     * On every global layout pass, the part of the display below the visible frame is treated as
     * the keyboard. The quick-input views are added or removed only when that amount changes.
     * Example: display 2000 and visible bottom 1200 give 800, so the views are shown; back to 2000
     * gives 0, so they are removed. The bottom-bar adjustment runs on every pass whether or not
     * the amount changed.
     */
    private void registerKeyboardListener(View view) {
        globalLayoutListener = new ViewTreeObserver.OnGlobalLayoutListener() {
            @Override
            public void onGlobalLayout() {
                int screenHeight = activity.getWindowManager().getDefaultDisplay().getHeight();
                Rect rect = new Rect();
                view.getWindowVisibleDisplayFrame(rect);
                int heightDiff = screenHeight - rect.bottom;

                if (heightDiff != keyboardHeight) {
                    keyboardHeight = heightDiff;
                    if (heightDiff > 0) {
                        showInputQuickView();
                    } else {
                        removeInputQuickView();
                    }
                }
                adjustBottomBarForKeyboard(view);
            }
        };
        view.getViewTreeObserver().addOnGlobalLayoutListener(globalLayoutListener);
    }

    /**
     * Flight path for the logo: it starts at the web view's right edge 20dp above its bottom, and
     * ends at the bottom bar's animation target, measured from 48dp above the screen bottom. The
     * control point for PointEvaluator lies halfway between the two x values and 100dp above the
     * start. Example: start (1080, 1700) and end (700, 2100) give control (890, 1600). On end the
     * logo hides, the tab count updates and the bar pulses, so the count changes only when the
     * logo lands.
     */
    private void prepareLogoAnimation() {
        int[] pos = new int[2];
        logoView.getLocationInWindow(pos);

        startPoint = new Point2D((int) BrowserWebView.viewWidth, (int) BrowserWebView.viewHeight - BrowserUtils.dpToPx(20));

        Point2D endPoint = new Point2D(bottomBar.getAnimotionLastLeftPlace(), AppUtils.getScreenHeight(activity) - BrowserUtils.dpToPx(48) + bottomBar.getAnimotionLastTopPlace());

        Point2D controlPoint = new Point2D((startPoint.x + endPoint.x) / 2, startPoint.y - BrowserUtils.dpToPx(100));

        logoAnimator = ValueAnimator.ofObject(new PointEvaluator(controlPoint), startPoint, endPoint);
        logoAnimator.setDuration(600);
        logoAnimator.addUpdateListener(new ValueAnimator.AnimatorUpdateListener() {
            @Override
            public void onAnimationUpdate(ValueAnimator animation) {
                Point2D point = (Point2D) animation.getAnimatedValue();
                logoView.setX(point.x);
                logoView.setY(point.y);
                String tag = "" + point.tag;
            }
        });

        logoAnimator.addListener(new Animator.AnimatorListener() {
            @Override
            public void onAnimationStart(Animator animation) {
            }

            @Override
            public void onAnimationEnd(Animator animation) {
                logoView.setVisibility(View.GONE);
                updateTabCount();
                bottomBar.playPulseAnimation();
            }

            @Override
            public void onAnimationCancel(Animator animation) {
            }

            @Override
            public void onAnimationRepeat(Animator animation) {
            }
        });
    }

    /**
     * Same guard as hideKeyboard: any failure, including a null focusedView, is printed and
     * swallowed.
     */
    private void showKeyboard() {
        try {
            inputMethodManager.showSoftInput(focusedView, InputMethodManager.SHOW_IMPLICIT);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Reads the tab from tabManager rather than the currentTab field, and returns null when there
     * is no tab or the tab has no WebView yet.
     */
    private BrowserWebView getCurrentWebView() {
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) return null;

        BrowserWebView webView = currentTab.getWebView();
        if (webView == null) return null;
        return webView;
    }

    /**
     * shadeView goes to topContainer and the more menu to its own container, anchored at the
     * bottom.
     */
    private void addOverlayViews() {
        topContainer.addView(shadeView);
        moreMenuContainer.addView(moreMenuBar, createBottomLayoutParams());
    }

    private void onHintClick(View view) {
        hideHintLayout();
    }

    /**
     * A menu that is shown is opened again after the configuration change. In reader mode the
     * change is also forwarded to the tab's video controller, and failures, such as a missing
     * controller, are printed and ignored.
     */
    @Override
    public void onConfigurationChanged(Configuration newConfig) {
        if (moreMenuBar != null && moreMenuBar.isMenuShown()) {
            moreMenuBar.open(1);
        }

        if (TranscodeFlags.readerMode) {
            try {
                tabManager.getCurrentTab().getVideoController().dispatchConfigurationChanged(newConfig);
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Refreshes the tab count first so it is right even when no tab has been switched in yet.
     */
    @Override
    public void onResume() {
        bottomBar.refreshTabCount();
        if (currentTab != null) {
            currentTab.onResume();
        }
    }

    /**
     * Only the active tab changes the title bar, and nothing happens without a WebView or URL. An
     * empty title falls back to the URL. Home pages and error pages show the rewritten URL; pages
     * whose URL contains the domain suffix show the rewritten title; all others show the raw
     * title.
     */
    @Override
    public void updateTitle(Tab tab) {
        WebView webView = tab.getWebView();
        if (webView == null) return;

        String url = webView.getUrl();
        String title = webView.getTitle();
        if (url == null) return;

        if (TextUtils.isEmpty(title)) {
            title = url;
        }

        if (tab.isActive()) {
            if (tab.isHome() || tab.getPageState().hasError) {
                String rewrittenUrl = BrowserUtils.rewriteUrl(activity, url);
                titleBar.setUrlTitle(rewrittenUrl);
            } else {
                if (url.contains(BrowserUtils.getDomainSuffix())) {
                    String rewrittenTitle = BrowserUtils.rewriteUrl(activity, title);
                    titleBar.setUrlTitle(rewrittenTitle);
                } else {
                    titleBar.setUrlTitle(title);
                }
            }
        }
    }

    /**
     * Only hides the view when it is visible, which avoids needless visibility changes.
     */
    @Override
    public void hidePageProgress() {
        if (pageProgressView != null && pageProgressView.getVisibility() == View.VISIBLE) {
            pageProgressView.setVisibility(View.GONE);
        }
    }

    @Override
    public void showLoading() {
        loadingView.setVisibility(View.VISIBLE);
    }

    /**
     * Puts the page back to its plain state: both bars are slid away and the 48 scroll margin is
     * restored.
     */
    @Override
    public void onPageReset() {
        hideTopBar();
        hideBottomBar();
        setScrollPadding(false);
    }

    @Override
    public void setTitleText(String title) {
        titleBar.setUrlTitle(title);
    }

    /**
     * Creates a fragment only when none exists; a fragment created here is not added to the
     * fragment manager by this method.
     */
    @Override
    public WebFragment getWebFragment() {
        if (webFragment == null) {
            webFragment = WebFragment.newInstance(controller);
        }
        return webFragment;
    }

    /**
     * Any value other than VISIBLE, including INVISIBLE, makes the title layout GONE.
     */
    @Override
    public void setTitleBarVisible(int visibility) {
        if (visibility == View.VISIBLE) {
            if (mainLayout.getVisibility() != View.VISIBLE) {
                mainLayout.setVisibility(View.VISIBLE);
            }
        } else if (mainLayout.getVisibility() != View.GONE) {
            mainLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Zero duration, so the title area appears at once, unlike the 300 ms slide used for scroll.
     */
    @Override
    public void showTopBar() {
        if (TranscodeFlags.readerMode) return;
        ViewSlideUtils.showBarAnimated(scrollParent, mainLayout, 0, controller.getCurrentTab(),false);
    }

    /**
     * A null argument keeps the previous focused view. The keyboard is then requested on the UI
     * thread only if there is a view to focus.
     */
    public void setFocusedView(View view) {
        if (view != null) {
            focusedView = view;
        }
        if (focusedView == null) return;

        if (inputMethodManager != null) {
            activity.runOnUiThread(() -> showKeyboard());
        }
    }

    /**
     * Only the night-mode icon is refreshed here; the menu's visibility is not changed.
     */
    @Override
    public void dismissMoreMenu() {
        if (moreMenuBar != null) {
            moreMenuBar.updateNightModeIcon();
        }
    }

    @Override
    public void onLoadError(int errorCode) {
        if (getCurrentTab().getPageState() != null && !getCurrentTab().isHome()) {
            errorView.setVisibility(View.GONE);
            loadingView.setVisibility(View.GONE);
        }
    }

    /**
     * The old tab's flipper is detached before the new one is attached, so the fragment holds one
     * tab's pages at a time. The title bar is then raised, the bars are brought in line with the
     * tab, and progress is shown.
     */
    @Override
    public void onTabSwitched(Tab tab) {
        if (tab == null) return;

        if (tab != currentTab && currentTab != null) {
            removeFlipperFromFragment(currentTab);
        }
        currentTab = tab;
        addFlipperToFragment(tab);
        titleBar.bringToFront();
        onTabAttached(tab);
        updateProgress(tab);
        // Mirrors whether the tab shows its home page into the global flag that the scroll parent
        // reads: the title bar does not hide on scroll over a home page.
        BrowserApplication.adblockEnabled = tab.isHome();
    }

    /**
     * Navigation shows the title bar at once, slides the bottom bar in, and sets the scroll margin
     * to 0.
     */
    @Override
    public void onNavigationStarted() {
        slideTopBar(true);
        animateBottomBarIn();
        setScrollPadding(true);
    }

    /**
     * Without an argument or a stored view, the quick-input view becomes the focus target. The
     * keyboard is hidden only while the quick-input view is visible.
     */
    @Override
    public void requestInputFocus(View view) {
        if (view != null) {
            focusedView = view;
        }
        if (focusedView == null) {
            focusedView = inputQuickView;
        }

        if (inputQuickView != null && inputQuickView.getVisibility() == View.VISIBLE && inputMethodManager != null) {
            activity.runOnUiThread(() -> hideKeyboard());
        }
    }

    /**
     * An empty or null URL leaves the title as it is; URLs containing the domain suffix are
     * rewritten before display.
     */
    @Override
    public void updateUrlDisplay(String url) {
        if (TextUtils.isEmpty(url)) return;

        String displayText = url.contains(BrowserUtils.getDomainSuffix()) ? BrowserUtils.rewriteUrl(activity, url) : url;
        titleBar.setUrlTitle(displayText);
    }

    /**
     * true sets the scroll parent's bottom margin to 0, and false sets it to 48 to leave room for
     * the bottom bar.
     */
    @Override
    public void setScrollPadding(boolean addPadding) {
        WindowManager.LayoutParams layoutParams = activity.getWindow().getAttributes();
        if (addPadding) {
            ViewSlideUtils.setBottomMargin(scrollParent, 0);
        } else {
            ViewSlideUtils.setBottomMargin(scrollParent, 48);
        }
    }

    /**
     * Ignored for background tabs; forceUpdate is passed through to the bottom bar.
     */
    @Override
    public void updateTabState(Tab tab, boolean forceUpdate) {
        if (!tab.isActive()) return;

        titleBar.updateLoadingStateFromTab(tab);
        bottomBar.updateForTab(tab, forceUpdate);
    }

    /**
     * The title-bar progress is set unless the tab hides progress. The separate progress view is
     * fed only on tablets, after the first open and while a video plays; in every other case it is
     * hidden.
     */
    @Override
    public void updateProgress(Tab tab) {
        int progress = tab.getProgress();
        if (tab.isActive()) {
            if (!tab.isProgressHidden()) {
                titleBar.setProgress(progress);
            }

            if (BrowserApplication.isTablet && !BrowserApplication.isFirstOpen && FullscreenUtils.isVideoPlaying()) {
                pageProgressView.setProgress(progress);
            } else {
                pageProgressView.setVisibility(View.GONE);
            }
        }
    }

    /**
     * Searches only after showFindBar has captured a WebView; the search runs asynchronously
     * inside the WebView.
     */
    @Override
    public void findText(String query) {
        if (findWebView != null) {
            findWebView.findAllAsync(query);
        }
    }

    /**
     * Runs only on phones, after the user has agreed, and with a current tab. It resets
     * fullscreen, clears the tab's fullscreen state and hides the progress view and the video exit
     * control.
     */
    public void exitFullscreenIfNeeded() {
        Tab tab = getCurrentTab();
        if (!BrowserApplication.isTablet && BrowserApplication.isAgreed && tab != null) {
            setScrollPadding(true);
            FullscreenUtils.resetFullscreen(activity);
            hidePageProgress();
            tab.clearFullscreen();
            hideVideoHint();
        }
    }

    @Override
    public void showUrlInput() {
        titleBar.setTitleState(TitleEnum.INPUTURL, 1);
    }

    /**
     * Resumes the current WebView, slides the bottom bar in, and hides the video exit layout if it
     * is showing.
     */
    @Override
    public void onPageStarted() {
        BrowserWebView webView = tabManager.getCurrentTab().getWebView();
        if (webView != null) {
            webView.onResume();
        }
        animateBottomBarIn();
        if (exitLayout.getVisibility() == View.VISIBLE) {
            exitLayout.setVisibility(View.GONE);
        }
    }

    /**
     * The menu is opened again only when it is already shown.
     */
    public void updateMoreMenuState() {
        if (moreMenuBar.isMenuShown()) {
            moreMenuBar.open(2);
        }
    }

    @Override
    public void goHome() {
        titleBar.setState(TitleEnum.HOME);
    }

    @Override
    public void hideDialogContainer() {
        dialogContainer.setVisibility(View.GONE);
    }

    /**
     * Unlike animateBottomBarIn, this changes only visibility and leaves the bottom margin as it
     * is.
     */
    @Override
    public void showBottomBar() {
        if (!TranscodeFlags.readerMode) {
            bottomBar.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Background tabs are ignored, so only the tab on screen drives the title and bottom bars.
     */
    @Override
    public void onTabAttached(Tab tab) {
        if (!tab.isActive()) return;

        titleBar.onTabSwitched(tab);
        bottomBar.updateForTab(tab, false);
    }

    /**
     * The loading view is hidden before the error view is shown, so the two are not visible
     * together.
     */
    @Override
    public void showLoadError(String url, int errorCode) {
        loadingView.setVisibility(View.GONE);
        errorView.setVisibility(View.VISIBLE);
        errorView.showError(activity, errorCode);
    }

    /**
     * With no current tab only the exit layout is hidden. Otherwise the WebView is resumed, the
     * bottom bar slides in and the exit layout is hidden.
     */
    @Override
    public void onPageResumed() {
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) {
            exitLayout.setVisibility(View.GONE);
            return;
        }

        BrowserWebView webView = currentTab.getWebView();
        if (webView != null) {
            webView.onResume();
        }

        animateBottomBarIn();
        exitLayout.setVisibility(View.GONE);
    }

    /**
     * Undoes enterCustomView: the orientation goes back to user choice, the containers are hidden,
     * WebChromeClient is told the view is gone, the view is removed, the saved brightness is
     * restored and setFullscreenFlags(true) clears the fullscreen flags. If no custom view was
     * ever entered, customViewCallback is null, and the catch ends the method before the later
     * steps.
     */
    @Override
    public void exitCustomView() {
        try {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_USER);
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenBar.setVisibility(View.GONE);
            customViewCallback.onCustomViewHidden();
            fullscreenContainer.setVisibility(View.GONE);
            if (customView != null) {
                fullscreenContainer.removeView(customView);
                customView = null;
            }

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            lp.screenBrightness = savedBrightness;
            activity.getWindow().setAttributes(lp);
            setFullscreenFlags(true);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void hideTitleBarMenu() {
        if (titleBar != null) {
            titleBar.hideSearchBar();
        }
    }

    /**
     * The exit layout serves as the video hint, so hiding the hint means hiding it.
     */
    @Override
    public void hideVideoHint() {
        if (exitLayout.getVisibility() == View.VISIBLE) {
            exitLayout.setVisibility(View.GONE);
        }
    }

    @Override
    public void refreshWebFragment() {
        webFragment.refreshThemeViews();
    }

    /**
     * The progress view is shown again when a page finishes, on tablets and after the first open.
     */
    @Override
    public void onPageFinished() {
        titleBar.stopLoading2();
        if (BrowserApplication.isTablet && !BrowserApplication.isFirstOpen) {
            pageProgressView.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onPause() {
    }

    public void updateTabCount() {
        bottomBar.setTabCount(controller.getTabController().getTabCount());
    }

    /**
     * Honoured only when Jzvd has no current player; otherwise the request is refused at once
     * through the callback. The screen turns to landscape and the brightness is saved. A second
     * request while a view is already shown is refused too. Otherwise the view is added, the two
     * touch areas route to the brightness and volume detectors, and setFullscreenFlags(false)
     * makes the window fullscreen. The guide hint is shown only the first time, with a delayed
     * message sent after 5000 ms.
     */
    @Override
    @SuppressLint("SourceLockedOrientationActivity")
    public void enterCustomView(View view, WebChromeClient.CustomViewCallback callback) {
        if (Jzvd.CURRENT_JZVD == null) {
            activity.setRequestedOrientation(ActivityInfo.SCREEN_ORIENTATION_LANDSCAPE);
            fullscreenContainer.setVisibility(View.GONE);
            fullscreenBar.setVisibility(View.GONE);
            savedBrightness = activity.getWindow().getAttributes().screenBrightness;

            if (customView != null) {
                callback.onCustomViewHidden();
            } else {
                fullscreenContainer.addView(view);
                customView = view;
                brightnessTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        brightnessDetector.onTouchEvent(event);
                        // Action value 1 is MotionEvent.ACTION_UP: on finger up the overlays hide
                        // and the baselines reset. Returning true keeps the whole gesture in this
                        // area.
                        if(event.getAction() == 1) {
                            hideGestureOverlays();
                        }
                        return true;
                    }
                });

                volumeTouchArea.setOnTouchListener(new View.OnTouchListener() {
                    @Override
                    public boolean onTouch(View v, MotionEvent event) {
                        volumeDetector.onTouchEvent(event);
                        if(event.getAction() == 1) {
                            hideGestureOverlays();
                        }
                        return true;
                    }
                });

                customViewCallback = callback;
                fullscreenContainer.setVisibility(View.VISIBLE);
                fullscreenBar.setVisibility(View.VISIBLE);

                if (!ConfigPreferences.isVideoGuide(activity)) {
                    ConfigPreferences.setVideoGuide(activity, true);
                    hintLayout.setVisibility(View.VISIBLE);
                    messageHelper.sendEmptyMessageDelayed(R.integer.message_show_search, 5000);
                }
                setFullscreenFlags(false);
            }
        } else {
            callback.onCustomViewHidden();
        }
    }

    /**
     * Changes window brightness by vertical swipes over the brightness area of a custom fullscreen
     * view.
     */
    private class BrightnessGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Activity activity;
        BrightnessGestureListener(Context context) {
            this.activity = (Activity) context;
        }

        /**
         * The baseline is read once per swipe. A value of 0 or below, which includes the -1 "no
         * override" window default, becomes 0.5. The result is clamped to 0.01..1.0. Example:
         * baseline 0.5 and delta 0.3 give 0.8, so the bar shows 80; delta 0.7 gives 1.2, which is
         * clamped to 1.0, so the bar shows 100.
         */
        private void adjustBrightness(float delta) {
            if (initialBrightness < 0) {
                initialBrightness = activity.getWindow().getAttributes().screenBrightness;
                if (initialBrightness <= 0) {
                    initialBrightness = 0.5f;
                }

                if (initialBrightness < 0.01f) {
                    initialBrightness = 0.01f;
                }
            }

            WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
            float newBrightness = initialBrightness + delta;
            lp.screenBrightness = newBrightness;

            if (newBrightness > 1.0f) {
                lp.screenBrightness = 1.0f;
            } else if (newBrightness < 0.01f) {
                lp.screenBrightness = 0.01f;
            }

            activity.getWindow().setAttributes(lp);
            brightnessLayout.setVisibility(View.VISIBLE);
            brightnessBar.setProgress((int) (lp.screenBrightness * 100));
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            // delta is the upward distance from the touch start over the display height, so
            // dragging up gives a positive value. Example: start 1200, now 800, height 2000 gives
            // +0.2.
            float delta = (e1.getY() - (int) e2.getRawY()) / activity.getWindowManager().getDefaultDisplay().getHeight();
            adjustBrightness(delta);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Sets the music stream volume by vertical swipes over the volume area of a custom fullscreen
     * view.
     */
    private class VolumeGestureListener extends GestureDetector.SimpleOnGestureListener {
        private Activity activity;
        private AudioManager audioManager;
        private int maxVolume;

        VolumeGestureListener(Context context) {
            this.activity = (Activity) context;
            initVolumeRange();
        }

        /**
         * The maximum is read once, when the listener is built, and scales every later swipe.
         */
        private void initVolumeRange() {
            audioManager = (AudioManager) activity.getSystemService(Context.AUDIO_SERVICE);
            maxVolume = audioManager.getStreamMaxVolume(AudioManager.STREAM_MUSIC);
        }

        /**
         * The volume is the baseline plus delta times the maximum, truncated and clamped to
         * 0..max. Example: max 15, baseline 5 and delta 0.2 give 3 + 5 = 8, shown as 8*100/15 = 53
         * percent. Flags 0 sets the volume without showing the system volume UI.
         */
        private void adjustVolume(float delta) {
            if (initialVolume == -1) {
                initialVolume = audioManager.getStreamVolume(AudioManager.STREAM_MUSIC);
                if (initialVolume < 0) {
                    initialVolume = 0;
                }
            }

            int newVolume = (int) (delta * maxVolume) + initialVolume;
            if (newVolume > maxVolume) {
                newVolume = maxVolume;
            } else if (newVolume < 0) {
                newVolume = 0;
            }

            int volumePercent = (newVolume * 100) / maxVolume;
            volumeLayout.setVisibility(View.VISIBLE);
            volumeBar.setProgress(volumePercent);
            audioManager.setStreamVolume(AudioManager.STREAM_MUSIC, newVolume, 0);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
            float delta = (e1.getY() - (int) e2.getRawY()) / activity.getWindowManager().getDefaultDisplay().getHeight();
            adjustVolume(delta);
            return super.onScroll(e1, e2, distanceX, distanceY);
        }
    }

    /**
     * Forwards progress to the fragment that holds the tab pages.
     */
    @Override
    public void setWebFragmentProgress(int progress) {
        webFragment.onPageProgress(progress);
    }

    /**
     * Both views are created together in initInputViews, so both are dismissed, detached and
     * cleared here. inputLayout's top margin goes back to 48, undoing the 96 set when the copy bar
     * is shown.
     */
    public void removeInputQuickView() {
        if (inputQuickView != null) {
            inputQuickView.dismiss();
            topCopyView.dismiss();
            inputLayout.removeView(inputQuickView);
            topCopyLayout.removeView(topCopyView);
            inputQuickView = null;
            topCopyView = null;
            topCopyLayout.setVisibility(View.GONE);
            ViewSlideUtils.setTopMargin(inputLayout, 48);
        }
    }

    @Override
    public void resetMoreMenu() {
        moreMenuBar.refreshLoginState();
    }

    /**
     * findView must exist, which means showFindBar must have been called first.
     */
    @Override
    public void updateFindState(boolean find, String title) {
        findView.update(find, title);
    }

    @Override
    public void showErrorView() {
        errorView.setVisibility(View.VISIBLE);
    }

    /**
     * The preference "browser_model" defaults to "day". Any value other than "day" or "night"
     * leaves the overlay as it is.
     */
    @Override
    public void applyTheme() {
        String theme = PreferenceManager.getDefaultSharedPreferences(activity).getString("browser_model", "day");

        if ("day".equals(theme)) {
            themeManager.hideOverlay();
        } else if ("night".equals(theme)) {
            themeManager.showOverlay();
        }
    }

    /**
     * Uses the currentTab field, while getCurrentWebView asks tabManager; the two can differ
     * before onTabSwitched has run.
     */
    protected WebView getWebView() {
        if (currentTab != null) {
            return currentTab.getWebView();
        }
        return null;
    }

    /**
     * The path is rebuilt before each run, so it follows the current positions of the web view and
     * the bottom bar.
     */
    public void playLogoAnimation() {
        prepareLogoAnimation();
        logoView.setVisibility(View.VISIBLE);
        logoAnimator.start();
    }

    /**
     * Skipped only when the bar is already GONE. The margin slides from 0 to -48dp in 10 ms and
     * the bar becomes GONE at the end, which animateBottomBarIn later reverses.
     */
    @Override
    public void hideBottomBar() {
        if (bottomBar == null || bottomBar.getVisibility() != View.GONE) {
            ValueAnimator slideAnimator = ValueAnimator.ofInt(0, BrowserUtils.dpToPx(48));
            slideAnimator.setDuration(10);
            slideAnimator.addUpdateListener(animator -> updateBottomMargin(animator));
            slideAnimator.addListener(new AnimatorListenerAdapter() {
                @Override
                public void onAnimationEnd(Animator animation) {
                    super.onAnimationEnd(animation);
                    bottomBar.setVisibility(View.GONE);
                }
            });
            slideAnimator.start();
        }
    }

    boolean isCustomViewShown() {
        return customView != null;
    }

    @Override
    public void showNoNetworkToast() {
        Toast.makeText(activity, activity.getString(R.string.noNetworkToast), Toast.LENGTH_SHORT).show();
    }

    public void hideTopBar() {
        ViewSlideUtils.hideBarAnimated(scrollParent, mainLayout, 0);
    }

    /**
     * Any previous find view is removed before a new one is added, so only one find bar exists.
     * The current tab's WebView becomes the search target, and isNetworkOk is set as the "find bar
     * open" marker that onExitClick and onResumeWebView read.
     */
    @Override
    public void showFindBar(InputListener listener) {
        if (bottomBar == null || findContainer == null) return;

        hideBottomBar();
        findContainer.setVisibility(View.VISIBLE);
        if (findView != null) {
            findContainer.removeAllViews();
        }

        findWebView = getCurrentTab().getWebView();
        findView = new WebFindView(BrowserApplication.appContext, listener);
        findContainer.addView(findView, createBottomLayoutParams());
        BrowserApplication.isNetworkOk = true;
    }

    @Override
    public void onFindAction(int action) {
        // All find actions are ignored until both a find target and a search field (from
        // showSearchInput) exist.
        if (findWebView == null ||  searchEditText == null) {
            return;
        }

        switch (action) {
            // Action 4 closes find: matches are cleared, the bottom bar slides in, the find view
            // is detached and both find fields are cleared, along with the open marker.
            case 4:
                if (bottomBar == null || findContainer == null) return;
                findWebView.clearMatches();
                animateBottomBarIn();
                findContainer.setVisibility(View.GONE);
                requestInputFocus(findView.inputView);
                if (findView != null) {
                    findContainer.removeView(findView);
                    findView = null;
                    findWebView = null;
                }
                BrowserApplication.isNetworkOk = false;
                break;
            // Action 1 steps to the previous match and action 2 to the next; both send focus back
            // to the find input.
            case 1:
                findWebView.findNext(false);
                requestInputFocus(findView.inputView);
                break;
            case 2:
                findWebView.findNext(true);
                requestInputFocus(findView.inputView);
                break;
            // Action 3 clears the highlighted matches but keeps the find bar open.
            case 3:
                findWebView.clearMatches();
                break;
            default:
                break;
        }
    }

    @Override
    public void onPageStopped() {
        // The progress view is hidden on tablets after the first open, the reverse of
        // onPageFinished.
        titleBar.stopLoading2();
        if (BrowserApplication.isTablet && !BrowserApplication.isFirstOpen) {
            pageProgressView.setVisibility(View.GONE);
        }
    }

    /**
     * Zero-duration show; bg is passed through to ViewSlideUtils.
     */
    public void slideTopBar(boolean bg) {
        ViewSlideUtils.showBarAnimated(scrollParent, mainLayout, 0, controller.getCurrentTab(),bg);
    }

    /**
     * Does nothing without a current tab. While the find marker is set, the find bar stays and the
     * bottom bar is hidden; otherwise the bottom bar slides in. The exit layout is shown in both
     * cases.
     */
    @Override
    public void onResumeWebView() {
        Tab currentTab = tabManager.getCurrentTab();
        if (currentTab == null) return;
        BrowserWebView webView = currentTab.getWebView();
        if (webView != null) {
            webView.onResume();
        }

        if (BrowserApplication.isNetworkOk) {
            hideBottomBar();
            findContainer.setVisibility(View.VISIBLE);
        } else {
            animateBottomBarIn();
        }
        exitLayout.setVisibility(View.VISIBLE);
    }

    /**
     * The flag is forwarded unchanged to the tab's setTopBarHidden, and currentTab must already be
     * set.
     */
    public void setCurrentTabVisible(boolean visible) {
        currentTab.setTopBarHidden(visible);
    }

    @Override
    public void refreshTitleBar() {
        titleBar.updateTitleState();
    }

    /**
     * Each call adds a new ad-block panel bound to the current WebView at the bottom of its
     * container; earlier panels are not removed here.
     */
    public void showAdBlockBottom() {
        BrowserWebView webView = getCurrentTab().getWebView();
        if (webView == null) return;

        ViewUtils.setVisibility(adBlockContainer, View.VISIBLE);
        AdBlockdBottom adBlockdBottom = new AdBlockdBottom(activity, webView);
        adBlockContainer.addView(adBlockdBottom, createBottomLayoutParams());
    }

    @Override
    public void setTitleBarProgress(int progress) {
        titleBar.onProgressChanged(progress);
    }

    /**
     * Passing true clears FLAG_FULLSCREEN and FLAG_LAYOUT_NO_LIMITS and restores system-bar
     * drawing on Lollipop and later. Passing false sets both flags with a translucent status bar.
     * enterCustomView passes false and exitCustomView passes true.
     */
    public void setFullscreenFlags(boolean fullscreen) {
        WindowManager.LayoutParams lp = activity.getWindow().getAttributes();
        if (fullscreen) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                Window window = activity.getWindow();
                window.clearFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
                window.addFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
            }
            lp.flags &= ~WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        } else {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
                activity.getWindow().clearFlags(WindowManager.LayoutParams.FLAG_DRAWS_SYSTEM_BAR_BACKGROUNDS);
                activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_TRANSLUCENT_STATUS);
            }
            lp.flags |= WindowManager.LayoutParams.FLAG_FULLSCREEN;
            activity.getWindow().setAttributes(lp);
            activity.getWindow().addFlags(WindowManager.LayoutParams.FLAG_LAYOUT_NO_LIMITS);
        }
    }

    /**
     * The field is stored for find and exit handling. The keyboard request is posted 100 ms later
     * on the calling thread's looper, giving the field time to be laid out and focused.
     */
    @Override
    public void showSearchInput(EditText input) {
        if (input == null) return;

        searchEditText = input;
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                inputMethodManager.showSoftInput(input, InputMethodManager.SHOW_IMPLICIT);
            }
        }, 100);
    }

    public Tab getCurrentTab() {
        return currentTab;
    }

    /**
     * Only this field changes; tabManager and the bars keep the controller given to the
     * constructor.
     */
    public void bindController(BrowserController controller) {
        this.controller = controller;
    }

    /**
     * Keeps the name of the search engine in use; the home pages read the engine themselves.
     */
    public void setSearchEngine(String name) {
        searchEngineName = name;
    }

    /**
     * Without a current WebView nothing happens; a reload also hides the bottom bar.
     */
    @Override
    public void reloadPage() {
        BrowserWebView currentWeb = getCurrentWebView();
        if (currentWeb == null) return;

        currentWeb.reload();
        hideBottomBar();
    }

    /**
     * Progress for background tabs is ignored; the active tab refreshes the title bar through its
     * tab-switch path.
     */
    @Override
    public void onTabProgress(Tab tab, int progress) {
        if (!tab.isActive()) return;
        titleBar.onTabSwitched(tab);
    }

    public boolean isWebFragmentVisible() {
        return webFragment.isVisible();
    }

    /**
     * The video exit control is shown only on tablets.
     */
    @Override
    public void showVideoControls() {
        if (BrowserApplication.isTablet) {
            exitLayout.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Skipped when no fragment exists yet.
     */
    @Override
    public void setFragmentOffset(int offset) {
        if (webFragment != null) {
            webFragment.postPageAction(offset);
        }
    }

    /**
     * Creates the two keyboard helper views and wires their buttons to the title bar. Copy-bar
     * text of three or more characters is split into its first two characters and the rest from
     * index 3. Example: "ab:cdef" gives "ab" and "cdef", and the character at index 2 is dropped.
     */
    public void initInputViews() {
        inputQuickView = new InputQuickView(activity);
        topCopyView = new TopCopyView(activity);
        topCopyView.setOnButtonClickListener(new TopCopyView.CopyButtonListener() {
            @Override
            public void onButtonClick(String text) {
                if (!text.isEmpty() && text.length() >= 3) {
                    String left = text.substring(0, 2);
                    String right = text.substring(3, text.length());
                    titleBar.handleAction(left, right);
                }
            }
        });

        inputQuickView.setOnButtonClickListener(new InputQuickView.QuickInputListener() {
            @Override
            public void onButtonClick(final String content) {
                titleBar.insertText(content);
            }
        });
    }

    public void addCustomView(View customView) {
        customContainer.addView(customView);
    }

    /**
     * The layout params are set again only when the margin changes, which avoids needless layout
     * passes. The cast requires topContainer's parent to use LinearLayout params.
     */
    public void setContainerTopMargin(int margin) {
        LinearLayout.LayoutParams params = (LinearLayout.LayoutParams) topContainer.getLayoutParams();
        if (params.topMargin != margin) {
            params.topMargin = margin;
            topContainer.setLayoutParams(params);
        }
    }

    @Override
    public void hideErrorAndLoading() {
        errorView.setVisibility(View.GONE);
        loadingView.setVisibility(View.GONE);
    }

    @Override
    public void hideHintLayout() {
        if (hintLayout.getVisibility() == View.VISIBLE) {
            hintLayout.setVisibility(View.GONE);
        }
    }

    /**
     * Only a home-page tab triggers the immediate title-bar show.
     */
    public void onTabHomeChanged(Tab tab) {
        if (tab != null && tab.isHome()) {
            slideTopBar(false);
        }
    }

    /**
     * Both views are removed before they are added again, since adding a view that still has a
     * parent throws IllegalStateException and this runs on every keyboard change. The copy bar is
     * shown only when it reports showing and the web view is ready; it then pushes inputLayout
     * down to 96. The ready flag is cleared after each call, so the copy bar appears once per time
     * the flag is set.
     */
    public void showInputQuickView() {
        if (inputQuickView == null || topCopyView == null) {
            initInputViews();
        }

        topCopyLayout.removeView(topCopyView);
        boolean isTopCopyShowing = topCopyView.isShowing();
        inputLayout.removeView(inputQuickView);
        RelativeLayout.LayoutParams params = new RelativeLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT, ViewGroup.LayoutParams.MATCH_PARENT);
        inputLayout.addView(inputQuickView, params);

        if (isTopCopyShowing && BrowserApplication.isWebViewReady) {
            topCopyLayout.setVisibility(View.VISIBLE);
            topCopyLayout.addView(topCopyView, params);
            ViewSlideUtils.setTopMargin(inputLayout, 96);
        }
        BrowserApplication.isWebViewReady = false;
    }

    public void removeFlipper(Tab tab) {
        removeFlipperFromFragment(tab);
    }

    public void onWebPageChanged(String url) {
    }
}
