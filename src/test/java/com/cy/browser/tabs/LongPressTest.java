/*
 * Robolectric tests of the page's long-press menu. Each test opens a page in the current tab, sets
 * the web view's hit test to a link or an image, calls the view's long-click listener, and taps
 * the popup entry whose text matches. The tests then check the result of that entry: a new or
 * background tab, a saved file in the download folder, the gallery listing and deleting it, a QR
 * address loaded into the page, or selection mode.
 */
package com.cy.browser.tabs;

import static com.cy.browser.tabs.TabsTest.controller;
import static com.cy.browser.tabs.TabsTest.idle;
import static com.cy.browser.tabs.TabsTest.url;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotSame;
import static org.junit.Assert.assertSame;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.graphics.Bitmap;
import android.provider.MediaStore;
import android.util.Base64;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.GridView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.PhotoActivity;
import com.cy.browser.R;
import com.cy.browser.core.controller.Controller;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.host.Host;
import com.cy.browser.host.MediaStoreStandIn;
import com.cy.browser.utils.AppConfig;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import androidx.test.platform.app.InstrumentationRegistry;

import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowWebView;
import org.robolectric.util.ReflectionHelpers;

import java.io.ByteArrayOutputStream;
import java.io.File;

/** The page's long-press menu: a long press on the tab's web view with the hit test a link or an image gives. */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class LongPressTest {
    private Activity a;
    private Controller c;
    private Tab page;

    @Before
    public void openPage() throws Exception {
        a = Host.launch(null);
        c = controller(a);
        page = c.getCurrentTab();
        page.loadUrl("http://page.test/", null);
        idle();
    }

    /** Long-presses the page where the hit test gives (type, extra), then taps the menu item. */
    private void longPress(int type, String extra, String item) {
        shadowOf(page.getWebView()).setHitTestResult(ShadowWebView.createHitTestResult(type, extra));
        // WebView's own provider (absent here) hands a long press to the view's long-click listener
        Object listeners = ReflectionHelpers.callInstanceMethod(View.class, page.getWebView(), "getListenerInfo");
        // mOnLongClickListener is the field setOnLongClickListener fills; onLongClick must return
        // true, meaning the page took the press.
        View.OnLongClickListener onLong = ReflectionHelpers.getField(listeners, "mOnLongClickListener");
        assertTrue(onLong.onLongClick(page.getWebView()));
        // The menu is the latest PopupWindow the application recorded; its content view holds one
        // child per entry.
        ViewGroup menu = (ViewGroup) shadowOf(a.getApplication()).getLatestPopupWindow().getContentView();
        for (int i = 0; i < menu.getChildCount(); i++) {
            View v = menu.getChildAt(i);
            // Each child is cast to TextView and matched on its exact text, so every entry must be
            // a TextView.
            if (item.equals(((TextView) v).getText().toString())) {
                v.performClick();
                idle();
                return;
            }
        }
        // Reached only when no entry text equals item, so a renamed or missing entry fails the
        // test here.
        throw new AssertionError("no menu item " + item);
    }

    private String tabCount() {
        return ((TextView) a.findViewById(R.id.OverCount)).getText().toString();
    }

    @Test
    public void linkOpensInNewTab() {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/", "新窗口打开");
        // A new-window open must make 2 tabs, show the new one with the link loaded, put its
        // flipper on screen and update the counter to "2".
        assertEquals(2, c.getTabController().getTabCount());
        Tab shown = c.getCurrentTab();
        assertNotSame(page, shown);
        assertEquals("http://link.test/", url(shown));
        assertSame(shown.getFlipper(), TabsTest.shownFlipper(a));
        assertEquals("2", tabCount());
    }

    @Test
    public void linkOpensInBackgroundTab() {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/", "后台打开");
        assertEquals(2, c.getTabController().getTabCount());
        assertSame(page, c.getCurrentTab());
        assertEquals("http://page.test/", url(page));
        assertEquals("2", tabCount());
        // The background tab sits at index 1, after the page; it is selected before its URL is
        // read.
        c.getTabController().selectTabAt(1);
        assertEquals("http://link.test/", url(c.getTabController().getTab(1)));
    }

    @Test
    public void backgroundTabComesBackOnNextStart() throws Exception {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/", "后台打开");
        // Pausing the activity is the step that saves the tabs, so the next launch must restore
        // both, the link tab still at index 1.
        InstrumentationRegistry.getInstrumentation().callActivityOnPause(a);
        Activity b = Host.launch(null);
        assertEquals(2, controller(b).getTabController().getTabCount());
        assertEquals("http://link.test/", url(controller(b).getTabController().getTab(1)));
    }

    private static String pngData(Bitmap bitmap) {
        ByteArrayOutputStream out = new ByteArrayOutputStream();
        bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        // NO_WRAP keeps the base64 on one line, giving a data URL the hit test can carry as its
        // extra.
        return "data:image/png;base64," + Base64.encodeToString(out.toByteArray(), Base64.NO_WRAP);
    }

    @Test
    public void imageSavedToDownloads() {
        File dir = new File(AppConfig.downloadDir);
        File[] before = dir.listFiles();
        longPress(WebView.HitTestResult.IMAGE_TYPE, pngData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), "保存图片");
        File[] after = dir.listFiles();
        // listFiles returns null when the folder does not exist yet, which counts as 0; the save
        // must add exactly one file.
        assertEquals((before == null ? 0 : before.length) + 1, after.length);
    }

    @Test
    public void galleryListsTheSavedImageAndDeletesIt() throws Exception {
        // Registers MediaStoreStandIn as the content provider for MediaStore.AUTHORITY, so the
        // gallery's media query resolves in the test.
        Robolectric.setupContentProvider(MediaStoreStandIn.class, MediaStore.AUTHORITY);
        longPress(WebView.HitTestResult.IMAGE_TYPE, pngData(Bitmap.createBitmap(4, 4, Bitmap.Config.ARGB_8888)), "保存图片");
        a.findViewById(R.id.more).performClick();
        idle();
        a.findViewById(R.id.menu_photo_row).performClick();
        PhotoActivity gallery = Robolectric.buildActivity(PhotoActivity.class, shadowOf(a).getNextStartedActivity()).setup().get();
        GridView grid = gallery.findViewById(R.id.grid_view);
        // Polls at most 50 times at 50 ms, about 2.5 s, draining the looper each time.
        for (int i = 0; i < 50 && grid.getAdapter().getCount() == 0; i++) { // the grid shows before the query ends
            Thread.sleep(50);
            idle();
        }
        assertEquals(1, grid.getAdapter().getCount());

        // Edit mode, select all, delete, then confirm in the dialog; the grid hides once the list
        // is empty.
        gallery.findViewById(R.id.browser_toolbar_right_textview).performClick(); // edit
        gallery.findViewById(R.id.linear_download_select_all).performClick();
        gallery.findViewById(R.id.linear_download_cancel).performClick();
        ShadowDialog.getLatestDialog().findViewById(R.id.confirm_dialog_ok).performClick();
        // Waits up to 2.5 s for the grid to leave VISIBLE; afterwards the empty view must show and
        // the download folder must hold no files.
        for (int i = 0; i < 50 && grid.getVisibility() == View.VISIBLE; i++) {
            Thread.sleep(50);
            idle();
        }
        assertEquals(View.VISIBLE, gallery.findViewById(R.id.empty_view).getVisibility());
        assertEquals(0, new File(AppConfig.downloadDir).listFiles().length);
    }

    @Test
    public void qrCodeInImageOpensItsAddress() throws Exception {
        BitMatrix m = new QRCodeWriter().encode("http://qr.test/", BarcodeFormat.QR_CODE, 200, 200);
        Bitmap qr = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 200; x++) {
            for (int y = 0; y < 200; y++) {
                // Each set module becomes an opaque black pixel and every other one white, so the
                // 200 x 200 bitmap carries the encoded address.
                qr.setPixel(x, y, m.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        longPress(WebView.HitTestResult.IMAGE_TYPE, pngData(qr), "识别二维码");
        // Decoding finishes off the main thread, so this polls up to 50 times at 100 ms, about 5
        // s, until the page has loaded the decoded address.
        for (int i = 0; i < 50 && !"http://qr.test/".equals(url(page)); i++) {
            Thread.sleep(100);
            idle();
        }
        assertEquals("http://qr.test/", url(page));
    }

    @Test
    public void freeCopyEntersSelectionMode() {
        longPress(WebView.HitTestResult.SRC_ANCHOR_TYPE, "http://link.test/", "自由复制");
        assertTrue(BrowserApplication.selectionMode);
        // Selection mode is a static flag on BrowserApplication; the main view's private bottomBar
        // must be GONE while it is on.
        assertEquals(View.GONE, ((View) ReflectionHelpers.getField(c.getMainView(), "bottomBar")).getVisibility());
    }
}
