/*
 * A browser-tab web view built on the ad-blocking web view that adds pinch detection, nested
 * vertical scrolling for a collapsing top bar, page-script helpers and a customised text-selection
 * menu. Touch events feed dispatchNestedPreScroll through one lazily built
 * NestedScrollingChildHelper, and scroll changes show or hide the ControllerContainer top bar once
 * setControllerLayout has supplied it. Helpers send script through evaluateScript; the selection
 * menu's added items read the selection with getSelectedText and pass it to the
 * ActionSelectListener. When a tag is set, the lifecycle overrides pause, resume and record
 * playback of the shared Jzvd player.
 */
package com.cy.browser.view;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.Canvas;
import android.os.Build;
import android.util.AttributeSet;
import android.view.ActionMode;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewTreeObserver;
import android.webkit.JavascriptInterface;
import android.webkit.WebChromeClient;
import android.webkit.WebViewClient;
import android.widget.RelativeLayout;

import androidx.core.view.NestedScrollingChild;
import androidx.core.view.NestedScrollingChildHelper;
import androidx.core.view.ViewCompat;

import cn.jzvd.Jzvd;

import com.cy.browser.BrowserApplication;
import com.cy.browser.core.controller.ControllerContainer;
import com.cy.browser.listener.ActionSelectListener;
import com.cy.browser.utils.JsScriptUtils;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.webViewVideo.MyJzvdStd;
import com.tormetra.publiccode.noveltranscode.TranscodeFlags;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.Map;

import org.adblockplus.libadblockplus.android.webview.AdblockWebView;
import org.json.JSONObject;

public class BrowserWebView extends AdblockWebView implements NestedScrollingChild {
    private float touchX;
    private float downX;
    private boolean clicked=false;
    /**
     * Static, so the latest ACTION_DOWN on any instance overwrites them; updateHitArea reads them
     * to tell the page where the tap landed.
     */
    public static float downRawX;
    public static float downRawY;
    private RelativeLayout fullscreenContainer;
    /**
     * Position from the previous event, used to turn each move into a delta; lastRawY uses screen
     * coordinates, so the delta does not shift when the view itself moves.
     */
    private int lastX,lastRawY;
    private Context context;
    private MyJzvdStd myJzvdStd;
    /**
     * destroyed is set by destroy(), after which both loadUrl overloads return without loading.
     */
    private boolean destroyed,fullscreenTag=false;
    private boolean isError=false;
    private long touchDownTime;//按下的时间
    List<String> urlActionList=new ArrayList<>();
    /**
     * Static: the selection menu most recently started by any instance; finishActionMode finishes
     * it and clears it.
     */
    static ActionMode currentActionMode;
    ActionSelectListener actionSelectListener;

    private ControllerContainer controllerHost;
    private NestedScrollingChildHelper scrollingChildHelper;
    /**
     * Reused buffers filled by dispatchNestedPreScroll; index 1 of scrollConsumed holds the
     * vertical pixels the parent took.
     */
    private final int[] scrollOffset = new int[2];
    private final int[] scrollConsumed = new int[2];
    private float secondPointerX,secondPointerY,firstPointerX,firstPointerY;
    /**
     * -1 means no scale has been recorded yet; ACTION_UP applies the zoom script only after
     * setScaleNum has set a real value.
     */
    private float scaleNum=-1;
    /**
     * isPinching starts at the second finger's down and ends at an up that followed a vertical
     * drag of 15 px or more; urlReplaced limits the in-place page reload to once per view.
     */
    private boolean isPinching=false,urlReplaced = false,hasViewport=false;
    private ScrollChangedListener scrollChangedListener;

    /**
     * Static: the first web view measured sets these for all, as every tab's view has the same
     * size. The screen reads them as the start of the new-tab animation.
     */
    public static int viewWidth, viewHeight;
    /** Removes itself once a size is recorded, so the window's observer lets go of this view. */
    private final ViewTreeObserver.OnPreDrawListener preDrawListener = this::recordMeasuredHeight;
    /**
     * Registers the pre-draw listener so the first non-zero measured size is recorded before
     * drawing.
     */
    private void initView(Context context) {

        getViewTreeObserver().addOnPreDrawListener(preDrawListener);
        this.context = context;
    }

