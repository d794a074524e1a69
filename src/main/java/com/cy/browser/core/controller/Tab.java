/*
 * Holds one browser tab: a ViewFlipper whose first child hosts the tab's HomeFragment and whose
 * second holds its BrowserWebView, so showHome flips between home page and web page while the home
 * flag records which one shows. The web view's client, chrome client and "toApp" bridge write url,
 * title, progress, errors and a sniffed video url into PageState and the tab's fields, and report
 * to the controller and its MainView only while isActive holds. The controller calls showFragment
 * when the tab becomes current, which also loads a deferred url, and removeFragment when it
 * closes. File chooser and location requests keep their callbacks here until the activity's
 * results come back.
 */
package com.cy.browser.core.controller;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.GeolocationPermissions;
import android.webkit.JavascriptInterface;
import android.webkit.ValueCallback;
import android.webkit.WebChromeClient;
import android.webkit.WebResourceError;
import android.webkit.WebResourceRequest;
import android.webkit.WebResourceResponse;
import android.webkit.WebView;
import android.webkit.WebViewClient;
import android.widget.FrameLayout;
import android.widget.ViewFlipper;

import androidx.core.app.ActivityCompat;
import androidx.core.content.ContextCompat;
import androidx.fragment.app.Fragment;
import androidx.fragment.app.FragmentActivity;
import androidx.fragment.app.FragmentManager;
import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.cy.browser.BrowserApplication;
import com.cy.browser.database.AdBlockDbHelper;
import com.cy.browser.entity.PageRecordEntity;
import com.cy.browser.entity.PageState;
import com.cy.browser.fragment.HomeFragment;
import com.cy.browser.fragment.WebFragment;
import com.cy.browser.share.WebViewFactory;
import com.cy.browser.view.BrowserWebView;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.cy.browser.webViewVideo.VideoHistoryStore;
import com.tormetra.publiccode.noveltranscode.FictionBean;
import com.tormetra.publiccode.bean.chapter.ChapterEntity;
import com.cy.browser.yuedu.page.PageView;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.SearchUrlHandler;

import java.net.URLEncoder;
import java.util.Map;

/**
 * One browser tab: a ViewFlipper holding the tab's home page (a HomeFragment tagged
 * "home" + hashCode()) and its BrowserWebView, the page state, and the web view's clients, which
 * report to the controller.
 */
public class Tab {

    /** Saved for a tab that shows its home page; such a tab opens on the home page again. */
    static final String HOME_URL = "file:///android_asset/home/custompage.html";

    /** Request code for the location permission a page asks for. */
    private static final int REQUEST_PAGE_PERMISSION = 5003;

    /** Request code of the file chooser, handled by Controller.onActivityResult. */
    private static final int REQUEST_FILE_CHOOSER = 111;

    /** Number of open tabs. */
    public static int tabCount;

    /**
     * Created in the constructor and destroyed in removeFragment; every load, setting and client
     * goes through it.
     */
    public BrowserWebView webView;
    /**
     * Cleared by clearFullscreen.
     */
    public boolean fullscreenRequested;
    public boolean autoPlayBlocked;

    private final Controller controller;
    private final Activity activity;
    private final ViewFlipper flipper;
    private final FrameLayout homeContainer;
    /**
     * Written by the clients as pages start, progress, finish or fail; getUrl and getTitle fall
     * back to it when the web view has no value yet.
     */
    private final PageState pageState;
    /**
     * Rewritten on every finished page with its url and title, with saved reset to false.
     */
    private final PageRecordEntity record = new PageRecordEntity();

    /**
     * True while the flipper shows the home container; it starts true, so a new tab stays on its
     * home page until loadUrl flips it.
     */
    private boolean home = true;
    private boolean paused;
    /**
     * Stays true until clearNewWindow is called.
     */
    private boolean newWindow = true;
    private boolean topBarHidden;
    private boolean videoSniffing;
    /**
     * Empty until the first load; set once by the constructor for a deferred tab, by loadUrl or by
     * onPageStarted, and not changed afterwards.
     */
    private String firstUrl = "";
    /**
     * The url of a tab built with loadNow false; showFragment loads it and clears it, so it loads
     * only once.
     */
    private String pendingUrl;
    /**
     * Written by shouldInterceptRequest on a network thread and read by the bridge on the main
     * thread, hence volatile; each page start clears it.
     */
    private volatile String videoUrl;
    /**
     * The tab that was current when this one was built with loadNow false; closeToOpener returns
     * to it.
     */
    private Tab opener;
    private Bitmap screenshot;
    private FictionBean fictionBean;

