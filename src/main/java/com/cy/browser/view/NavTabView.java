/*
 * Card for one tab in the switcher list, showing a title, a screenshot thumbnail, a dimming
 * overlay and a close button, all inflated from a layout. The adapter creates it with a
 * CloseCallback, calls setWebView to fill it from a Tab, and calls showOverlay for tabs that are
 * not current. The close button does nothing but forward to the callback.
 */
package com.cy.browser.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.text.TextUtils;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.core.controller.Tab;
import com.cy.browser.utils.EventTracker;

public class NavTabView extends LinearLayout {

    private TextView titleView;
    private ImageView closeButton;
    /**
     * Package-visible so the adapter can record it in its tab-to-thumbnail map.
     */
    ImageView thumbnailView;
    private View overlayView;

    private Tab tab;
    private CloseCallback closeCallback;

    public interface CloseCallback{
        void close();
    }
    public NavTabView(Context context, CloseCallback callback) {
        super(context);
        closeCallback = callback;
        init(context);
    }

    public NavTabView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
        init(context);
    }

    /**
     * The attribute constructors leave closeCallback unset; only the constructor that takes a
     * CloseCallback sets it.
     */
    public NavTabView(Context context, AttributeSet attrs) {
        super(context, attrs);
        init(context);
    }

    /**
     * Falls back from the title to the URL, and shows 主页 when the result is empty; a null URL is
     * passed to setText as is.
     */
    private void updateTitle() {
        if (tab == null) {
            return;
        }
        String title = tab.getTitle();
        if (title == null)
            title = tab.getUrl();
        if (TextUtils.equals("", title)) {
            title = "主页";
        }

        titleView.setText(title);
    }

    private void init(Context context) {
        LayoutInflater.from(context).inflate(R.layout.nav_tab_view_new, this);
        closeButton = (ImageView) findViewById(R.id.nav_tab_button);
        titleView = (TextView) findViewById(R.id.nav_tab_text);
        thumbnailView = (ImageView) findViewById(R.id.nav_tab_thumbnail);
        overlayView = findViewById(R.id.tab_overlay);
        closeButton.setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                closeCallback.close();
            }
        });
    }

    @Override
    protected void onLayout(boolean changed, int l, int t, int r, int b) {
        super.onLayout(changed, l, t, r, b);
        // Logs the thumbnail's width and height on every layout pass.
        EventTracker.trackEventDetail("NavTabView", thumbnailView.getWidth() + " = " + thumbnailView.getHeight());
    }

    protected void setWebView(Tab tab) {
            EventTracker.trackEventDetail("NavTabView", "NavTabViewsetWebVIew");
        this.tab = tab;
        updateTitle();
        // Without a screenshot, the thumbnail keeps whatever image the layout gives it.
        Bitmap thumbnail =tab.getScreenshot();;
        if (thumbnail != null) {
            thumbnailView.setImageBitmap(thumbnail);
        }
    }

    /**
     * Only ever shows the overlay; cards are rebuilt on each getView, so none needs hiding again.
     */
    public void showOverlay() {
        overlayView.setVisibility(VISIBLE);
    }
}
