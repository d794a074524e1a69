/*
 * Builds the browser's title bar from the title_bar layout and switches it between a page-title
 * view, a URL/search input panel and a sliding in-page search layer. setTitleState is the hub: the
 * click, focus and key listeners and the tab callbacks call it, mostly through setState, with a
 * TitleEnum. It then toggles panel visibility and input focus and makes the matching calls on the
 * WebController. Typed text flows through applyUrl (as a search) or prepareUrl (as an address)
 * into loadUrl, which hands the result to the current Tab. The stop/refresh buttons and
 * PageProgressView follow page-start, progress and stop calls, and the QR scan button passes an
 * EasyPermissions camera check before the scanner activity starts.
 */
package com.cy.browser.view;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.os.Build;
import android.text.Editable;
import android.text.Selection;
import android.text.Spannable;
import android.text.TextUtils;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.View;
import android.webkit.WebView;
import android.widget.Button;
import android.widget.EditText;
import android.widget.FrameLayout;
import android.widget.ImageView;
import android.widget.RelativeLayout;

import androidx.annotation.NonNull;

import com.cy.browser.BrowserActivity;
import com.cy.browser.BrowserApplication;
import com.cy.browser.ZxingCaptureActivity;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.core.controller.BrowserController;
import com.cy.browser.core.controller.WebController;
import com.cy.browser.core.controller.ControllerContainer;
import com.cy.browser.entity.TitleEnum;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.ViewAnimUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PermissionUtils;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

import pub.devrel.easypermissions.EasyPermissions;

/**
 * Acts as the EasyPermissions callback for the camera request it issues itself. A View gets no
 * permission results from Android on its own, so the host must forward them to
 * onRequestPermissionsResult for the granted and denied callbacks to run.
 */
public class TitleBar extends RelativeLayout implements EasyPermissions.PermissionCallbacks {
    private BrowserController browserController;
    /**
     * Controller behind almost every page and input action. setTitleState also casts it to
     * ControllerContainer, so the object passed in has to implement both.
     */
    private WebController mainUi;
    private View mainPanel;
    private EditText titleInput, searchInput, homeInput;
    public EditText urlInput;
    private ImageView stopButton, refreshIcon, clearIcon, homeIcon, menuIcon, qrIcon;
    private WebController baseUi;
    private Context context;
    private PageProgressView progressView;
    private TitleClickListener clickListener;
    private RelativeLayout searchContainer, inputLayout;
    private Button actionButton, confirmButton, cancelButton;
    private View searchLayer, searchPanel, hintBar, scanButton;
    private SearchKeyListener keyListener;
    /**
     * Last state recorded by setTitleState, null until a case first stores one. The cases compare
     * it with the requested state to skip repeats.
     */
    private TitleEnum titleState;
    private UrlFocusListener focusListener;
    public Button clickSearchButton;
    private FrameLayout backgroundLayout;
    /**
     * Inputs that applyTheme restyles together: the URL input and the home entry.
     */
    private List<EditText> editTexts = new ArrayList<EditText>();
    /**
     * Buttons that applyTheme restyles together; only the title search button is added.
     */
    private List<Button> buttons = new ArrayList<Button>();
    /**
     * Set when Enter loads a URL from the URL input, so the next click on that input is swallowed
     * once instead of calling showSearchInput.
     */
    private boolean pendingSearch = false;
    /**
     * Follows showSearchBar and hideSearchBar only. The SEARCH case of setTitleState shows the
     * layer without changing this flag.
     */
    private boolean searchPanelOpen;

    /**
     * The whole view tree is inflated and wired during construction, so the bar is ready to use as
     * soon as it is created.
     */
    public TitleBar(Context context, BrowserController browserController, WebController webController,
                    FrameLayout floatContainer) {
        super(context, null);
        this.context = context;
        this.browserController = browserController;
        this.mainUi = webController;
        initLayout();
    }