    private ValueCallback<Uri> uploadCallback;
    /**
     * A wrapper set by onShowFileChooser that forwards one answer to the page and then clears
     * itself; the controller reads it through getFilePathCallback.
     */
    private ValueCallback<Uri[]> filePathCallback;
    private Intent fileChooserIntent;
    private String cameraPath;

    /**
     * Origin and callback of a location prompt waiting for the permission result; both are cleared
     * once it is answered.
     */
    private String geolocationOrigin;
    private GeolocationPermissions.Callback geolocationCallback;

    /**
     * url may be null for a blank tab. A tab created with loadNow false was opened from a link of
     * the current tab: it loads url when it is first shown, and back on its start page returns to
     * that tab.
     */
    public Tab(Controller controller, String url, boolean loadNow) {
        this.controller = controller;
        this.activity = controller.getActivity();
        this.pageState = new PageState(activity, false, url, null);
        // Read before this tab is attached, so it is the tab whose link opened this one.
        if (!loadNow) {
            opener = controller.getCurrentTab();
        }

        webView = new WebViewFactory(activity, controller, controller.getTabController()).getWebView();
        webView.setWebViewClient(new TabWebViewClient());
        webView.setWebChromeClient(new TabChromeClient());
        // The page's scripts reach PageBridge under the name "toApp".
        webView.addJavascriptInterface(new PageBridge(), "toApp");
        webView.setDownloadListener((downloadUrl, userAgent, contentDisposition, mimeType, contentLength) ->
                controller.onDownloadStart(downloadUrl, userAgent, contentDisposition, mimeType, contentLength));
        webView.setOnLongClickListener(v -> onLongPress(v));
        // Called after the web view exists, because it writes into that view's settings.
        applyImageMode();

        flipper = new ViewFlipper(activity);
        homeContainer = new FrameLayout(activity);
        // A generated id is unique per tab, so each tab's HomeFragment is added into its own
        // container.
        homeContainer.setId(View.generateViewId());
        FrameLayout webContainer = new FrameLayout(activity);
        webContainer.addView(webView, new FrameLayout.LayoutParams(ViewGroup.LayoutParams.MATCH_PARENT,
                ViewGroup.LayoutParams.MATCH_PARENT));
        // The order of these two adds fixes the indexes showHome uses: 0 is the home container and
        // 1 the web container.
        flipper.addView(homeContainer);
        flipper.addView(webContainer);
        // Matched by the decrement in removeFragment.
        tabCount++;

        // A null url leaves a blank tab on its home page; loadNow true loads at once, otherwise
        // loading waits until showFragment.
        if (url != null) {
            if (loadNow) {
                loadUrl(url, null);
            } else {
                pendingUrl = url;
                firstUrl = url;
            }
        }
    }

    private FragmentManager getFragmentManager() {
        return ((FragmentActivity) activity).getSupportFragmentManager();
    }

    // ---- views

    public ViewFlipper getFlipper() {
        return flipper;
    }

    public BrowserWebView getWebView() {
        return webView;
    }

    public BrowserWebView getMainView() {
        return webView;
    }

    public WebFragment getFragment() {
        return controller.getWebFragment();
    }

    public MyJzvdStd getVideoController() {
        return webView.getMyJzvdStd();
    }

    /**
     * Called when the tab becomes the current one: shows its home page fragment, adding it the
     * first time, and lets the screen follow its web view's scrolling. A url the tab was opened
     * with but has not loaded yet is loaded now.
     */
    public void showFragment(HomeFragment fragment) {
        // The controller is told of the focus before the fragment transaction is queued.
        controller.onTabFocus(this);
        // A null fragment means this tab's HomeFragment was never added; it is added under the tag
        // "home" + hashCode() so it can be looked up later.
        if (fragment == null) {
            // commitAllowingStateLoss lets the commit go ahead even after the activity has saved
            // its state.
            getFragmentManager().beginTransaction()
                    .add(homeContainer.getId(), HomeFragment.newInstance(controller, this), "home" + hashCode())
                    .commitAllowingStateLoss();
        } else {
            getFragmentManager().beginTransaction().show(fragment).commitAllowingStateLoss();
        }
        if (pendingUrl != null) {
            // pendingUrl is cleared before loading, so a second showFragment does not load it
            // again.
            String url = pendingUrl;
            pendingUrl = null;
            loadUrl(url, null);
        }
    }

