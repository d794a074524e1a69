package com.cy.browser.view.popup;

import android.app.Activity;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.qrcode.QrCodeDecoder;
import com.cy.browser.utils.BrowserUtils;
import com.google.zxing.Result;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.SafePopupWindow;

import java.io.InputStream;
import java.net.HttpURLConnection;
import java.net.URL;

/**
 * The menu of a long press in a page. A link (type 1, or 3 for a linked image) offers opening it
 * in a background tab or a new tab and free copy; an image offers saving it and reading a QR code
 * in it. The popup reads the QR code itself and hands the text (null when none was found) to the
 * callback.
 */
public class WebLongPressPopup extends SafePopupWindow {

    public interface Callback {
        void onOpenInBackground();

        void onSaveImage();

        void onScanResult(String url);

        void onOpenInNewTab();

        void onFreeCopy();
    }

    private final Activity activity;
    private final int menuType;
    private final int type;
    private final boolean hasImage;
    private final String title;
    private String url;
    private Callback callback;

    /**
     * menuType is the kind of menu (5: the page menu); type 1 is a link, 2 an image, 3 a linked
     * image.
     */
    public WebLongPressPopup(Activity activity, int menuType, int width, int height, int type,
            boolean hasImage, String url, String title) {
        super(activity);
        this.activity = activity;
        this.menuType = menuType;
        this.type = type;
        this.hasImage = hasImage;
        this.url = url;
        this.title = title;
        setWidth(width);
        setHeight(height);
        setContentView(buildContent());
        setFocusable(true);
        setOutsideTouchable(true);
        setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
    }

    private LinearLayout buildContent() {
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        if (type != 2) {
            addItem(content, "后台打开", () -> callback.onOpenInBackground());
            addItem(content, "新窗口打开", () -> callback.onOpenInNewTab());
        }
        if (hasImage) {
            addItem(content, "保存图片", () -> callback.onSaveImage());
            addItem(content, "识别二维码", () -> scanQrCode());
        }
        addItem(content, "自由复制", () -> callback.onFreeCopy());
        return content;
    }

    private void addItem(LinearLayout content, String text, final Runnable action) {
        TextView item = new TextView(activity);
        item.setText(text);
        item.setTextColor(0xFF333333);
        item.setTextSize(TypedValue.COMPLEX_UNIT_SP, 15);
        item.setGravity(Gravity.CENTER_VERTICAL);
        int pad = AppUtils.dpToPx(activity, 16);
        item.setPadding(pad, 0, pad * 2, 0);
        item.setOnClickListener(v -> {
            dismiss();
            if (callback != null) {
                action.run();
            }
        });
        content.addView(item, new LinearLayout.LayoutParams(LinearLayout.LayoutParams.WRAP_CONTENT,
                AppUtils.dpToPx(activity, 44)));
    }

    private void scanQrCode() {
        final String imageUrl = url;
        new Thread(() -> {
            String text = null;
            try {
                Bitmap bitmap = loadBitmap(imageUrl);
                if (bitmap != null) {
                    Result result = QrCodeDecoder.decode(bitmap);
                    if (result != null) {
                        text = result.getText();
                    }
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
            final String scanned = text;
            activity.runOnUiThread(() -> {
                if (callback != null) {
                    callback.onScanResult(scanned);
                }
            });
        }).start();
    }

    private Bitmap loadBitmap(String imageUrl) throws Exception {
        if (imageUrl == null) {
            return null;
        }
        if (imageUrl.startsWith("data:")) {
            return BrowserUtils.decodeBitmapData(imageUrl.substring(imageUrl.indexOf(',') + 1));
        }
        HttpURLConnection conn = (HttpURLConnection) new URL(imageUrl).openConnection();
        conn.setConnectTimeout(10000);
        conn.setReadTimeout(10000);
        try (InputStream in = conn.getInputStream()) {
            return BitmapFactory.decodeStream(in);
        } finally {
            conn.disconnect();
        }
    }

    public void setCallback(Callback callback) {
        this.callback = callback;
    }

    /**
     * The page address changed under the menu: the menu now acts on the new address.
     */
    public void updateUrl(String url) {
        this.url = url;
    }

    public void dismissMenu() {
        dismiss();
    }
}