    /**
     * Submit from the search layer. Empty text calls requestInputFocus(null); other text is run as
     * a search. The layer is hidden in both cases, and any exception is printed and swallowed.
     */
    private void searchFromInput() {

        try {
            String url = searchInput.getText().toString();

            if (TextUtils.isEmpty(url)) {
                mainUi.requestInputFocus(null);
            } else {
                applyUrl(url);
            }
            hideSearchBar();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    private void prepareUrl(String url) {
        String lowerUrl = url.toLowerCase();
        if (!lowerUrl.startsWith("http") && !lowerUrl.startsWith("file:///")) {
            url = "http://" + url;
        }

        if (lowerUrl.endsWith("baidu.com") || lowerUrl.endsWith("baidu.com/")) {
            url = AppPreferences.getInstance().getBaiduSearchUrl(context);
        }

        if (lowerUrl.endsWith("sogou.com") || lowerUrl.endsWith("sogou.com/")) {
            url = AppPreferences.getInstance().getSogouSearchUrl(context);
        }


        loadUrl(url);

        // Closes the search screen and the history view once the load has started.
        resetInputState();
    }

    /**
     * Animates the search layer in; hideSearchBar is the counterpart that clears the flag again.
     */
    private void showSearchBar() {
        ViewAnimUtils.showWithAnimation(context, searchLayer, true);
        searchPanelOpen = true;
    }

    /**
     * The listeners are created first because the init methods attach them to views. The icon
     * styling below needs homeIcon, qrIcon and menuIcon, which those init methods find.
     */
    private void initViews() {
        clickListener = new TitleClickListener();
        focusListener = new UrlFocusListener();
        keyListener = new SearchKeyListener();

        initHomeInput();
        initSearchInput();
        initUrlBar();
        initSearchBar();

        // Sets the day or night drawable as the image of the three icons; applyTheme later sets
        // the same drawables as backgrounds.
        if (BrowserApplication.nightMode) {
            homeIcon.setImageResource(R.drawable.title_icon_bg_night);
            menuIcon.setImageResource(R.drawable.title_icon_bg_night);
            qrIcon.setImageResource(R.drawable.title_icon_bg_night);

        } else {
            homeIcon.setImageResource(R.drawable.title_icon_bg_day);
            menuIcon.setImageResource(R.drawable.title_icon_bg_day);
            qrIcon.setImageResource(R.drawable.title_icon_bg_day);

        }

    }

    /**
     * Treats the text as a search query: the default search URL prefix is prepended, so 'cats'
     * becomes that prefix followed by 'cats'. The result is shown in the title field and then
     * loaded from the field's own text.
     */
    private void applyUrl(String mUrl) {
        titleInput.setText(AppPreferences.getInstance().getDefaultSearchUrl(context) + mUrl);
        loadUrl(titleInput.getText().toString());
    }

    /**
     * Wires the URL input panel. The container, clear icon, action button and input share
     * TitleClickListener, and the input also gets Enter handling from SearchKeyListener.
     */
    private void initSearchInput() {
        searchPanel = findViewById(R.id.title_url_panel);
        urlInput = findViewById(R.id.title_url_input);
        editTexts.add(urlInput);
        searchContainer = findViewById(R.id.title_url_container);
        clearIcon = findViewById(R.id.title_url_clear);
        qrIcon = findViewById(R.id.weather_qr_slot);
        actionButton = findViewById(R.id.title_url_action);

        searchContainer.setOnClickListener(clickListener);
        clearIcon.setOnClickListener(clickListener);
        actionButton.setOnClickListener(clickListener);
        urlInput.setOnClickListener(clickListener);
        urlInput.setOnKeyListener(keyListener);

        urlInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                // Keeps the action button label in step with the text. Non-empty text that differs
                // from the current tab's URL shows go when AppUtils.isUrl accepts it and search
                // otherwise; empty text or text equal to the tab URL shows cancel.
                // TitleClickListener later picks its branch from this label.
                try {
                    String oldUrl = mainUi.getCurrentTab().getUrl();
                    String url = s.toString();
                    if (url.length() > 0 && !url.equals(oldUrl)) {
                        if (AppUtils.isUrl(url)) {
                            actionButton.setText(R.string.title_action_go);
                        } else {
                            actionButton.setText(R.string.title_action_search);
                        }
                        clearIcon.setVisibility(View.VISIBLE);
                    } else {
                        actionButton.setText(R.string.title_action_cancel);
                        // The clear icon is hidden only for empty text. Text equal to the tab URL
                        // keeps whatever visibility the icon already had.
                        if (url.length() == 0) {
                            clearIcon.setVisibility(View.GONE);
                        }
                    }

                    // Each edit that moves away from the tab URL is reported through
                    // onWebPageChanged. Nothing is reported when the tab has no URL.
                    if (oldUrl != null) {
                        if (!oldUrl.equals(url)) {
                            mainUi.onWebPageChanged(url);
                        }
                    }

                } catch (Exception e) {
                    // Any exception in the watcher is printed and also reported to analytics, so
                    // typing goes on even when the current tab cannot be read.
                    e.printStackTrace();
                    AnalyticsHelper.reportException(context, e);
                }
            }
        });
    }

    /**
     * Inflates title_bar into this view first. initViews has to run afterwards, because every
     * child lookup goes through findViewById on the inflated tree.
     */
    private void initLayout() {
        setPadding(0, 0, 0, 0);
        LayoutInflater.from(context).inflate(R.layout.title_bar, this);
        progressView = findViewById(R.id.progress);

        initViews();

        backgroundLayout = findViewById(R.id.title_bar_root);
        Resources resources = getResources();

        // Day mode starts on main_back here, while applyTheme uses title_bar_bg_day for day mode.
        if (BrowserApplication.nightMode) {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.title_bar_bg_night));
        } else {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.main_back));
        }

    }

    /**
     * onTabSwitched switches a non-home tab to WEBSITE only when this is false, that is, while the
     * main panel is hidden or missing.
     */
    private boolean isPanelVisible() {
        return mainPanel != null && mainPanel.getVisibility() == View.VISIBLE;
    }

    /**
     * Exactly one of stop and refresh is visible: stop while loading, refresh otherwise.
     */
    private void setLoading(boolean loading) {
        if (loading) {
            stopButton.setVisibility(View.VISIBLE);
            refreshIcon.setVisibility(View.GONE);
        } else {
            stopButton.setVisibility(View.GONE);
            refreshIcon.setVisibility(View.VISIBLE);
        }
    }

    /**
     * Edits text, the buffer that insertText passes in from urlInput. A non-empty selection is
     * replaced and the cursor moves to the end. Otherwise a cursor inside the text inserts there,
     * and a cursor at the end or at -1 appends: 'ab|c' plus 'X' gives 'abXc', and cursor 3 in
     * 'abc' gives 'abcX'.
     */
    private void insertTextAt(int cursor, Editable text, String what) {
        int selectionStart = urlInput.getSelectionStart();
        int selectionEnd = urlInput.getSelectionEnd();
        if (selectionStart != selectionEnd) {
            // Text is selected, replace the selection with what
            text.replace(selectionStart, selectionEnd, what, 0, what.length());
            Editable buffer = urlInput.getText();
            if (buffer instanceof Spannable) {
                Selection.setSelection(buffer, buffer.length());
            }
        } else {
            if (cursor >= 0 && cursor < text.length()) {
                text.insert(cursor, what);
            } else {
                text.append(what);
            }
        }
    }

    /**
     * Loads the URL input's text as an address, never as a search.
     */
    private void loadInputUrl() {
        String url = urlInput.getText().toString();
        prepareUrl(url);
    }

    /**
     * Closes the search screen and the history view. It runs after most loads and cancels made
     * from the input.
     */
    private void resetInputState() {
        mainUi.dismissSearchScreen();
        mainUi.removeHistoryView();
    }

    /**
     * Wires the page-title view. The title field enters URL editing when it gains focus, through
     * UrlFocusListener; refresh, stop and the search button go through TitleClickListener.
     */
    private void initUrlBar() {
        inputLayout = findViewById(R.id.title_page_url_layout);
        mainPanel = findViewById(R.id.title_main_panel);
        titleInput = findViewById(R.id.title_page_url);
        titleInput.setOnFocusChangeListener(focusListener);
        refreshIcon = findViewById(R.id.title_refresh);
        stopButton = findViewById(R.id.title_stop);
        menuIcon = findViewById(R.id.title_menu_icon);

        refreshIcon.setOnClickListener(clickListener);
        clickSearchButton = findViewById(R.id.title_search_button);
        buttons.add(clickSearchButton);

        clickSearchButton.setOnClickListener(clickListener);
        stopButton.setOnClickListener(clickListener);
    }

    /**
     * Wires the in-page search layer. Its watcher shows only the cancel toggle while the text is
     * empty and only the confirm button once there is text.
     */
    private void initSearchBar() {
        searchLayer = findViewById(R.id.title_search_layer);
        searchInput = findViewById(R.id.title_search_input);
        confirmButton = findViewById(R.id.title_search_confirm);
        cancelButton = findViewById(R.id.search_toggle);
        confirmButton.setOnClickListener(clickListener);
        cancelButton.setOnClickListener(clickListener);
        searchInput.setOnKeyListener(keyListener);
        searchInput.addTextChangedListener(new TextWatcher() {
            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {

            }

            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                String mCurText = s.toString();
                if (mCurText.length() > 0) {
                    cancelButton.setVisibility(View.GONE);
                    confirmButton.setVisibility(View.VISIBLE);
                } else {
                    cancelButton.setVisibility(View.VISIBLE);
                    confirmButton.setVisibility(View.GONE);
                }
            }
        });
    }

    /**
     * Wires the home entry. A click marks input as focused, asks the controller to go home and
     * requests HOME, which opens the URL input with empty text.
     */
    private void initHomeInput() {
        hintBar = findViewById(R.id.title_home_hint_bar);
        homeInput = findViewById(R.id.home_entry);
        homeIcon = findViewById(R.id.title_home_icon);
        editTexts.add(homeInput);
        homeInput.clearFocus();

        homeInput.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                BrowserApplication.inputFocused = true;
                mainUi.goHome();
                setState(TitleEnum.HOME);
            }
        });

        scanButton = findViewById(R.id.title_scan);
        scanButton.setOnClickListener(clickListener);
    }

    /**
     * From API 23 on, the camera permission is checked first: with it the scanner opens at once,
     * and without it EasyPermissions asks with request code 5002 and reports to the granted or
     * denied callback. Below API 23 permissions are granted at install, so the scanner opens
     * directly. The context has to be a BrowserActivity for the cast.
     */
    private void checkCameraPermission() {

        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            if (BrowserUtils.hasStoragePermission(context, PermissionUtils.cameraPermissions)) {
                // Have permission, do the thing!
                openQrScanner();
            } else {
                // Ask for one permission
                String mScanPermission = "需要相机的权限";
                EasyPermissions.requestPermissions((BrowserActivity) context, mScanPermission,
                        5002, PermissionUtils.cameraPermissions);
            }
        } else {
            openQrScanner();
        }
    }

    /**
     * Each measure pass also resets the web fragment progress to 0 through the controller.
     */
    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        super.onMeasure(widthMeasureSpec, heightMeasureSpec);
        mainUi.setWebFragmentProgress(0);
    }

    /**
     * Hands the results to EasyPermissions, which then calls this view's onPermissionsGranted or
     * onPermissionsDenied.
     */
    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        EasyPermissions.onRequestPermissionsResult(requestCode, permissions, grantResults, this);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
    }

    public void setBaseUI(WebController baseUi) {
        this.baseUi = baseUi;
    }

    /**
     * Passes the value straight to the progress view; visibility is handled separately in
     * onProgressChanged.
     */
    public void setProgress(int progress) {
        progressView.setProgress(progress);
    }

    /**
     * A null or empty URL leaves the shown title as it was; other failures are printed and
     * swallowed.
     */
    public void setUrlTitle(String url) {
        try {
            if (!TextUtils.isEmpty(url)) {
                titleInput.setText(url);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Picks INDEX for the browser controller's home tab and WEBSITE for any other tab.
     */
    public void updateTitleState() {
        if (browserController.getCurrentTab().isHome()) {
            setState(TitleEnum.INDEX);
        } else {
            setState(TitleEnum.WEBSITE);
        }
    }

    /**
     * The null check covers inputs that were never found. Otherwise both inputs lose focus and
     * searchInput is passed to requestInputFocus.
     */
    public void clearFocusAll() {
        if (urlInput == null || searchInput == null) {
            return;
        }
        urlInput.clearFocus();
        searchInput.clearFocus();
        mainUi.requestInputFocus(searchInput);
    }

    public void updateLoadingStateFromTab(Tab tab) {
        if (tab == null) {
            return;
        }
        if (tab.isValid() && tab.getPageState() != null) {
            // The page state's loading flag picks stop or refresh. Invalid tabs and tabs without
            // state leave the buttons as they are.
            setLoading(tab.getPageState().isLoading);
        }
    }

    /**
     * Restyles the bar from the current theme. Four attributes are resolved: input background,
     * text color, button background and page background. Their resource ids go to the fields,
     * buttons and panels, while the action buttons, panels and icons take fixed day or night
     * resources chosen by BrowserApplication.nightMode.
     */
    public void applyTheme() {
        Resources resources = this.getResources();
        TypedValue color1 = new TypedValue();
        TypedValue backColor = new TypedValue();
        TypedValue backRes = new TypedValue();
        TypedValue barBk = new TypedValue();
        Resources.Theme theme = context.getTheme();

        // Only resourceId is read afterwards, so these attributes are expected to reference
        // resources.
        theme.resolveAttribute(R.attr.title_input_background, color1, true);
        theme.resolveAttribute(R.attr.title_text_color, backColor, true);
        theme.resolveAttribute(R.attr.title_button_background, backRes, true);
        theme.resolveAttribute(R.attr.page_background, barBk, true);

        if (BrowserApplication.nightMode) {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.title_bar_bg_night));
        } else {
            backgroundLayout.setBackgroundColor(resources.getColor(R.color.title_bar_bg_day));
        }

        // The resolved text color is reused for the listed inputs, the listed buttons and the
        // search input.
        for (EditText view : editTexts) {
            view.setBackgroundResource(color1.resourceId);
            view.setTextColor(resources.getColor(backColor.resourceId));
        }

        for (Button button : buttons) {
            button.setBackgroundResource(backRes.resourceId);
            button.setTextColor(resources.getColor(backColor.resourceId));
        }

        searchInput.setTextColor(resources.getColor(backColor.resourceId));
        scanButton.setBackgroundResource(color1.resourceId);
        searchInput.setBackgroundResource(barBk.resourceId);
        titleInput.setBackgroundResource(color1.resourceId);
        searchContainer.setBackgroundResource(barBk.resourceId);
        hintBar.setBackgroundResource(barBk.resourceId);

        int resourceId;
        if (BrowserApplication.nightMode) {
            resourceId = R.drawable.title_action_bg_night;
        } else {
            resourceId = R.drawable.title_action_bg_day;
        }

        actionButton.setBackgroundResource(resourceId);
        cancelButton.setBackgroundResource(resourceId);
        confirmButton.setBackgroundResource(resourceId);

        // The action buttons get the night text color or plain white, whatever the theme
        // attributes say.
        int actionColor = getResources().getColor(BrowserApplication.nightMode ?
                R.color.tv_night : com.kwad.sdk.R.color.white);
        actionButton.setTextColor(actionColor);
        cancelButton.setTextColor(actionColor);
        confirmButton.setTextColor(actionColor);

        //搜索页
        searchPanel.setBackgroundResource(BrowserApplication.nightMode ? R.color.title_bar_bg_night : R.color.main_back);
        searchLayer.setBackgroundResource(BrowserApplication.nightMode ? R.color.title_bar_bg_night : R.color.main_back);

        //标题背景
        inputLayout.setBackgroundResource(barBk.resourceId);

        // The same icon drawables as in initViews, set here as backgrounds instead of images.
        if (BrowserApplication.nightMode) {
            //home
            homeIcon.setBackgroundResource(R.drawable.title_icon_bg_night);
            menuIcon.setBackgroundResource(R.drawable.title_icon_bg_night);
            qrIcon.setBackgroundResource(R.drawable.title_icon_bg_night);
        } else {
            //home
            homeIcon.setBackgroundResource(R.drawable.title_icon_bg_day);
            menuIcon.setBackgroundResource(R.drawable.title_icon_bg_day);
            qrIcon.setBackgroundResource(R.drawable.title_icon_bg_day);
        }
    }

    /**
     * Ignores null or invalid tabs. A home tab always goes to INDEX; a non-home tab goes to
     * WEBSITE only while the main panel is not visible.
     */
    public void onTabSwitched(Tab tab) {
        if (tab == null || !tab.isValid()) {
            return;
        }
        if (tab.isHome()) {
            setState(TitleEnum.INDEX);
        } else {
            if (!isPanelVisible()) {
                setState(TitleEnum.WEBSITE);
            }
        }
    }

    /**
     * Central state switch. Each case returns early when titleState already equals the requested
     * state. Otherwise it records a state, sets BrowserApplication.inputMode (SEARCH leaves it
     * alone) and toggles mainPanel, searchPanel, hintBar and searchLayer. An exception is printed
     * and swallowed, keeping whatever part of the case had already run.
     */
    public void setTitleState(TitleEnum state, int delay) {
        try {
            switch (state) {
                case HOME:
                    if (titleState == TitleEnum.HOME) {
                        return;
                    }
                    BrowserApplication.inputMode = true;
                    // HOME records INPUTURL rather than HOME. A following INPUTURL request
                    // therefore returns early, while a repeated HOME request runs again and clears
                    // the input each time.
                    titleState = TitleEnum.INPUTURL;
                    homeInput.clearFocus();
                    // Unlike INPUTURL, HOME hides the main title panel and starts from empty text
                    // with the clear icon hidden.
                    mainPanel.setVisibility(GONE);
                    searchPanel.setVisibility(VISIBLE);
                    hideSearchBar();
                    hintBar.setVisibility(GONE);
                    urlInput.requestFocus();
                    //输入框文字
                    urlInput.setText("");
                    //关闭按钮控制
                    clearIcon.setVisibility(GONE);

                    mainUi.showSearchInput(urlInput);

                    // mainUi must also be a ControllerContainer here; otherwise the
                    // ClassCastException is caught below after the panels have already switched.
                    ControllerContainer controllerContainer = (ControllerContainer) mainUi;
                    controllerContainer.openSearch();
                    mainUi.setTitleBarVisible(0);
                    break;
                case INPUTURL:
                    if (titleState == TitleEnum.INPUTURL) {
                        return;
                    }
                    BrowserApplication.inputMode = true;
                    titleState = state;
                    homeInput.clearFocus();
                    searchPanel.setVisibility(VISIBLE);
                    hideSearchBar();
                    hintBar.setVisibility(GONE);
                    urlInput.requestFocus();
                    clearIcon.setVisibility(View.VISIBLE);

                    // The input is prefilled with the tab URL, replaced by rewriteUrl's result
                    // when that is non-empty, and fully selected so that typing replaces it.
                    String url = mainUi.getCurrentTab().getUrl();

                    String formatUrl = BrowserUtils.rewriteUrl(context, url);

                    if (!TextUtils.isEmpty(formatUrl)) {
                        url = formatUrl;
                    }
                    urlInput.setText(url);

                    urlInput.selectAll();

                    // With a non-zero delay the keyboard is not shown here. The delay is handed to
                    // showSearchScreen instead.
                    if (delay == 0) {
                        mainUi.showSearchInput(urlInput);
                    }

                    ((ControllerContainer) mainUi).showSearchScreen(delay);

                    mainUi.setTitleBarVisible(0);
                    break;
                case INDEX:
                    // Nothing happens until some state has been set
                    if (titleState == null || titleState == TitleEnum.INDEX) {
                        return;
                    }
                    // INDEX shows the main panel, hides the input panel, the hint bar and the
                    // search layer, and drops focus from both inputs. It does not call
                    // setTitleBarVisible.
                    BrowserApplication.inputMode = false;
                    titleState = state;
                    mainPanel.setVisibility(VISIBLE);
                    hintBar.setVisibility(GONE);
                    searchPanel.setVisibility(GONE);
                    homeInput.clearFocus();
                    hideSearchBar();
                    urlInput.clearFocus();
                    break;
                case WEBSITE:
                    if (titleState == TitleEnum.WEBSITE) {
                        return;
                    }
                    // WEBSITE toggles the panels the same way as INDEX but leaves focus alone and
                    // calls setTitleBarVisible(0).
                    titleState = state;
                    BrowserApplication.inputMode = false;
                    mainPanel.setVisibility(VISIBLE);
                    hintBar.setVisibility(GONE);
                    hideSearchBar();
                    searchPanel.setVisibility(GONE);
                    mainUi.setTitleBarVisible(0);
                    break;
                case SEARCH:
                    if (titleState == TitleEnum.SEARCH) {
                        return;
                    }
                    // SEARCH only makes the search layer visible, without the animation that
                    // showSearchBar uses. inputMode, searchPanelOpen and the other panels keep
                    // their values.
                    titleState = state;
                    searchLayer.setVisibility(VISIBLE);
                    break;
            }

        } catch (Exception e) {
            e.printStackTrace();
        }

    }

    /**
     * Updates the title state for the current tab, shows stop instead of refresh, and starts the
     * visible progress bar at 2.
     */
    public void onPageLoadStart() {
        updateTitleState();
        setLoading(true);
        progressView.setVisibility(VISIBLE);
        progressView.setProgress(2);
    }

    /**
     * One click handler shared by the bar's views and dispatched by view id; ids not listed here
     * are ignored.
     */
    class TitleClickListener implements OnClickListener {

        @Override
        public void onClick(View view) {
            switch (view.getId()) {
                case R.id.title_url_input:
                    // A click right after Enter loaded a URL only clears the flag; otherwise the
                    // URL field is passed to showSearchInput.
                    if (pendingSearch) {
                        pendingSearch = false;
                    } else {
                        mainUi.showSearchInput(urlInput);
                    }
                    break;
                case R.id.title_scan:
                    checkCameraPermission();
                    break;
                case R.id.title_url_clear:
                    urlInput.setText("");
                    clearIcon.setVisibility(View.GONE);
                    break;
                case R.id.title_url_action:
                    // Runs 200 ms later on the input's handler. The branch comes from the label
                    // the URL watcher last set. The cancel text closes the panels and the input
                    // state, the go text loads the input as an address, and any other label runs
                    // the text as a search through applyUrl.
                    urlInput.postDelayed(() -> {
                        if (actionButton.getText().toString().equals("取消")) {
                            browserController.dismissPanels();
                            resetInputState();
                            mainUi.requestInputFocus(urlInput);
                        } else if (actionButton.getText().toString().equals("前往")) {
                            // When neither the storage flag nor the camera flag is set, the
                            // storage permission value 1 is stored before loading; the same check
                            // comes before every submit in this class.
                            if (!ConfigPreferences.isStoragePermission(context) && !ConfigPreferences.isCameraPermission(context)) {
                                AppConfigStore.setStoragePermission(context, 1);
                            }
                            mainUi.removeHistoryView();
                            loadInputUrl();

                        } else {
                            if (!ConfigPreferences.isStoragePermission(context) && !ConfigPreferences.isCameraPermission(context)) {
                                AppConfigStore.setStoragePermission(context, 1);
                            }
                            applyUrl(urlInput.getText().toString());
                            resetInputState();
                        }
                    }, 200);
                    break;
                case R.id.title_page_url:
                    setState(TitleEnum.INPUTURL);
                    break;
                case R.id.title_refresh:
                    // Refresh does nothing in reader mode. Otherwise the loading UI starts before
                    // both the controller and the tab are told to reload.
                    if (TranscodeFlags.readerMode) {
                        return;
                    }
                    onPageLoadStart();
                    mainUi.reloadPage();
                    mainUi.getCurrentTab().reload();
                    break;
                case R.id.title_search_button:
                    // Opens the search layer with an empty, focusable input and passes that input
                    // to showSearchInput.
                    BrowserUtils.showAppMessage(context, "clicksearch");
                    showSearchBar();
                    searchInput.setText("");
                    searchInput.setFocusable(true);
                    searchInput.setFocusableInTouchMode(true);
                    searchInput.requestFocus();
                    mainUi.showSearchInput(searchInput);
                    break;
                case R.id.title_search_confirm:
                    if (!ConfigPreferences.isStoragePermission(context) && !ConfigPreferences.isCameraPermission(context)) {
                        AppConfigStore.setStoragePermission(context, 1);
                    }
                    searchFromInput();
                    break;
                case R.id.search_toggle:
                    // Closes the layer and passes searchInput to requestInputFocus.
                    hideSearchBar();
                    //键盘
                    mainUi.requestInputFocus(searchInput);
                    break;
                case R.id.title_stop:
                    try {
                        // The loading UI is reset first, so it changes even if stopping the web
                        // view throws.
                        stopLoading2();
                        mainUi.getCurrentTab().getWebView().stopLoading();
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
            }
        }


    }

    /**
     * Only the page-title field has a case here. Gaining focus marks input as focused and enters
     * INPUTURL; losing focus does nothing.
     */
    class UrlFocusListener implements OnFocusChangeListener {

        @Override
        public void onFocusChange(View v, boolean f) {
            switch (v.getId()) {
                case R.id.title_page_url:
                    if (f) {
                        BrowserApplication.inputFocused = true;
                        setState(TitleEnum.INPUTURL);
                    }
                    break;
            }
        }

    }

    /**
     * Acts only on an Enter key-down from the URL input or the search input; Back, Delete and
     * every other key or action pass through. It always returns false, so each event also
     * continues to the default handling.
     */
    class SearchKeyListener implements OnKeyListener {

        @Override
        public boolean onKey(View v, int keyCode, KeyEvent event) {
            if (keyCode != KeyEvent.KEYCODE_BACK) {
                // 这两个不拦截
                if (keyCode != KeyEvent.KEYCODE_DEL) {
                    if (keyCode == KeyEvent.KEYCODE_ENTER) {
                        switch (event.getAction()) {
                            case KeyEvent.ACTION_DOWN: {
                                switch (v.getId()) {
                                    case R.id.title_url_input:
                                        try {
                                            String txt = urlInput.getText().toString();
                                            // Enter on empty text cancels:
                                            // requestInputFocus(null), the panels are dismissed
                                            // and the search screen is closed.
                                            if (txt.length() == 0) {
                                                mainUi.requestInputFocus(null);
                                                browserController.dismissPanels();
                                                resetInputState();
                                            } else {
                                                if (!ConfigPreferences.isStoragePermission(context) && !ConfigPreferences.isCameraPermission(context)) {
                                                    AppConfigStore.setStoragePermission(context, 1);
                                                }
                                                // Text that AppUtils.isUrl accepts is loaded as an
                                                // address, and pendingSearch makes the next click on
                                                // the input be ignored once. Any other text becomes
                                                // a search.
                                                if (AppUtils.isUrl(txt)) {
                                                    pendingSearch = true;
                                                    loadInputUrl();
                                                } else {
                                                    applyUrl(txt);
                                                    resetInputState();
                                                }
                                            }
                                        } catch (Exception e) {
                                            e.printStackTrace();
                                        }
                                        break;
                                    case R.id.title_search_input:
                                        if (!ConfigPreferences.isStoragePermission(context) && !ConfigPreferences.isCameraPermission(context)) {
                                            AppConfigStore.setStoragePermission(context, 1);
                                        }
                                        // The same submit that the search layer's confirm button
                                        // performs.
                                        searchFromInput();

                                        break;
                                }
                            }
                            break;
                        }
                    }
                }
            }
            return false;
        }

    }

    public void loadUrl(String url) {
        Tab currentTab = mainUi.getCurrentTab();
        try {
            if (url.trim().length() == 0) {
                url = currentTab.getUrl();
            } else {
                if (!url.toLowerCase().startsWith("http") && !url.toLowerCase().startsWith("file:///")) {
                    url = "http://" + url;
                }
            }
            currentTab.loadUrl(url, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Nothing happens while ViewAnimUtils reports a running animation, so a hide requested then is
     * dropped. A visible layer animates out, clears searchPanelOpen and gives focus back to the
     * current tab's web view if there is one.
     */
    public void hideSearchBar() {
        if (ViewAnimUtils.animating) {
            return;
        }
        if (searchLayer != null && searchLayer.getVisibility() == View.VISIBLE) {
            ViewAnimUtils.hideWithAnimation(context, searchLayer, true);
            searchPanelOpen = false;
            Tab tab = mainUi.getCurrentTab();
            if (tab != null) {
                WebView webView = tab.getWebView();
                if (webView != null) {
                    webView.requestFocus();
                }
            }
        }
    }

    /**
     * Shows refresh instead of stop and hides the progress bar. The title stop button calls it
     * before stopping the web view.
     */
    public void stopLoading2() {
        setLoading(false);
        progressView.setVisibility(GONE);
    }

    public void resetProgress() {
        progressView.reset();
    }

    /**
     * Runs the action named by a fixed string. The search operation treats the text as a query
     * through applyUrl, and the visit operation loads it as an address through prepareUrl. Any
     * other operation does nothing.
     */
    public void handleAction(String operation, String text) {

        if ("搜索".equals(operation)) {
            applyUrl(text);
            resetInputState();

        } else if ("访问".equals(operation)) {
            mainUi.removeHistoryView();
            prepareUrl(text);
        }
    }

    @Override
    public void onPermissionsDenied(int requestCode, List<String> perms) {
        // Sets the stored camera permission flag to true and does not open the scanner. That flag
        // also feeds the permission checks made before each submit.
        ConfigPreferences.setCameraPermission(context, true);
    }

    /**
     * Inserts at urlInput's selection start; insertTextAt handles an active selection and a cursor
     * that is out of range.
     */
    public void insertText(String mTextToInsert) {
        int selectionStart = urlInput.getSelectionStart();
        Editable text = urlInput.getEditableText();
        insertTextAt(selectionStart, text, mTextToInsert);
    }

    @Override
    public void onPermissionsGranted(int requestCode, List<String> perms) {
        // Called by EasyPermissions once the camera request is granted.
        openQrScanner();
    }

    /**
     * Changes only visibility; the value itself never reaches the progress view. The bar is hidden
     * while the global hide flag is set; otherwise it is hidden at exactly 1 and shown for any
     * other value.
     */
    public void onProgressChanged(int newProgress) {
        if (BrowserApplication.isProgressHidden) {
            progressView.setVisibility(GONE);
        } else {
            progressView.setVisibility(newProgress == 1 ? GONE : VISIBLE);
        }
    }

    /**
     * Starts the scanner with request code 0, so the result goes to the hosting BrowserActivity's
     * onActivityResult. The context has to be that activity.
     */
    public void openQrScanner() {
        Intent intent = new Intent();
        intent.setClass(context, ZxingCaptureActivity.class);
        ((BrowserActivity) context).startActivityForResult(intent, 0);
    }

    public boolean isSearchPanelOpen() {
        return searchPanelOpen;
    }

    /**
     * Calls setTitleState with no delay, so INPUTURL also calls showSearchInput directly.
     */
    public void setState(TitleEnum state) {
        setTitleState(state, 0);
    }
}