    public void hideFragment(HomeFragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().hide(fragment).commitAllowingStateLoss();
        }
    }

    /**
     * Called when the tab is closed: drops its home page fragment and its web view.
     */
    public void removeFragment(Fragment fragment) {
        if (fragment != null) {
            getFragmentManager().beginTransaction().remove(fragment).commitAllowingStateLoss();
        }
        // The web view is destroyed, so the tab cannot load again after this.
        tabCount--;
        webView.destroy();
    }

    private void showHome(boolean showHome) {
        home = showHome;
        // true shows child 0, the home container; false shows child 1, the web view.
        flipper.setDisplayedChild(showHome ? 0 : 1);
    }

    // ---- loading

    public void loadUrl(String url, Map<String, String> headers) {
        // A null url leaves the tab unchanged.
        if (url == null) {
            return;
        }
        // HOME_URL is what a tab on its home page is saved as, so it brings back the home page and
        // is not loaded as a file.
        if (HOME_URL.equals(url)) {
            goHome();
            return;
        }
        if (firstUrl.isEmpty()) {
            firstUrl = url;
        }
        // The flipper switches to the web view before the load starts, so the page shows as soon
        // as it draws.
        showHome(false);
        if (headers == null) {
            webView.loadUrl(url);
        } else {
            webView.loadUrl(url, headers);
        }
    }

    public void reload() {
        // On the home page there is nothing to reload, even if the web view still holds an earlier
        // page.
        if (home) {
            return;
        }
        webView.reload();
    }

    public void stopLoading() {
        webView.stopLoading();
        pageState.isLoading = false;
        // Only the shown tab updates the screen; a background tab just records that it stopped.
        if (isActive()) {
            controller.getMainView().updateTabState(this, false);
            controller.onTabLoaded(this);
        }
    }

    /**
     * Back in the page history; from the first page back to the home page.
     */
    public void goBack() {
        if (home) {
            return;
        }
        // When no history is left, back shows the home page; for example, a tab that opened one
        // page goes from that page straight home.
        if (webView.canGoBack()) {
            webView.goBack();
        } else {
            goHome();
        }
    }

    /**
     * Forward in the page history; from the home page forward to the page that was left.
     */
    public void goForward() {
        // Coming home through goBack or goHome leaves the page in the web view, so forward shows
        // it again without reloading; with no such page, history forward is tried.
        if (home && webView.getUrl() != null) {
            showHome(false);
            updateUi();
        } else if (webView.canGoForward()) {
            webView.goForward();
        }
    }

    private void goHome() {
        // The load is stopped and the flags reset so an unfinished load does not leave progress or
        // an error showing on the home page; the web view keeps its page for goForward.
        webView.stopLoading();
        pageState.isLoading = false;
        pageState.hasError = false;
        showHome(true);
        updateUi();
    }

    private void updateUi() {
        // Only the shown tab redraws the screen.
        if (isActive()) {
            MainView ui = controller.getMainView();
            ui.hideErrorAndLoading();
            ui.updateTabState(this, false);
            ui.updateTitle(this);
        }
    }

    // ---- state

    public PageState getPageState() {
        return pageState;
    }

    public PageRecordEntity getRecord() {
        return record;
    }

    /** "" while the home page shows. */
    public String getUrl() {
        if (home) {
            return "";
        }
        // Before the web view reports a url, the one stored on page start is used.
        String url = webView.getUrl();
        return url != null ? url : pageState.url;
    }

    public String getTitle() {
        if (home) {
            return "";
        }
        String title = webView.getTitle();
        return title != null ? title : pageState.title;
    }

    public String getFirstUrl() {
        return firstUrl;
    }

    public String getLastUrl() {
        // Unlike getUrl this ignores the home flag, so it gives the web view's page even while the
        // home page shows.
        String url = webView.getUrl();
        return url != null ? url : "";
    }

    public int getProgress() {
        return pageState.progress;
    }

    public boolean isHome() {
        return home;
    }

    public boolean isStartPage() {
        return home;
    }

    /** Whether the screen shows this tab. */
    public boolean isActive() {
        MainView ui = controller.getMainView();
        // A missing MainView counts as not shown.
        return ui != null && ui.getCurrentTab() == this;
    }

    public boolean isValid() {
        return webView != null;
    }

    public boolean isLoading() {
        return pageState.isLoading;
    }

    public boolean isPrivateBrowsing() {
        return pageState.isIncognito;
    }

    /** The home page shows no load progress. */
    public boolean isProgressHidden() {
        return home;
    }

    public boolean isPaused() {
        return paused;
    }

    public boolean isNewWindow() {
        return newWindow;
    }

    public void clearNewWindow() {
        newWindow = false;
    }

    public void setTopBarHidden(boolean hidden) {
        topBarHidden = hidden;
    }

    public boolean hasOpener() {
        return opener != null;
    }

    /**
     * Closes this tab and shows the tab it was opened from.
     */
    public void closeToOpener() {
        Tab parent = opener;
        TabManager tabs = controller.getTabController();
        // The tab is closed before the opener is attached.
        tabs.closeTab(this);
        // If the opener is no longer in the tab list, the first tab is shown instead.
        if (tabs.indexOfTab(parent) < 0) {
            parent = tabs.getTab(0);
        }
        controller.attachTab(parent);
        controller.getMainView().updateTabCount();
    }

    // ---- lifecycle

    public void pauseTab() {
        paused = true;
        webView.onPause();
    }

    public void onResume() {
        // Only a paused tab resumes, so repeated onResume calls do not reach the web view twice.
        if (paused) {
            paused = false;
            webView.onResume();
        }
    }

    // ---- look

    /** Dark page rendering follows the app's night mode. */
    public void applyTheme() {
        try {
            // Dark rendering needs API 29 and a web view that supports FORCE_DARK; any failure is
            // only logged.
            if (Build.VERSION.SDK_INT >= 29 && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {
                WebSettingsCompat.setForceDark(webView.getSettings(), BrowserApplication.nightMode
                        ? WebSettingsCompat.FORCE_DARK_ON : WebSettingsCompat.FORCE_DARK_OFF);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /** The more menu's no-image mode: "2" blocks network images, "1" blocks them off Wi-Fi. */
    public void applyImageMode() {
        String type = AppConfigStore.getImageShowType(activity);
        // Boolean.TRUE.equals treats a null network state like no connection, so type "1" then
        // blocks images too.
        webView.getSettings().setBlockNetworkImage("2".equals(type)
                || ("1".equals(type) && !Boolean.TRUE.equals(AppUtils.getNetworkConnectedState(activity))));
    }

    public void setFontSize(int fontSize) {
        // The value is the text zoom in percent, 100 being normal size.
        webView.getSettings().setTextZoom(fontSize);
    }

    /** 2 loads pages with the desktop user agent, anything else with the app's own. */
    public void setUaMode(int mode) {
        webView.getSettings().setUserAgentString(mode == 2 ? AppUtils.getPcUserAgent(activity)
                : AppUtils.getAppUserAgent(activity));
    }

    public void captureThumbnail() {
        View view = flipper.getCurrentView();
        // Before layout the view has zero size; then nothing is drawn and the previous screenshot
        // is kept.
        if (view == null || view.getWidth() <= 0 || view.getHeight() <= 0) {
            return;
        }
        // RGB_565 takes 2 bytes per pixel with no alpha, so a 1080 by 1920 view takes about 4 MB.
        Bitmap bitmap = Bitmap.createBitmap(view.getWidth(), view.getHeight(), Bitmap.Config.RGB_565);
        view.draw(new Canvas(bitmap));
        screenshot = bitmap;
    }

    public Bitmap getScreenshot() {
        return screenshot;
    }

    // ---- video and reader

    public void playVideo(String url) {
        Bundle data = new Bundle();
        data.putString("videoUrl", url);
        data.putBoolean("autoPlay", true);
        controller.getMainView().onPlayVideoRequest(data);
    }

    public void setVideoUrl(String url) {
        videoUrl = url;
    }

    public void clearFullscreen() {
        fullscreenRequested = false;
    }

    public void enableVideoSniffing() {
        videoSniffing = true;
    }

    public void disableVideoSniffing() {
        videoSniffing = false;
    }

    public FictionBean getFictionBean() {
        return fictionBean;
    }

    public void saveProgress(FictionBean fictionBean) {
        this.fictionBean = fictionBean;
    }

    /** The reader's PageView that Controller.attachPageView put over this tab's page, or null. */
    public PageView getPageView() {
        // Only the web view's first child is checked; anything else there gives null.
        if (webView != null && webView.getChildCount() > 0 && webView.getChildAt(0) instanceof PageView) {
            return (PageView) webView.getChildAt(0);
        }
        return null;
    }

    /** A chapter picked in the reader: the tab loads its page, which the reader then shows. */
    public void jumpToChapterEntity(ChapterEntity chapter) {
        loadUrl(chapter.getLink(), null);
    }

    /** The reader's "toApp" bridge (on a JS thread) asks for the next chapter: the saved chapter's next link is loaded. */
    public void reloadNextChapter() {
        // With no saved chapter or no next link, nothing loads.
        if (fictionBean == null || TextUtils.isEmpty(fictionBean.getNextLink())) return;
        final String next = fictionBean.getNextLink();
        // Posted because this runs on the bridge's JS thread and the web view must be used on the
        // main thread; the link is read before posting.
        webView.post(() -> loadUrl(next, null));
    }

    /** The reader is left: the chapter progress saved for this tab is dropped. */
    public void resetReadState() {
        fictionBean = null;
    }

    // ---- file chooser and permissions

    public ValueCallback<Uri> getUploadCallback() {
        return uploadCallback;
    }

    public ValueCallback<Uri[]> getFilePathCallback() {
        return filePathCallback;
    }

    public Intent getFileChooserIntent() {
        return fileChooserIntent;
    }

    public String getCameraPath() {
        return cameraPath;
    }

    /**
     * Answers a page's location request once the user has granted or refused the permission.
     */
    public void onRequestPermissionsResult(int requestCode, String[] permissions, int[] grantResults) {
        // Other request codes, or a result with no waiting prompt, are left alone.
        if (requestCode != REQUEST_PAGE_PERMISSION || geolocationCallback == null) {
            return;
        }
        // An empty result, as when the dialog is cancelled, counts as refused.
        boolean granted = grantResults.length > 0 && grantResults[0] == PackageManager.PERMISSION_GRANTED;
        // The last argument false asks the web view not to remember the answer.
        geolocationCallback.invoke(geolocationOrigin, granted, false);
        // Cleared so a later result cannot answer the same prompt twice.
        geolocationCallback = null;
        geolocationOrigin = null;
    }

    /**
     * A long press on a link or an image opens the screen's link/image menu.
     */
    private boolean onLongPress(View v) {
        WebView.HitTestResult result = webView.getHitTestResult();
        // With no url under the finger, false leaves the press to the web view's default handling.
        if (result == null || result.getExtra() == null) {
            return false;
        }
        switch (result.getType()) {
            case WebView.HitTestResult.SRC_ANCHOR_TYPE:
                controller.getMainView().onImageLongPress(v, null, result.getExtra(), 1);
                return true;
            case WebView.HitTestResult.IMAGE_TYPE:
                controller.getMainView().onImageLongPress(v, result.getExtra(), result.getExtra(), 2);
                return true;
            case WebView.HitTestResult.SRC_IMAGE_ANCHOR_TYPE:
                controller.getMainView().onImageLongPress(v, result.getExtra(), result.getExtra(), 3);
                return true;
            default:
                return false;
        }
    }

    private class TabWebViewClient extends WebViewClient {

        @Override
        public boolean shouldOverrideUrlLoading(WebView view, WebResourceRequest request) {
            Uri uri = request.getUrl();
            String scheme = uri.getScheme();
            // Returning false lets the web view load web, file, about, javascript and data urls
            // itself.
            if (scheme == null || "http".equals(scheme) || "https".equals(scheme) || "file".equals(scheme)
                    || "about".equals(scheme) || "javascript".equals(scheme) || "data".equals(scheme)) {
                return false;
            }
            // Other schemes (tel:, mailto:, market:, app links) go to the app that handles them.
            try {
                Intent intent = new Intent(Intent.ACTION_VIEW, uri);
                intent.addCategory(Intent.CATEGORY_BROWSABLE);
                activity.startActivity(intent);
            } catch (Exception e) {
                e.printStackTrace();
            }
            // true is returned even when no app handles the url, so the page stays where it was.
            return true;
        }

        @Override
        public void onPageStarted(WebView view, String url, Bitmap favicon) {
            super.onPageStarted(view, url, favicon);
            // For a tab opened blank, the first url that starts loading becomes its first url.
            if (firstUrl.isEmpty()) {
                firstUrl = url;
            }
            pageState.url = url;
            // Cleared so a video noted on the previous page is not played for this one.
            videoUrl = null;
            pageState.favicon = favicon;
            pageState.isLoading = true;
            pageState.isFinished = false;
            pageState.hasError = false;
            pageState.progress = 0;
            webView.setIsError(false);
            // A background tab only records the new page; the screen and controller hear of it
            // once the tab is shown.
            if (isActive()) {
                MainView ui = controller.getMainView();
                controller.onNavigationChanged();
                ui.onPageStarted();
                ui.updateTabState(Tab.this, false);
                controller.onTabStateChanged(Tab.this);
            }
        }

        @Override
        public void onPageFinished(WebView view, String url) {
            super.onPageFinished(view, url);
            pageState.url = url;
            pageState.title = view.getTitle();
            pageState.isLoading = false;
            pageState.isFinished = true;
            record.url = url;
            record.title = view.getTitle();
            record.saved = false;
            if (isActive()) {
                controller.onTabPageLoaded(Tab.this, url);
                controller.onTabLoaded(Tab.this);
                controller.onTabSwitched(Tab.this, false);
            }
            // While sniffing, the finished page gets the mask script, whose taps come back through
            // clickWebToPlayVideo.
            if (videoSniffing) {
                webView.evaluateScript(AppUtils.videoMaskScript);
            }
        }

        /** On a network thread: while sniffing, the page's .mp4 or .m3u8 request is noted as its video. */
        @Override
        public WebResourceResponse shouldInterceptRequest(WebView view, WebResourceRequest request) {
            if (videoSniffing) {
                // Only the path is checked, so a query string does not hide the extension and
                // toLowerCase also catches ".MP4"; a missing path turns into "null" and never
                // matches.
                String path = String.valueOf(request.getUrl().getPath()).toLowerCase();
                if (path.endsWith(".mp4") || path.endsWith(".m3u8")) {
                    setVideoUrl(request.getUrl().toString());
                }
            }
            // The response of the superclass is returned, so sniffing does not change the request.
            return super.shouldInterceptRequest(view, request);
        }

        @Override
        public void onReceivedError(WebView view, WebResourceRequest request, WebResourceError error) {
            super.onReceivedError(view, request, error);
            // Failing images or scripts do not mark the page as broken; only the main document
            // does.
            if (request.isForMainFrame()) {
                onMainFrameError(request.getUrl().toString(), error.getErrorCode());
            }
        }

        @Override
        public void onReceivedError(WebView view, int errorCode, String description, String failingUrl) {
            super.onReceivedError(view, errorCode, description, failingUrl);
            // From Android M the web view reports errors through the request form as well, so this
            // older form is used only below M and no error is handled twice.
            if (Build.VERSION.SDK_INT < Build.VERSION_CODES.M) {
                onMainFrameError(failingUrl, errorCode);
            }
        }

        private void onMainFrameError(String url, int errorCode) {
            pageState.hasError = true;
            webView.setIsError(true);
            if (isActive()) {
                // Only the shown tab's controller is asked to show the error; the flag stays set
                // on a background tab.
                controller.onTabRequest(Tab.this, url, errorCode);
            }
        }
    }

    /** The page's scripts call this as "toApp" on a JS thread; each call runs on the main thread. */
    private class PageBridge {

        /** BrowserWebView's pinch asks whether the page has a viewport. */
        @JavascriptInterface
        public void setWebHasViewport(boolean hasViewport) {
            // Bridge calls arrive on a JS thread, and the web view may only be changed on the main
            // thread.
            activity.runOnUiThread(() -> webView.setIsHasViewport(hasViewport));
        }

        /** AppUtils.videoMaskScript's mask was tapped: the page's noted video, else its video in history, plays. */
        @JavascriptInterface
        public void clickWebToPlayVideo(String pageUrl) {
            activity.runOnUiThread(() -> {
                // A video sniffed on this page wins; otherwise the history store is asked for one
                // saved for pageUrl, and with neither nothing plays.
                String url = videoUrl;
                if (TextUtils.isEmpty(url)) {
                    url = new VideoHistoryStore(AdBlockDbHelper.getInstance().getDatabase(), activity).getVideoUrl(pageUrl);
                }
                if (!TextUtils.isEmpty(url)) {
                    playVideo(url);
                }
            });
        }

        /** The more menu's ad report (type 0) and AdBlockdBottom's block (type 1) report the page. */
        @JavascriptInterface
        public void uploadAdInfo(int type, int n, String userAgent, String url) {
            activity.runOnUiThread(() -> {
                try {
                    // The page url is encoded before it is appended, so its own query characters
                    // do not break the report url.
                    HttpClient2.getString(activity, SearchUrlHandler.buildReportUrl(activity, "userblockad")
                            + "&type=" + type + "&url=" + URLEncoder.encode(url, "utf-8"));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            });
        }
    }

    private class TabChromeClient extends WebChromeClient {

        @Override
        public void onProgressChanged(WebView view, int newProgress) {
            super.onProgressChanged(view, newProgress);
            // The progress is stored for every tab, so a tab later shown starts from its latest
            // value.
            pageState.progress = newProgress;
            if (isActive()) {
                controller.onProgress(newProgress);
                controller.onTabStateChanged(Tab.this);
            }
        }

        @Override
        public void onReceivedTitle(WebView view, String title) {
            super.onReceivedTitle(view, title);
            pageState.title = title;
            if (isActive()) {
                // The screen reads the title back from this tab, which falls back to
                // pageState.title.
                controller.getMainView().updateTitle(Tab.this);
            }
        }

        @Override
        public void onShowCustomView(View view, CustomViewCallback callback) {
            controller.onShowCustomView(view, callback);
        }

        @Override
        public void onHideCustomView() {
            controller.onShutdown();
        }

        @Override
        public boolean onShowFileChooser(WebView view, ValueCallback<Uri[]> callback,
                FileChooserParams params) {
            // A chooser still open for an earlier request is answered with null first, so that
            // page is not left waiting.
            if (filePathCallback != null) {
                filePathCallback.onReceiveValue(null);
            }
            // The page's callback is answered once: an answer clears it, so only a pending one is answered here.
            filePathCallback = new ValueCallback<Uri[]>() {
                @Override
                public void onReceiveValue(Uri[] value) {
                    // The identity check makes the wrapper answer at most once and stops a
                    // replaced wrapper from answering.
                    if (filePathCallback == this) {
                        filePathCallback = null;
                        callback.onReceiveValue(value);
                    }
                }
            };
            cameraPath = null;
            fileChooserIntent = params.createIntent();
            try {
                activity.startActivityForResult(Intent.createChooser(fileChooserIntent, null), REQUEST_FILE_CHOOSER);
            } catch (Exception e) {
                e.printStackTrace();
                // If no activity can pick files, the callback is dropped and false tells the web
                // view that no chooser was shown.
                filePathCallback = null;
                return false;
            }
            return true;
        }

        @Override
        public void onGeolocationPermissionsShowPrompt(String origin, GeolocationPermissions.Callback callback) {
            // With the permission already granted, the page is answered at once and nothing is
            // kept.
            if (ContextCompat.checkSelfPermission(activity, Manifest.permission.ACCESS_FINE_LOCATION)
                    == PackageManager.PERMISSION_GRANTED) {
                callback.invoke(origin, true, false);
                return;
            }
            // Kept for onRequestPermissionsResult; a second prompt before the answer replaces the
            // first one's callback.
            geolocationOrigin = origin;
            geolocationCallback = callback;
            ActivityCompat.requestPermissions(activity,
                    new String[]{Manifest.permission.ACCESS_FINE_LOCATION}, REQUEST_PAGE_PERMISSION);
        }
    }
}
