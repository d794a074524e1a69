/*
 * Builds and drives the browser's bottom toolbar. It inflates a layout, registers itself as the
 * click listener for the tab, stop, refresh, bookmark, more and tools buttons, and routes each tap
 * to the browser controller or the page UI. The controller calls updateForTab and refreshTabCount
 * so the bar mirrors the current tab: private or normal tab button, stop or refresh, tab count,
 * and the video play or audio button chosen from stored video history. Some of these updates also
 * write shared static flags in AppConfig that other code reads. Colours come from theme attributes
 * and BrowserApplication.nightMode.
 */
package com.cy.browser.view;

import android.animation.Animator;
import android.animation.AnimatorListenerAdapter;
import android.animation.AnimatorSet;
import android.animation.ObjectAnimator;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Resources;
import android.database.sqlite.SQLiteDatabase;
import android.graphics.Color;
import android.preference.PreferenceManager;
import android.util.TypedValue;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.view.animation.DecelerateInterpolator;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import cn.jzvd.Jzvd;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.BrowserPageView;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.utils.AppConfig;
import com.cy.browser.utils.AppFlags;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.tormetra.publiccode.noveltranscode.FictionConfig;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.util.AppPreferences;
import com.tormetra.publiccode.util.AppUtils;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;


/**
 * Bottom toolbar with the navigation, tab and menu buttons.
 */
public class BottomBar extends RelativeLayout implements View.OnClickListener {

    private ImageView homeIcon;
    private ImageView stopIcon;
    private ImageView forwardIcon;
    private ImageView searchIcon;
    private ImageView backIcon;
    private ImageView pulseIcon;
    public ImageView videoIcon;

    private LinearLayout bottomContainer;
    private FrameLayout parentLayout;

    private TextView tabCountText;
    private TextView centerText;
    /**
     * Holds the seven clickable header views in the order initViews finds them, so applyTheme can
     * give all of them the tabs background in one loop.
     */
    private List<View> buttons = new ArrayList<>();
    private ImageView tabsIcon;
    public ImageView downloadIcon;
    private View normalTabButton;
    private View privateTabButton;
    private View closeButton;
    private View refreshButton;
    private View menuButton;
    private View moreButton;
    private View toolsButton;
    /**
     * Assigned only when the ad-block database helper returns a database; otherwise it stays null.
     */
    private AdBlockDao historyDatabase;
    private BrowserController controller;
    /**
     * Cleared by every updateVideoButton call that is not skipped, and set true only when the
     * tab's stored media URL does not contain "mp3".
     */
    public boolean videoDetected = false;
    private BrowserPageView uiController;
    /**
     * When true, showTitleBar snaps to translation 0 instead of animating; moveToContainer turns
     * it on only around its own showTitleBar call.
     */
    private boolean skipTitleBarAnimations;
    /**
     * Keeps the running slide animation so cancelTitleBarAnimation can stop it before another one
     * starts.
     */
    private Animator titleBarAnimator;
    private boolean titleBarVisible;
    private Context context;
    private SharedPreferences preferences;
    /**
     * Static, so it refers to the view of the most recently constructed bar; its visibility
     * follows the "noCacheOpen" preference read in initViews.
     */
    public static View noCacheView;
    private boolean noCacheEnabled;
    private boolean fullScreen;
    /**
     * Set true by moveToContainer and not reset anywhere in this class; while true,
     * getEmbeddedHeight returns 0 and slideOutTitleBar does nothing.
     */
    private boolean hidden;
    private PhoneBrowserUi phoneUi;
    /**
     * Created lazily by updateVideoButton the first time a non-home tab needs a lookup.
     */
    private VideoHistoryStore videoDao;

    public BottomBar(Context context, BrowserController controller,
                     BrowserPageView uiController, FrameLayout parentLayout) {
        super(context, null);
        this.context = context;
        this.controller = controller;
        this.uiController = uiController;
        this.parentLayout = parentLayout;
        // The fields must be assigned before this call, because initViews ends in applyTheme,
        // which reads context and calls controller.onTabsReady.
        initViews();
    }

