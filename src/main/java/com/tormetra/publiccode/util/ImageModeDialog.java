/*
 * A Builder collects a context, a night-mode flag and one click listener. create then inflates
 * dialog_image_mode into a dialog themed ActionSheetDialogStyle, wires all three options to that
 * one listener and pins the window to the bottom of the screen at full screen width. The dialog
 * adds no behaviour of its own, so closing it after a choice is left to the listener.
 */
package com.tormetra.publiccode.util;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import org.adblockplus.libadblockplus.R;

/**
 * Bottom sheet for turning on no-image mode: images only over Wi-Fi (tv_bottom_image_4g), no
 * images (tv_bottom_image_no) or cancel (tv_no_image_canle). Every choice goes to the click
 * listener the builder was given.
 */
public class ImageModeDialog extends Dialog {

    /**
     * Private, so a dialog can only come from Builder.create, which sets its content and window.
     */
    private ImageModeDialog(Context context, int themeResId) {
        super(context, themeResId);
    }

    public static class Builder {
        private Context context;
        private int style;
        private boolean nightMode;
        /**
         * One listener serves all three option views, so it must tell the choice apart by the
         * clicked view's id; no option dismisses the dialog by itself.
         */
        private View.OnClickListener onClickListener;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setStyle(int style) {
            this.style = style;
            return this;
        }

        public Builder setNightMode(boolean nightMode) {
            this.nightMode = nightMode;
            return this;
        }

        public Builder setOnClickListener(View.OnClickListener onClickListener) {
            this.onClickListener = onClickListener;
            return this;
        }

        public ImageModeDialog create() {
            ImageModeDialog dialog = new ImageModeDialog(context, R.style.ActionSheetDialogStyle);
            View view = View.inflate(context, R.layout.dialog_image_mode, null);
            // In day mode the layout keeps its own background; in night mode the whole sheet is
            // painted dark.
            if (nightMode) {
                view.setBackgroundColor(Color.parseColor("#1B1F24"));
            }
            view.findViewById(R.id.tv_bottom_image_4g).setOnClickListener(onClickListener);
            view.findViewById(R.id.tv_bottom_image_no).setOnClickListener(onClickListener);
            view.findViewById(R.id.tv_no_image_canle).setOnClickListener(onClickListener);
            dialog.setContentView(view);
            // getWindow can return null; the sheet then keeps the gravity and width its theme
            // gives.
            Window window = dialog.getWindow();
            if (window != null) {
                window.setGravity(Gravity.BOTTOM);
                WindowManager.LayoutParams lp = window.getAttributes();
                // The width is set to the display width in pixels, so on a 1080-pixel-wide screen
                // the sheet spans all 1080 pixels.
                lp.width = context.getResources().getDisplayMetrics().widthPixels;
                window.setAttributes(lp);
            }
            return dialog;
        }
    }
}
