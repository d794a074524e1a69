/*
 * Checks decoding a QR code from an album image. Each case encodes text with ZXing into a PNG temp
 * file, launches the browser, taps the title bar's scan button and builds the capture screen from
 * that intent. It then taps the album button and answers the pick with the file. The decode runs
 * on ThreadManager's pool, so pickImage waits for a completed task before idling the main looper.
 * URL codes go back to the browser through scanIntent and must load in the tab, text codes open
 * the result screen, and an image without a code leaves the capture screen open with a failure
 * dialog.
 */
package com.cy.browser.qrcode;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.Manifest;
import android.app.Activity;
import android.app.Dialog;
import android.content.ClipboardManager;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.net.Uri;
import android.view.View;
import android.view.ViewGroup;
import android.webkit.WebView;
import android.widget.TextView;

import com.cy.browser.BrowserActivity;
import com.cy.browser.R;
import com.cy.browser.ZxingCaptureActivity;
import com.cy.browser.ZxingResultActivity;
import com.cy.browser.host.Host;
import com.cy.browser.utils.ThreadManager;
import com.google.zxing.BarcodeFormat;
import com.google.zxing.common.BitMatrix;
import com.google.zxing.qrcode.QRCodeWriter;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;

import java.io.File;
import java.io.FileOutputStream;
import java.util.concurrent.ThreadPoolExecutor;