    /**
     * Shows downloadIcon when BrowserUtils reports a new version and never hides it; hiding is
     * left to setVideoDownloadVisible and the more button.
     */
    private void updateVideoIcon(){
        if(BrowserUtils.hasNewVersion(this.context)){
            downloadIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Refreshes the more-menu state before opening the tab overview; the cast requires the page UI
     * passed to the constructor to be a PhoneBrowserUi.
     */
    private void showTabSwitcher(){
        uiController.updateMoreMenuState();
        ((PhoneBrowserUi) uiController).showNavScreen();
    }

    private void initViews() {
        // Using this bar as the root attaches the layout's views as its children, so the
        // findViewById calls below search inside the bar.
        LayoutInflater.from(context).inflate(R.layout.bottombar_layout, this);
        bottomContainer = findViewById(R.id.bottomlayout);
        normalTabButton = findViewById(R.id.header);
        buttons.add(normalTabButton);
        privateTabButton = findViewById(R.id.privateheader);
        buttons.add(privateTabButton);
        refreshButton = findViewById(R.id.refreshheader);
        buttons.add(refreshButton);
        closeButton = findViewById(R.id.closeview);
        buttons.add(closeButton);
        moreButton = findViewById(R.id.more);
        buttons.add(moreButton);
        menuButton = findViewById(R.id.bookmarks);
        buttons.add(menuButton);
        toolsButton = findViewById(R.id.tools);
        buttons.add(toolsButton);
        tabCountText = findViewById(R.id.OverCount);
        centerText = findViewById(R.id.centertext);
        downloadIcon = findViewById(R.id.download_icon);
        videoIcon = findViewById(R.id.video_icon);
        backIcon = findViewById(R.id.back);
        noCacheView = findViewById(R.id.nocache);
        this.stopIcon = findViewById(R.id.stop);
        this.homeIcon = findViewById(R.id.home);
        this.searchIcon = findViewById(R.id.search);
        this.forwardIcon = findViewById(R.id.forward);
        this.tabsIcon = findViewById(R.id.Overtabs);
        this.pulseIcon = findViewById(R.id.pulseIcon);

        // All seven header buttons share this bar as their listener; onClick tells them apart by
        // view id.
        privateTabButton.setOnClickListener(this);
        normalTabButton.setOnClickListener(this);
        closeButton.setOnClickListener(this);
        refreshButton.setOnClickListener(this);
        moreButton.setOnClickListener(this);
        menuButton.setOnClickListener(this);
        toolsButton.setOnClickListener(this);

        preferences = PreferenceManager.getDefaultSharedPreferences(context);
        // A missing preference counts as off, so the no-cache indicator starts hidden.
        noCacheEnabled = preferences.getBoolean("noCacheOpen",false);
        if(noCacheEnabled){
            noCacheView.setVisibility(VISIBLE);
        }else {
            noCacheView.setVisibility(GONE);
        }

        // Theming runs before the database check, so it still happens when the early return below
        // is taken.
        applyTheme();
        SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
        // Returning here only leaves historyDatabase null, since nothing else in initViews
        // follows.
        if (database == null) {
            return;
        }
        historyDatabase = new AdBlockDao(database, context);
    }

    /**
     * Returns early only when already hidden and still attached to a parent. Otherwise the bar is
     * made visible at translation 0 with the slide skipped, removed from its current parent, and
     * attached again.
     */
    private void moveToContainer() {
        ViewGroup parent = (ViewGroup) getParent();
        if (hidden && parent != null) {
            return;
        }
        hidden = true;
        setSkipTitleBarAnimations(true);
        showTitleBar();
        setSkipTitleBarAnimations(false);
        
        if (parent != null) {
            parent.removeView(this);
        }
        if (hidden) {
            uiController.addCustomView(this);
        } else {
            parentLayout.addView(this, createLayoutParams());
        }
    }
    
    /**
     * Full width and content height, built as FrameLayout params to match parentLayout.
     */
    private ViewGroup.LayoutParams createLayoutParams() {
        FrameLayout.LayoutParams params = new FrameLayout.LayoutParams(
                ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.WRAP_CONTENT);
        return params;
    }
    
    // Turns video detection on for known video sites and off for the home page and other pages.
    private void handleVideoTab(Tab tab) {
        // When checking is disabled globally, the tab's sniffing state is left as it was.
        if (AppConfig.isVideoCheckDisabled()) {
            return;
        }
        if (tab.isHome()) {
            tab.disableVideoSniffing();
        } else if (AppUtils.isInWhiteDomain(context, tab.getUrl())) {
            // Only listed domains enable sniffing; for example, a non-home tab on an unlisted
            // domain falls through to the last branch and is turned off.
            tab.enableVideoSniffing();
        } else {
            tab.disableVideoSniffing();
        }
    }
    
    /**
     * Sums the menu button's right edge and the pulse icon's left offset; with a right edge of 300
     * and a left offset of 20, the result is 320.
     */
    public int getAnimotionLastLeftPlace() {
        return menuButton.getRight() + pulseIcon.getLeft();
    }
    
    public int getAnimotionLastTopPlace() {
        return pulseIcon.getTop();
    }
    
    /**
     * Reports 0 in full screen or while hidden, otherwise whatever getDefaultHeight gives.
     */
    public int getEmbeddedHeight() {
        return fullScreen || hidden? 0 : getDefaultHeight(); 
    }
    
    public View getMoreView() {
        return moreButton;
    }

    @Override
    public void onClick(View v) {

        // Every tap first releases the playing video unless the keep-suspended preference is on;
        // before setPhoneUI is called, phoneUi is null and this step is skipped.
        if(null != phoneUi && !AppPreferences.isKeepVideoSuspends(context)) {
            phoneUi.releaseVideo();
        }

        switch (v.getId()) {
        case R.id.header:
        case R.id.privateheader:
            // A true result means the video player consumed the press, so the tab switcher is not
            // opened.
            if (Jzvd.backPress()) {
                return;
            }
            // In reader mode the tab button only updates reader mode and skips the switcher.
            if (TranscodeFlags.readerMode) {
                controller.updateReaderMode(true);
                break;
            }
            showTabSwitcher();
            break;
        case R.id.closeview:
            // In reader mode the stop button likewise updates reader mode instead of stopping the
            // load.
            if(TranscodeFlags.readerMode){
                controller.updateReaderMode(true);
                break;
            }
            uiController.updateMoreMenuState();
            // Assumes the controller always has a current tab; the same holds for reload below.
            controller.getCurrentTab().stopLoading();
            break;
        case R.id.refreshheader:
            controller.getCurrentTab().reload();
            break;
        case R.id.bookmarks:
            // Opens the bookmark and history panel at index 0. Depending on a channel check and a
            // stored flag, it may show a comment dialog, which requires the context to be a
            // BrowserActivity. It then leaves reader mode if that mode is on.
            uiController.showTopBar();
            uiController.moreMenuBar.openBookmarkHistory(0);

            if(!ConfigPreferences.isWhetherHwComment(context)&&AppUtils.isHuaweiChannel(context)) {
                ((BrowserActivity) context).showCommentDialog();
            }

            if(TranscodeFlags.readerMode){
                controller.onReaderExit();
            }

            uiController.updateMoreMenuState();
            break;
        case R.id.more:
            // Toggles the bottom menu and hides both badge icons; they stay hidden until
            // setVideoDownloadVisible, setVideoIconVisible or updateVideoIcon shows them again.
            uiController.hideDialogContainer();
            ((PhoneBrowserUi) uiController).toggleBottomMenu();

            downloadIcon.setVisibility(View.GONE);
            videoIcon.setVisibility(View.GONE);
            break;
        case R.id.tools:

            // The window-mode preference is written before the nav screen and top bar are shown.
            FictionConfig.setWindowMode(context, true);

            ((PhoneBrowserUi) uiController).showNavScreen();
            uiController.showTopBar();
            break;
        }
    }    
    
    /**
     * Optional; without it, onClick skips releasing the video.
     */
    public void setPhoneUI(PhoneBrowserUi phoneUi) {
        this.phoneUi = phoneUi;
    }
    
    void setSkipTitleBarAnimations(boolean skip) {
        skipTitleBarAnimations = skip;
    }
    
    public void setTabCount(int count) {
        // The count is shown as plain decimal text, for example 3 becomes "3".
        tabCountText.setText(String.valueOf(count));
    }

    void setupTitleBarAnimator(Animator animator) {
        // A 200 ms slide with a decelerate factor of 2.5 starts fast and eases strongly into its
        // end value.
        animator.setInterpolator(new DecelerateInterpolator(2.5f));
        animator.setDuration(200);
    }
    
    /**
     * Resolves two theme attributes to resource ids: the tabs background goes on every view in
     * buttons and the title bar background on the container. The night flag picks darker icons and
     * backgrounds. It always ends by notifying the controller, including during initViews.
     */
    public void applyTheme() {
        TypedValue tabsBackground = new TypedValue();
        Context context = this.context;
        Resources.Theme theme = context.getTheme();
        TypedValue titleBackground = new TypedValue();
        // If an attribute is not defined in the theme, resourceId stays 0, and
        // setBackgroundResource with 0 removes the background.
        theme.resolveAttribute(R.attr.tabsbackground, tabsBackground, true);
        theme.resolveAttribute(R.attr.titlebarbackground, titleBackground, true);
        for (View v : buttons) {
            v.setBackgroundResource(tabsBackground.resourceId);
        }
        bottomContainer.setBackgroundResource(titleBackground.resourceId);
        if (BrowserApplication.nightMode) {
            this.centerText.setBackgroundColor(Color.parseColor("#333333"));
            this.homeIcon.setImageResource(R.drawable.bottom_home_2);
            this.stopIcon.setImageResource(R.drawable.bottom_stop_b);
            this.forwardIcon.setImageResource(R.drawable.bottom_forward);
            this.searchIcon.setImageResource(R.drawable.bottom_search);
            this.backIcon.setImageResource(R.drawable.bottom_back_night);
            this.tabCountText.setBackgroundResource(R.drawable.tcount_bg_n);
            this.tabsIcon.setBackgroundResource(R.drawable.tcount_n);
            noCacheView.setBackgroundResource(R.drawable.no_cache_icon_night);

        } else {
            this.centerText.setBackgroundColor(Color.parseColor("#EBEBEB"));
            this.homeIcon.setImageResource(R.drawable.bottom_home_2);
            this.stopIcon.setImageResource(R.drawable.bottom_stop_2);
            this.forwardIcon.setImageResource(R.drawable.bottom_forward);
            this.searchIcon.setImageResource(R.drawable.bottom_search_1);
            this.backIcon.setImageResource(R.drawable.bottom_back_day);
            this.tabCountText.setBackgroundResource(R.drawable.tcount_bg_y);
            this.tabsIcon.setBackgroundResource(R.drawable.tcount_y);
            noCacheView.setBackgroundResource(R.drawable.no_cache_icon);
        }
        controller.onTabsReady();
    }
    
    void cancelTitleBarAnimation(boolean reset) {
        // Cancelling first keeps two animators from writing translationY at once; passing true
        // also snaps the bar back to offset 0.
        if (titleBarAnimator != null) {
            titleBarAnimator.cancel();
            titleBarAnimator = null;
        }
        if (reset) {
            this.setTranslationY(0f);
        }
    }

    public void setVideoDownloadVisible(boolean bVisible) {
        if(downloadIcon == null) {
            return;
        }
        // The download icon is toggled, then BottomMoreMenuBar refreshes its badge. After that
        // updateVideoIcon may show the icon again: passing false while a new version exists still
        // leaves the icon visible.
        if(bVisible) {
          downloadIcon.setVisibility(View.VISIBLE);
        } else {
          downloadIcon.setVisibility(View.GONE);
        }

        BottomMoreMenuBar.updateBadgeVisibility();

        updateVideoIcon();
    }

    void showTitleBar() {
        // Any running slide is stopped first so the new animation starts from the current
        // translation.
        cancelTitleBarAnimation(false);
        if (!fullScreen && !skipTitleBarAnimations) {
            int titleHeight = getVisibleTitleHeight();
            // The offset runs from the visible title height minus the embedded height, and the bar
            // animates from that offset up to 0.
            float finalOffset = -getEmbeddedHeight() + titleHeight;

            float startOffset = 0;
            // A current translation is clamped to no lower than finalOffset. For example, with
            // finalOffset -120 and a current translation of -200, the start is max(-120, -200) =
            // -120. A translation of exactly 0 starts at finalOffset.
            if (this.getTranslationY() != 0) {
                startOffset = Math.max(finalOffset, this.getTranslationY());
            } else {
                startOffset = finalOffset;
            }

            titleBarAnimator = ObjectAnimator.ofFloat(this, "translationY", 
                    startOffset, 0);
            setupTitleBarAnimator(titleBarAnimator);
            titleBarAnimator.start();
        }
        else {
            // In full screen or when skipping, the bar becomes visible at 0 at once; both paths
            // mark the title bar visible.
            this.setVisibility(View.VISIBLE);
            this.setTranslationY(0);
        }
        titleBarVisible = true;
    }

    public void setVideoIconVisible(boolean bVisible) {
        // Unlike setVideoDownloadVisible, this does not refresh the menu badge.
        if(videoIcon == null) {
            return;
        }
        if(bVisible) {
            videoIcon.setVisibility(View.VISIBLE);
        } else {
            videoIcon.setVisibility(View.GONE);
        }
    }

    public void slideOutTitleBar() {
        // Applies the resting offset only while the title bar is not marked visible and the bar is
        // not hidden.
        if (!titleBarVisible && !hidden) {
            setTranslationY(getVisibleTitleHeight() - getEmbeddedHeight());
        }
    }
    
    public void refreshTabCount() {
        // After the first call the bar is hidden and attached, so later calls return early from
        // moveToContainer and only update the count.
        moveToContainer();
        setTabCount(controller.getTabController().getTabCount());
    }

    public void updateVideoButton(Tab tab,boolean downloads){
        try {
            // Returns before touching anything, including videoDetected, when downloads is true or
            // the built-in player preference is off.
            if (downloads||!AppPreferences.isOurVideoPlayerEnabled(context)) {
                return;
            }
            videoDetected=false;
            // A null or home tab hides both buttons; this is also how updateForTab handles a null
            // tab.
            if (tab == null || tab.isHome()) {
                uiController.videoPlayButton.setVisibility(View.INVISIBLE);
                uiController.secondaryButton.setVisibility(View.INVISIBLE);
            } else {
                if (this.videoDao == null) {
                    SQLiteDatabase database = AdBlockDbHelper.getInstance().getDatabase();
                    // The store uses the application instance rather than the bar's context.
                    this.videoDao = new VideoHistoryStore(database, BrowserApplication.getInstance());
                }
                long videoId = this.videoDao.getPlayTime(tab.getUrl());
                // A value of -1 from getPlayTime means no record for this page URL, so both
                // buttons are hidden.
                if (videoId == -1) {
                    uiController.videoPlayButton.setVisibility(View.INVISIBLE);
                    uiController.secondaryButton.setVisibility(View.INVISIBLE);
                } else {
                    String url = this.videoDao.getVideoUrl(tab.getUrl());
                    // A URL containing "mp3" is treated as audio: ".../track.mp3" can show only
                    // the secondary button, and only when background play is off, while
                    // ".../clip.mp4" shows the play button and sets videoDetected.
                    if (url.contains("mp3")) {
                        if (!AppFlags.backgroundPlay) {
                            uiController.secondaryButton.setVisibility(View.VISIBLE);
                            uiController.secondaryButton.setClickable(true);
                        }
                        uiController.videoPlayButton.setVisibility(View.INVISIBLE);
                    } else {
                        videoDetected=true;
                        uiController.videoPlayButton.setVisibility(View.VISIBLE);
                        uiController.secondaryButton.setVisibility(View.INVISIBLE);
                        // With background play on, the play button gets the background-play icon
                        // and its clickable state is left unchanged.
                        if (AppFlags.backgroundPlay) {
                            uiController.videoPlayButton.setImageResource(R.drawable.video_icon_bkplay);
                        } else {
                            uiController.videoPlayButton.setImageResource(R.drawable.video_play_bottom_bt);
                            uiController.videoPlayButton.setClickable(true);
                        }
                    }
                }
            }
        }catch (Exception e){
            // Any exception, such as a null stored URL reaching contains, hides both buttons
            // instead of propagating.
            uiController.videoPlayButton.setVisibility(View.INVISIBLE);
            uiController.secondaryButton.setVisibility(View.INVISIBLE);
            e.printStackTrace();
        }
    }
    
    public void updateForTab(Tab tab,boolean downloads) {
        // Runs before the null check, so a null tab still hides both video buttons before the
        // method returns.
        updateVideoButton(tab,downloads);
        if (tab == null) {
            return;
        }
        if (tab.isPrivateBrowsing()) {
            normalTabButton.setVisibility(View.GONE);
            privateTabButton.setVisibility(View.VISIBLE);

            // The static flag mirrors the tab kind for code that reads AppConfig, and pageLoading
            // below mirrors the load state the same way.
            AppConfig.privateBrowsing = true;

        } else {
            AppConfig.privateBrowsing = false;
            normalTabButton.setVisibility(View.VISIBLE);
            privateTabButton.setVisibility(View.GONE);
        }
        if (tab.isLoading()) {
            AppConfig.pageLoading = true;
            // While the page loads, the stop button takes the refresh button's place.
            refreshButton.setVisibility(View.GONE);
            closeButton.setVisibility(View.VISIBLE);
        } else {
            AppConfig.pageLoading = false;
            refreshButton.setVisibility(View.VISIBLE);
            closeButton.setVisibility(View.GONE);
        }
        uiController.onTabHomeChanged(tab);

        // Sniffing is decided last, after the page UI has been told about the tab.
        handleVideoTab(tab);
    }

    public void playPulseAnimation() {
        // The icon grows from 0.9 to 1.2 over 500 ms, played twice because of the single repeat,
        // then shrinks to 0 over 200 ms, about 1.2 s in all.
        pulseIcon.setVisibility(View.VISIBLE);
        AnimatorSet animatorSet = new AnimatorSet();

        ObjectAnimator expandX = ObjectAnimator.ofFloat(pulseIcon, "scaleX", 0.9f, 1.2f);
        ObjectAnimator expandY = ObjectAnimator.ofFloat(pulseIcon, "scaleY", 0.9f, 1.2f);
        ObjectAnimator shrinkX = ObjectAnimator.ofFloat(pulseIcon, "scaleX", 1.2f, 0f);
        ObjectAnimator shrinkY = ObjectAnimator.ofFloat(pulseIcon, "scaleY", 1.2f, 0f);

        expandX.setDuration(500);
        expandY.setDuration(500);
        shrinkX.setDuration(200);
        shrinkY.setDuration(200);

        expandX.setRepeatCount(1);
        expandY.setRepeatCount(1);
        // Only shrinkX carries the listener; both shrink animators start together with equal
        // durations, so hiding at its end also covers shrinkY.
        shrinkX.addListener(new AnimatorListenerAdapter() {
            @Override
            public void onAnimationEnd(Animator animation) {
                pulseIcon.setVisibility(View.INVISIBLE);
            }
        });

        animatorSet.setInterpolator(new DecelerateInterpolator());
        // Both calls to before are anchored on expandX, so the two shrink animators start together
        // once expandX has finished.
        animatorSet.play(expandX).with(expandY).before(shrinkX).before(shrinkY);
        animatorSet.start();
    }


    /**
     * Only the end callback acts: it applies the resting offset through slideOutTitleBar.
     */
    private Animator.AnimatorListener animationListener = new Animator.AnimatorListener() {

        @Override
        public void onAnimationStart(Animator animator) {
        }

        @Override
        public void onAnimationRepeat(Animator animator) {
        }

        @Override
        public void onAnimationEnd(Animator animator) {
            slideOutTitleBar();
        }

        @Override
        public void onAnimationCancel(Animator animator) {
        }

    };

    /**
     * Returns a fixed 0, so the offsets in showTitleBar and slideOutTitleBar depend only on the
     * embedded height.
     */
    private int getVisibleTitleHeight() {
        return 0;
    }

    /**
     * Returns a fixed 0, which makes getEmbeddedHeight 0 in every state.
     */
    private int getDefaultHeight() {
        return 0;
    }
}