    /**
     * A zero height leaves the listener in place to retry at the next pre-draw, e.g. 0 on the
     * first frame and 1920 on the second records 1920 then; once any view has recorded a size,
     * later views remove their listener on their first pre-draw. Returning true lets the frame
     * draw.
     */
    private boolean recordMeasuredHeight() {
        if (viewHeight == 0) {
            viewHeight = getMeasuredHeight();
            viewWidth = getMeasuredWidth();
        }
        if (viewHeight != 0) {
            getViewTreeObserver().removeOnPreDrawListener(preDrawListener);
        }
        return true;
    }

    @SuppressLint("ClickableViewAccessibility")
    public boolean onTouchEvent(MotionEvent event) {

        // getAction is not masked, so ACTION_POINTER_2_DOWN matches only a second finger at
        // pointer index 1; other pointer actions go straight to super.
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN:
                downRawX= event.getRawX();
                downRawY= event.getRawY();
                lastX = (int) event.getX();
                lastRawY = (int) event.getRawY();

                // Starting the nested scroll here lets the parent receive the pre-scroll calls
                // made in ACTION_MOVE.
                startNestedScroll(ViewCompat.SCROLL_AXIS_VERTICAL);
                downX = event.getX();
                // Used only in element-marking mode, to tell a tap shorter than 200 ms from a
                // drag.
                touchDownTime = Calendar.getInstance().getTimeInMillis();

                break;
            case MotionEvent.ACTION_POINTER_2_DOWN:
                // Both finger positions become the baseline span for the pinch test in
                // ACTION_MOVE.
                if (event.getPointerCount() == 2) {
                    isPinching = true;
                    firstPointerX = event.getX(0);
                    firstPointerY = event.getY(0);
                    secondPointerX = event.getX(1);
                    secondPointerY = event.getY(1);
                }
                break;
            case MotionEvent.ACTION_MOVE:
                int currentRawY;
                // A two-finger move counts as a pinch only while zooming is still off in
                // preferences; each such move also asks the page's toApp object whether a viewport
                // meta tag exists.
                if (event.getPointerCount() == 2 && !ConfigPreferences.isCanZoom(context)) {
                    evaluateScript("toApp.setWebHasViewport(document.getElementsByName(\"viewport\").length>0)");
                    float moveFirstX = event.getX(0);
                    float moveFirstY = event.getY(0);
                    float moveSecondX = event.getX(1);
                    float moveSecondY = event.getY(1);
                    // distance1 is the span at the previous event and distance2 the current span;
                    // a change of 25 px or more either way counts, e.g. 300 px shrinking to 270 px
                    // is a pinch-in.
                    float distance1 = (float) Math.sqrt(Math.pow(secondPointerX - firstPointerX, 2) + Math.pow(secondPointerY - firstPointerY, 2));
                    float distance2 = (float) Math.sqrt(Math.pow(moveSecondX - moveFirstX, 2) + Math.pow(moveSecondY - moveFirstY, 2));
                    if (distance1 - distance2 >= 25) {// 双指捏合
                        if (!urlReplaced) {
                            // Only when a scale is available and the page has a viewport does the
                            // pinch turn zooming on and reload the page in place; JSONObject.quote
                            // turns the URL into a JavaScript string literal. The pinch-out branch
                            // below does the same.
                            if (getScale() != -1 && hasViewport) {
                                ConfigPreferences.setCanZoom(context, true);
                                // url替换
                                evaluateScript("location.replace(" + JSONObject.quote(getUrl()) + ")");
                                urlReplaced = true;
                            }
                        }
                    } else if (distance2 - distance1 >= 25) { //双指张开
                        if (!urlReplaced) {
                            if (getScale() != -1 && hasViewport) {
                                ConfigPreferences.setCanZoom(context, true);
                                // url替换
                                evaluateScript("location.replace(" + JSONObject.quote(getUrl()) + ")");
                                urlReplaced = true;
                            }
                        }
                    }
                    // The baseline moves with every event, so the 25 px threshold applies between
                    // consecutive moves rather than from the first touch.
                    firstPointerX = moveFirstX;
                    secondPointerX = moveSecondX;
                    firstPointerY = moveFirstY;
                    secondPointerY = moveSecondY;
                } else if ((canScrollVertically(15) && canScrollVertically(-15)) || BrowserApplication.toolbarMode !=2 ) {
                    int nowX = (int) event.getX();
                    currentRawY = (int) event.getRawY();
                    // Deltas are previous minus current, so moving the finger up gives a positive
                    // dy, e.g. lastRawY 800 and now 760 give dy 40.
                    int dx = lastX - nowX;
                    int dy = lastRawY - currentRawY;
                    lastRawY = currentRawY;
                    lastX = nowX;
                    if (!BrowserApplication.isFullScreen) {
                        if (!isPinching) {
                            // Nothing is offered to the parent in full screen, during a pinch, or
                            // when the vertical delta is zero.
                            if (dy != 0 && dispatchNestedPreScroll(dx, dy, scrollConsumed, scrollOffset)) {
                                dy -= scrollConsumed[1];
                            }
                        }
                    }
                }
                break;
            case MotionEvent.ACTION_UP:
                // In marking mode a tap (under 200 ms and under 15 px sideways) sends its point to
                // the page and returns true, so super.onTouchEvent never sees the release.
                if (BrowserApplication.isMarkingElement){
                    long timeNow = Calendar.getInstance().getTimeInMillis();
                    touchX=event.getX(); //抬起时事件坐标
                    float distance =Math.abs(touchX-downX); //抬起按下坐标做差
                    if (((timeNow-touchDownTime)<200)&& distance<15){
                        clicked = true;
                        updateHitArea();
                        return true;
                    }
                } else {
                    touchX=event.getX(); //抬起时事件坐标
                    float distance =Math.abs(touchX-downX); //抬起按下坐标做差
                    // clicked is only set here; setClicked is the way to reset it.
                    if (distance<15){
                        clicked=true;
                    }
                    // lastRawY changes only on down and on forwarded moves, so a tap with no drag
                    // gives 0 here and leaves the nested scroll and isPinching as they were.
                    if (Math.abs((int) (lastRawY - downRawY)) >= 15) {
                        stopNestedScroll();
                        if (isPinching) {
                            if (scaleNum != -1){
                                // The font zoom is reapplied only when the scale changed by more
                                // than 0.2 since the stored one, e.g. font size 100 at scale 2
                                // gives zoomsize 100/2 + 0.3 = 50.3.
                                if(Math.abs(scaleNum-getScale())>0.2){
                                    int resultUserZoomSize = ConfigPreferences.getFontSize(BrowserApplication.instance);
                                    scaleNum = getScale();
                                    evaluateScript(JsScriptUtils.getInstance(BrowserApplication.instance).getZoomScript().replace("{zoomsize}", resultUserZoomSize/scaleNum + 0.3 + ""));
                                }
                            }
                        }
                            isPinching = false;
                    }
                }
        }

