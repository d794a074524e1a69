/*
 * Creates and sets up BrowserWebView instances. Creation is retried on failure, force-dark is then
 * set to match the app's night mode, and settings and a JS bridge are applied. A listener is
 * attached that opens a selected link in a new tab. A background open only creates the tab, while
 * a foreground open also switches to it through switchToTab2, which saves the current position and
 * tab count. The controller's main view is cast to both BrowserPageView and PhoneBrowserUi, so it
 * must implement both.
 */
package com.cy.browser.share;

import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Handler;
import android.os.Looper;
import android.util.AttributeSet;
import android.view.View;
import android.webkit.WebSettings;
import android.webkit.WebView;

import androidx.webkit.WebSettingsCompat;
import androidx.webkit.WebViewFeature;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.BrowserPageView;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.PhoneBrowserUi;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.TabManager;
import com.cy.browser.listener.ActionSelectListener;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.BrowserWebView;

public class WebViewFactory implements WebViewProvider{

    Controller controller;

    private TabManager tabs;

    /**
     * The context used by this WebViewFactory.
     */
    private final Context context;

    public WebViewFactory(Context context, Controller controller, TabManager tabs){

        this.context = context;
        this.controller = controller;
        this.tabs = tabs;


    }

    /**
     * The position is looked up before switching and later saved, along with the tab count, to
     * preferences. Clicking the tab that is already current passes -1 instead of a position and
     * does not attach it again.
     */
    private void switchToTab2(Tab tab) {

        int position = tabs.indexOfTab(tab);

        if (tab == ((BrowserPageView) controller.getMainView()).getCurrentTab()) {
            // Same tab is clicked.
            ((PhoneBrowserUi) controller.getMainView()).switchToTab(-1, false, true);

        } else {

            controller.attachTab(tab);
            ((PhoneBrowserUi) controller.getMainView()).switchToTab(position, false, true);

        }

        ConfigPreferences.setCurrentPosition(context, position);
        int tabCount = ((PhoneBrowserUi) controller.getMainView()).getTabManager().getTabCount();
        ConfigPreferences.setTabCount(context, tabCount);

    }

    /**
     * Scrollbars are hidden and JavaScript may open windows. Wide viewport with overview mode fits
     * pages to the screen width. Pinch zoom works while the on-screen zoom buttons stay hidden.
     */
    protected void configureWebView(WebView webView) {
        webView.setScrollbarFadingEnabled(true);
        webView.setScrollBarStyle(View.SCROLLBARS_OUTSIDE_OVERLAY);
        webView.setHorizontalScrollBarEnabled(false);
        webView.setVerticalScrollBarEnabled(false);
        webView.setMapTrackballToArrowKeys(false);

        webView.getSettings().setDisplayZoomControls(false);

        WebSettings webSettings = webView.getSettings();
        webSettings.setJavaScriptEnabled(true);
        webSettings.setJavaScriptCanOpenWindowsAutomatically(true);
        webSettings.setUseWideViewPort(true);
        webSettings.setLoadWithOverviewMode(true);
        webSettings.setSupportZoom(true);
        webSettings.setBuiltInZoomControls(true);
        webSettings.setAppCacheEnabled(true);
        webSettings.setDatabaseEnabled(true);
        // getDir with mode 0 returns app-private directories named "database" and "cache",
        // creating them if needed. Geolocation and web databases share one directory.
        String dir = BrowserApplication.getInstance().getDir("database", 0).getPath();
        String cachePath = BrowserApplication.getInstance().getDir("cache", 0).getPath();

        webSettings.setGeolocationDatabasePath(dir);

        webSettings.setDatabasePath(dir);

        webSettings.setDomStorageEnabled(true);
        webSettings.setGeolocationEnabled(true);
        webSettings.setCacheMode(WebSettings.LOAD_DEFAULT);
        webSettings.setAppCachePath(cachePath);
        // 设置渲染优先级
        webSettings.setRenderPriority(WebSettings.RenderPriority.HIGH);
        webSettings.setLayoutAlgorithm(WebSettings.LayoutAlgorithm.NORMAL);
        webSettings.setPluginState(WebSettings.PluginState.ON);
        // 允许访问文件
        webSettings.setAllowFileAccess(true);


        /**
-0 MIXED_CONTENT_ALWAYS_ALLOW：允许从任何来源加载内容，即使起源是不安全的；

-1 MIXED_CONTENT_NEVER_ALLOW：不允许Https加载Http的内容，即不允许从安全的起源去加载一个不安全的资源；

-2 MIXED_CONTENT_COMPATIBILITY_MODE：当涉及到混合式内容时，WebView 会尝试去兼容最新Web浏览器的风格。

         */
        if(Build.VERSION.SDK_INT>=Build.VERSION_CODES.LOLLIPOP){
            // Mixed content mode is only set on API 21 and above.
            webSettings.setMixedContentMode(WebSettings.MIXED_CONTENT_COMPATIBILITY_MODE);
        }
    }