/** Album decode of ZxingCaptureActivity, started from the title bar's scan button (jobs J20/J20b/J21). */
@RunWith(RobolectricTestRunner.class)
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class QrScanTest {

    /**
     * Both are set by each pickImage call; loadedAfterScan needs scanIntent to hand the capture
     * result back as the reply to that exact request.
     */
    private BrowserActivity browser;
    private Intent scanIntent;

    @Test
    public void urlCodeLoadsInTab() throws Exception {
        // An address that already has a scheme loads unchanged.
        assertEquals("https://example.com/qr", loadedAfterScan("https://example.com/qr"));
    }

    /** A code holding an address without a scheme is still a URL: it gets "http://" and loads. */
    @Test
    public void schemelessUrlCodeLoadsWithHttp() throws Exception {
        assertEquals("http://www.example.com/qr", loadedAfterScan("www.example.com/qr"));
    }

    @Test
    public void textCodeShowsTextAndCopies() throws Exception {
        ZxingCaptureActivity capture = pickImage(qrPng("hello qr text"));
        // A text code is not handed back; the capture screen starts the result screen instead, and
        // the test builds that screen from the same intent.
        Intent next = shadowOf(capture).getNextStartedActivity();
        assertEquals(ZxingResultActivity.class.getName(), next.getComponent().getClassName());
        ZxingResultActivity result = Robolectric.buildActivity(ZxingResultActivity.class, next).setup().get();
        assertEquals("hello qr text", ((TextView) result.findViewById(R.id.result_text_view)).getText().toString());
        // With no selection made, the share button copies the whole decoded text to the clipboard.
        result.findViewById(R.id.share_text_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        assertEquals("hello qr text", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    // the user drags the selection from right to left, then shares
    @Test
    public void backwardSelectionSharesTheSelectedText() throws Exception {
        ZxingCaptureActivity capture = pickImage(qrPng("hello qr text"));
        Intent next = shadowOf(capture).getNextStartedActivity();
        ZxingResultActivity result = Robolectric.buildActivity(ZxingResultActivity.class, next).setup().get();
        TextView text = result.findViewById(R.id.result_text_view);
        android.text.Spannable shown = (android.text.Spannable) text.getText();
        android.text.Selection.setSelection(shown, 5); // the finger lands after "hello"
        android.text.Selection.setSelection(shown, 5, 2); // and drags back over "llo"
        result.findViewById(R.id.share_text_view).performClick();
        ClipboardManager clipboard = (ClipboardManager) result.getSystemService(Context.CLIPBOARD_SERVICE);
        // Anchor 5 and focus 2 cover characters 2 to 5 of hello, so the copy must be llo and not
        // an empty or reversed range.
        assertEquals("llo", clipboard.getPrimaryClip().getItemAt(0).getText().toString());
    }

    @Test
    public void imageWithoutCodeShowsFailure() throws Exception {
        // A plain white 200 by 200 image holds no code.
        Bitmap blank = Bitmap.createBitmap(200, 200, Bitmap.Config.ARGB_8888);
        blank.eraseColor(0xFFFFFFFF);
        ZxingCaptureActivity capture = pickImage(png(blank, "blank"));
        // A failure keeps the capture screen running and shows a dialog; its text is matched
        // exactly anywhere in the dialog's view tree.
        assertFalse(capture.isFinishing());
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        assertTrue(hasText(dialog.getWindow().getDecorView(), "Scan failed!"));
    }

    /** The URL the tab loads once the scan screen hands a decoded URL back (90 + "result"). */
    private String loadedAfterScan(String code) throws Exception {
        ZxingCaptureActivity capture = pickImage(qrPng(code));
        ShadowActivity shadow = shadowOf(capture);
        // A decoded URL finishes the capture screen with a result instead of starting another
        // screen.
        assertTrue(capture.isFinishing());
        // Delivers the capture's result code and data to the browser as the reply to scanIntent,
        // then idles so the tab's load runs.
        shadowOf(browser).receiveResult(scanIntent, shadow.getResultCode(), shadow.getResultIntent());
        ShadowLooper.idleMainLooper();
        return shadowOf(findWebView(browser.getWindow().getDecorView())).getLastLoadedUrl();
    }

    /** From the app's start: scan button → capture screen → album → the picked image decoded. */
    private ZxingCaptureActivity pickImage(File image) throws Exception {
        browser = (BrowserActivity) Host.launch(null);
        // Granting camera and storage up front keeps the scan button and the album pick from
        // stopping at a permission request.
        shadowOf(browser.getApplication()).grantPermissions(Manifest.permission.CAMERA,
                Manifest.permission.READ_EXTERNAL_STORAGE, Manifest.permission.WRITE_EXTERNAL_STORAGE);
        browser.findViewById(2131297131).performClick(); // the title bar's scan button
        // A start for a result shows up on both the for-result queue and the plain queue, so the
        // plain record is drained as well; otherwise later reads of the browser's queue would see
        // it.
        scanIntent = shadowOf(browser).getNextStartedActivityForResult().intent;
        shadowOf(browser).getNextStartedActivity();
        assertEquals(ZxingCaptureActivity.class.getName(), scanIntent.getComponent().getClassName());
        ZxingCaptureActivity capture = Robolectric.buildActivity(ZxingCaptureActivity.class, scanIntent).setup().get();
        capture.findViewById(R.id.ib_album).performClick();
        Intent pick = shadowOf(capture).getNextStartedActivityForResult().intent;
        // The album button asks the system picker for an image, and the test answers that request
        // itself.
        assertEquals(Intent.ACTION_PICK, shadowOf(capture).getNextStartedActivity().getAction());
        ThreadPoolExecutor pool = (ThreadPoolExecutor) ThreadManager.getInstance().getExecutor();
        // Counts the pool's completed tasks before the result arrives, so the loop below can tell
        // when the decode has finished.
        long done = pool.getCompletedTaskCount();
        shadowOf(capture).receiveResult(pick, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(image)));
        // Waits at most 500 rounds of 20 ms, about 10 seconds, for one more task to complete; on
        // timeout it falls through and the later assertions fail.
        for (int i = 0; i < 500 && pool.getCompletedTaskCount() == done; i++) {
            Thread.sleep(20);
        }
        // Runs what the decode posted back to the main thread before the caller checks the screen.
        ShadowLooper.idleMainLooper();
        return capture;
    }

    private static File qrPng(String text) throws Exception {
        // Encodes the text as a 300 by 300 QR matrix, then paints set modules black and all others
        // white, pixel by pixel.
        BitMatrix matrix = new QRCodeWriter().encode(text, BarcodeFormat.QR_CODE, 300, 300);
        Bitmap bitmap = Bitmap.createBitmap(300, 300, Bitmap.Config.ARGB_8888);
        for (int x = 0; x < 300; x++) {
            for (int y = 0; y < 300; y++) {
                bitmap.setPixel(x, y, matrix.get(x, y) ? 0xFF000000 : 0xFFFFFFFF);
            }
        }
        return png(bitmap, "qrcode");
    }

    private static File png(Bitmap bitmap, String name) throws Exception {
        // A new temp file gives each call its own path; PNG is lossless, so the quality value of
        // 100 has no effect.
        File file = File.createTempFile(name, ".png");
        try (FileOutputStream out = new FileOutputStream(file)) {
            bitmap.compress(Bitmap.CompressFormat.PNG, 100, out);
        }
        return file;
    }

    private static WebView findWebView(View view) {
        // Depth-first search that returns the first WebView in child order, or null when the tree
        // has none.
        if (view instanceof WebView) {
            return (WebView) view;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                WebView found = findWebView(((ViewGroup) view).getChildAt(i));
                if (found != null) {
                    return found;
                }
            }
        }
        return null;
    }

    private static boolean hasText(View view, String text) {
        // True when any TextView in the tree shows exactly this text; a partial match does not
        // count.
        if (view instanceof TextView && text.equals(((TextView) view).getText().toString())) {
            return true;
        }
        if (view instanceof ViewGroup) {
            for (int i = 0; i < ((ViewGroup) view).getChildCount(); i++) {
                if (hasText(((ViewGroup) view).getChildAt(i), text)) {
                    return true;
                }
            }
        }
        return false;
    }
}