        return super.onTouchEvent(event);
    }

    /**
     * Created on first use and enabled, so every NestedScrollingChild method below shares one
     * helper.
     */
    private NestedScrollingChildHelper getScrollingChildHelper() {
        if (scrollingChildHelper == null) {
            scrollingChildHelper = new NestedScrollingChildHelper(this);
            scrollingChildHelper.setNestedScrollingEnabled(true);
        }
        return scrollingChildHelper;
    }

    public  interface JsResultCallback {
        void onResult(String result);
    }

    /**
     * The script turns selection and the context menu back on in the document and in each iframe
     * whose contentDocument is reachable, then returns the selection, where a non-empty iframe
     * selection replaces the outer one. The result comes back asynchronously as a JSON string;
     * substring strips its outer quotes, e.g. "abc" with quotes becomes abc, while inner escapes
     * stay, and a "null" result never reaches the callback.
     */
    public void getSelectedText(JsResultCallback callback) {
        String js =
                "javascript:" +
                "function selectEnable(document) {" +
                "    if (!document) return;" + /*跨域的iframe没有contentDocument*/
                "    document.oncontextmenu = new Function(\"if(event){event.returnValue=true;}\");" + /*取消禁止选中的文本内容*/
                "    document.onselectstart = new Function(\"if(event){event.returnValue=true;}\");" +
                "    let frames = document.getElementsByTagName(\"iframe\");" +
                "    if (frames.length > 0) {" +
                "        for (var i = 0; i < frames.length; i++) {" +
                "            document = frames[i].contentDocument;" +
                "            selectEnable(document);" +
                "        }" +
                "    }" +
                "}" +
                "function selectTxt(document) {" +
                "    if (!document) return \"\";" +
                "    let rtnTxt = \"\";" +
                "    rtnTxt = document.getSelection ? document.getSelection().toString() : document.selection.createRange().text;" +
                "    let frames = document.getElementsByTagName(\"iframe\");" +
                "    if (frames.length > 0) {" +
                "        for (var i = 0; i < frames.length; i++) {" +
                "            document = frames[i].contentDocument;" +
                "            let sltTxt = selectTxt(document);" +
                "            if (sltTxt != \"\") {" +
                "                rtnTxt = sltTxt;" +
                "            }" +
                "        }" +
                "    }" +
                "    return rtnTxt;" +
                "}" +
                "(function(){" +
                "    selectEnable(document);" +
                "    return selectTxt(document);" +
                "})()";
        evaluateJavascript(js, s -> {
            if (!s.equals("null")) {
                try {
                    callback.onResult(s.substring(1, s.length() - 1));
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }

    @Override
    public void loadUrl(String url, Map<String, String> additionalHttpHeaders) {
        if (destroyed) {
            return;
        }
        if (controllerHost != null) {
            controllerHost.onWebPageChanged(null);
        }
        super.loadUrl(url, additionalHttpHeaders);
    }

    public void setIsHasViewport(boolean isHasViewport){
        hasViewport = isHasViewport;
    }

    /**
     * Also reached from evaluateScript on releases below Lollipop, so scripts are dropped after
     * destroy there too.
     */
    public void loadUrl(String url) {
        if (destroyed) {
            return;
        }
        super.loadUrl(url);
    }

    public boolean getFullscreenTag(){
        return  fullscreenTag;
    }

    public void setFullscreenTag(boolean tag) {
        fullscreenTag = tag;
    }

    public void showController() {
        setControllerVisible(true);
    }

    public void hideController() {
        if (controllerHost != null) {
            controllerHost.hideTopBar();
        }
    }

    /**
     * The stored screen Y becomes view-relative by subtracting the view's top on screen, e.g.
     * downRawY 900 with the view at 200 sends 700; X is sent as the raw screen value.
     */
    public void updateHitArea() {
        int[] webViewLocation = new int[2];
        this.getLocationOnScreen(webViewLocation);
        int webViewStartY = webViewLocation[1];

        evaluateScript("update_hit("+downRawX+","+(downRawY-webViewStartY)+","+this.getHeight()+","+this.getWidth()+");");
    }

    public void adjustArea() {
        evaluateScript("adjustment_area()");
    }

    /**
     * Only hides the top bar.
     */
    public void resetScrollAndHide() {

        hideController();
    }

    /**
     * Leaves the bar alone in full screen.
     */
    public void hideControllerIfIdle() {
        if (BrowserApplication.isFullScreen) {
            return;
        }
        setControllerVisible(false);
    }

    @Override
    protected void onScrollChanged(int l, int t, int oldl, int oldt) {
        super.onScrollChanged(l, t, oldl, oldt);
        if (TranscodeFlags.readerMode) {
            scrollTo(0, 0);
            this.resetScrollAndHide();
            return;
        } else if (getScrollY() == 0) {
            if (controllerHost != null) {
                if (!BrowserApplication.isFullScreen) {
                    controllerHost.showTopBar();
                }
                controllerHost.setCurrentTabVisible(true);
            }
        }
        if (scrollChangedListener != null) {
            scrollChangedListener.onScrollChanged(l, t, oldl, oldt);
        }
    }

    public void setScrollChangedListener(ScrollChangedListener listener) {
        scrollChangedListener = listener;
    }

    //WebView滚动监听
    public interface ScrollChangedListener {
        //滚动时触发
        void onScrollChanged(int l, int t, int oldl, int oldt);
    }

    /**
     * Does nothing until setControllerLayout has supplied a controller.
     */
    public void setControllerVisible(boolean visible) {
        if (controllerHost != null) {
            if (visible) {
                controllerHost.showTopBar();
            } else {
                controllerHost.hideTopBar();
            }
        }
    }

    public void setWebViewClient(WebViewClient client) {
        super.setWebViewClient(client);
    }

    public void setWebChromeClient(WebChromeClient client) {
        super.setWebChromeClient(client);
    }

    /**
     * The flag is set before super.destroy() so loads requested afterwards are ignored.
     */
    public void destroy() {
        destroyed = true;
        super.destroy();
    }

    public boolean isClicked() {
        return clicked;
    }

    /**
     * Returning false means no context menu is shown for a child view.
     */
    public boolean showContextMenuForChild(View originalView) {
        return false;
    }

    /**
     * From Lollipop on the script runs with no result callback; older releases load it as a
     * javascript: URL.
     */
    public void evaluateScript(String sciprtText) {

        String url = "javascript:" + sciprtText;
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP) {
            this.evaluateJavascript(url, null);
        } else {
            this.loadUrl(url);
        }
    }
    /**
     * Exposes JsInterface to pages under the name JSInterface; page calls to
     * callback(selectedText, action) go to the same listener as the selection menu.
     */
    public void addJsBridge() {
        this.addJavascriptInterface(new JsInterface(this), "JSInterface");
    }
    private class JsInterface {
        BrowserWebView webView;
        JsInterface(BrowserWebView webview) {
            webView = webview;
        }

        @JavascriptInterface
        public void callback(String selectedText,String action) {
            if (actionSelectListener!=null){
                actionSelectListener.onActionSelected(action,selectedText);
            }
        }
    }

    public boolean getIsError() {
        return isError;
    }

    public void setIsError(boolean isError) {
        this.isError = isError;
    }

    public void setActionSelectListener(ActionSelectListener actionSelectListener){
        this.actionSelectListener=actionSelectListener;
    }

    public void setUrlActionList(List<String> urlActionList) {
        this.urlActionList = urlActionList;
    }

    /**
     * Handles only the two items added by customizeActionMode: it starts the asynchronous text
     * read, passing the item title as the action, and finishes the menu at once. Other items
     * return false.
     */
    private boolean handleMenuItem(MenuItem item) {
        String text= item.getTitle().toString();
        if (text.equals("打开网址")||text.equals("后台打开")){
            this.getSelectedText(selectedText -> notifyActionSelected(text,selectedText));
            finishActionMode();
            return true;
        }
        return false;
    }
    private void notifyActionSelected(String action,String selectedText) {
        // 调用监听器的方法
        if (actionSelectListener != null) {
            actionSelectListener.onActionSelected(action,selectedText);
        }
    }

    private ActionMode customizeActionMode(ActionMode actionMode) {
        if (actionMode != null) {
            Menu menu = actionMode.getMenu();
            currentActionMode=actionMode;
            boolean replaceStatus=false;
            // 遍历菜单项
            for (int i = 0; i < menu.size(); i++) {
                // 判断菜单项的标题或ID，隐藏不需要的菜单项
                String text=menu.getItem(i).getTitle().toString();

                if (menu.getItem(i).getItemId()==android.R.id.textAssist|| text.equals("浏览")) {
                    menu.getItem(i).setVisible(false);
                    replaceStatus=true;
                }
                if (text.equals("网页搜索")) {
                    menu.getItem(i).setVisible(false);
                }
                if (menu.getItem(i).getItemId()==0){
                    if (!text.equals("浏览器搜索\u3000")) {
                        menu.getItem(i).setVisible(false);
                    }
                }
                String itemInfo = menu.getItem(i).getGroupId() + "_" + menu.getItem(i).getItemId() + "_"
                        + menu.getItem(i).getOrder() + "_" + text;

            }
            if (replaceStatus){
                menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "打开网址");
                menu.add(Menu.NONE, Menu.NONE, Menu.NONE, "后台打开");
            }

            // 遍历菜单项，设置点击事件
            for (int i = 0; i < menu.size(); i++) {
                MenuItem menuItem = menu.getItem(i);
                menuItem.setOnMenuItemClickListener(item -> handleMenuItem(item));

            }
        }
        // Stored even when null, which clears the tracked menu when the system returned none.
        currentActionMode=actionMode;
        return actionMode;
    }

    public ActionMode startActionMode(ActionMode.Callback callback) {

        // Both overloads pass the system's menu through customizeActionMode before returning it.
        return customizeActionMode(super.startActionMode(callback));


    }

    public ActionMode startActionMode(ActionMode.Callback callback, int type) {

        return customizeActionMode(super.startActionMode(callback,type));
    }
    @Override
    public void onPause() {
        super.onPause();
        try {
            if (getTag() != null) {
                // 非mp3的视频暂停播放
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD.jzDataSource != null && !Jzvd.CURRENT_JZVD.jzDataSource.getCurrentUrl().toString().contains("mp3")) {
                    MyJzvdStd.pauseForSwitch();
                }
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD instanceof MyJzvdStd) {
                    ((MyJzvdStd) Jzvd.CURRENT_JZVD).savePlayRecord(true);
                }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void onResume() {
        try {
            super.onResume();
        }catch (Exception e){
            e.printStackTrace();
        }
        try {
            if(getTag() != null) {
            MyJzvdStd.resumeOnWindowReturn();
            if(Jzvd.CURRENT_JZVD!=null&&Jzvd.CURRENT_JZVD instanceof MyJzvdStd){
                ((MyJzvdStd)Jzvd.CURRENT_JZVD).checkReplayUrl();
            }else {
                MyJzvdStd.checkVideoUrlReplay(this);
            }
            }
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    public void reload() {
        super.reload();
        try {
            if (getTag() != null) {
                if (Jzvd.CURRENT_JZVD != null && Jzvd.CURRENT_JZVD instanceof MyJzvdStd) {
                    ((MyJzvdStd) Jzvd.CURRENT_JZVD).savePlayRecord(true);
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    public MyJzvdStd getMyJzvdStd() {
        return myJzvdStd;
    }

    public void setMyJzvdStd(MyJzvdStd myJzvdStd) {
        this.myJzvdStd = myJzvdStd;
    }

    @Override
    public boolean onNestedPreFling(View target, float velocityX, float velocityY) {
        return super.onNestedPreFling(target, velocityX, velocityY);
    }

    @Override
    public void onStopNestedScroll(View target) {
        super.onStopNestedScroll(target);
    }

    public BrowserWebView(Context context) {
        super(context);
        initView(context);
    }

    public void sendPreviewView(boolean custom){
        evaluateScript("preview_view("+custom+")");
        String message = "previewView:  "+custom;
    }

    public void drawToCanvas(Canvas canvas){
        this.draw(canvas);
    }

    /**
     * Runs the page's rule generation and leaves marking mode, so ACTION_UP goes back to normal
     * handling.
     */
    public void generateRuleElement(){
        evaluateScript("genrule_element()");
        BrowserApplication.isMarkingElement = false;
    }

    /**
     * Leaves marking mode as generateRuleElement does, but cancels the mark in the page instead.
     */
    public void cancelMarkedElement(){
        evaluateScript("cancel_marked_element()");
        BrowserApplication.isMarkingElement = false;

    }

    /**
     * No-op when no menu is tracked; clearing the field keeps a later call from finishing the same
     * menu twice.
     */
    public void finishActionMode() {
        if (currentActionMode!=null){
            currentActionMode.finish();
            currentActionMode=null;
        }
    }

    public BrowserWebView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initView(context);
    }

    public void setScaleNum(float scaleNum) {
        this.scaleNum = scaleNum;
    }

    public void setClicked(boolean clicked) {
        this.clicked = clicked;
    }

    /**
     * Until this is called controllerHost is null, and all top-bar calls in this class do nothing.
     */
    public void setControllerLayout(RelativeLayout fullscreenContainer, ControllerContainer
            controllerHost) {
        this.fullscreenContainer=fullscreenContainer;
        this.controllerHost=controllerHost;
    }

    public void setNestedScrollingEnabled(boolean enabled) {
        getScrollingChildHelper().setNestedScrollingEnabled(enabled);
    }

    public boolean isNestedScrollingEnabled() {
        return getScrollingChildHelper().isNestedScrollingEnabled();
    }

    public boolean startNestedScroll(int axes) {
        return getScrollingChildHelper().startNestedScroll(axes);
    }

    public void stopNestedScroll() {
        getScrollingChildHelper().stopNestedScroll();
    }

    public boolean hasNestedScrollingParent() {
        return getScrollingChildHelper().hasNestedScrollingParent();
    }

    public boolean dispatchNestedScroll(int dxConsumed, int dyConsumed, int dxUnconsumed, int dyUnconsumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedScroll(dxConsumed, dyConsumed, dxUnconsumed, dyUnconsumed, offsetInWindow);
    }

    public boolean dispatchNestedPreScroll(int dx, int dy, int[] consumed, int[] offsetInWindow) {
        return getScrollingChildHelper().dispatchNestedPreScroll(dx, dy, consumed, offsetInWindow);
    }

    public boolean dispatchNestedFling(float velocityX, float velocityY, boolean consumed) {
        return getScrollingChildHelper().dispatchNestedFling(velocityX, velocityY, consumed);
    }

    public boolean dispatchNestedPreFling(float velocityX, float velocityY) {
        return getScrollingChildHelper().dispatchNestedPreFling(velocityX, velocityY);
    }
}