    @Override
    public BrowserWebView getWebView() {

        BrowserWebView webView = null;

        int trialCount = 0;

        int trialNum = 5;

        // Attempts 1 to 5 are caught, with a 500 ms sleep after each of the first four failures.
        // After the fifth failure one more call is made outside the try, so its exception reaches
        // the caller. At worst that is six calls and about 2 s of blocking the calling thread.
        while (trialCount < trialNum){

            try {

                webView = createView(null, android.R.attr.webViewStyle);

                break;
            }

            catch (Throwable e){

                trialCount++;

                if (trialCount != trialNum){
                    try {

                        Thread.sleep(500);
                    } catch (InterruptedException e1) {
                        e1.printStackTrace();
                    }
                }

                else{
                    webView = createView(null, android.R.attr.webViewStyle);

                }
            }

        }

        /**
         * 开启黑夜模式，设置webview
         */
        try {
            // Force-dark needs API 29 and WebView support for the feature. Any exception here is
            // only printed, leaving the WebView's default darkening.
            if (Build.VERSION.SDK_INT >= 29 && WebViewFeature.isFeatureSupported(WebViewFeature.FORCE_DARK)) {

                WebSettingsCompat.setForceDark(
                        webView.getSettings()
                        ,BrowserApplication.nightMode  ? WebSettingsCompat.FORCE_DARK_ON

                                : WebSettingsCompat.FORCE_DARK_OFF);

            }
        }
        catch (Exception e){
            e.printStackTrace();
        }
        // The page's selection bridge is added after the settings, before the listener it reports
        // to is set.
        configureWebView(webView);
        webView.addJsBridge();

        // The listener is given a link title and URL. A null title or URL throws inside the try
        // and is only printed.
        webView.setActionSelectListener(new ActionSelectListener() {
            @Override
            public void onActionSelected(String title, String url) {

                try {
                    if (url.contains("://")) {

                    } else {
                        url = "http://" + url;
                    }

                    // Only this exact label opens in the background. Any other title takes the
                    // foreground path.
                    if (title.equals("后台打开")) {   // open in background

                        final String urlResult = url;

                        ((Activity) context).runOnUiThread(new Runnable() {
                            @Override
                            public void run() {

                                // When TabManager refuses a new tab, the no-network toast is shown
                                // instead.
                                if (tabs.canCreateTab()) {
                                    tabs.createTab(urlResult, false);
                                    ((BrowserPageView)controller.getMainView()).playLogoAnimation();

                                } else {

                                    ((BrowserPageView) controller.getMainView()).showNoNetworkToast();

                                }
                            }
                        });


                    } else {   // open in foreground


                        final String urlResult = url;

                        // Posts to the main looper, so tab creation and switching run on the UI
                        // thread even when the listener is called from another thread.
                        Handler handler = new Handler(Looper.getMainLooper());

                        handler.post(new Runnable() {
                            @Override
                            public void run() {

                                if (tabs.canCreateTab()) {

                                    // The new tab is created without switching, then switchToTab2
                                    // attaches it and saves the position. The tab count display is
                                    // updated afterwards.
                                    Tab tab = tabs.createTab(urlResult, false);
                                    switchToTab2(tab);

                                    ((BrowserPageView) controller.getMainView()).updateTabCount();

                                } else {

                                    ((BrowserPageView) controller.getMainView()).showNoNetworkToast();

                                    ((PhoneBrowserUi) controller.getMainView()).switchToTab(-1, false, true);

                                }

                                // Hides the page progress in both branches, whether or not a tab
                                // was created.
                                controller.getMainView().hidePageProgress();


                            }
                        });

                    }

                }
                catch (Exception e){

                    e.printStackTrace();
                }


            }
        });

        return webView;

    }

    /**
     * Create a new WebView instance
     * @return the new WebView
     */
    protected BrowserWebView createView(AttributeSet attrs, int defStyle) {
        // attrs and defStyle are ignored. Every view is built from the factory's context.
        return new BrowserWebView(context);
    }
}
