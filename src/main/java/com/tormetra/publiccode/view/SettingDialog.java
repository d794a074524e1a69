/*
 * Dialog made through its nested Builder, because the constructor is private. The builder collects
 * the context, address, listener and a type, and build() passes them to the constructor. The
 * constructor shows the address as a padded TextView that carries the listener.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

/**
 * Page settings dialog of the reader for one address; its taps go to the listener.
 */
public class SettingDialog extends Dialog {

    private SettingDialog(Context context, String url, int type, View.OnClickListener listener) {
        super(context);
        TextView urlView = new TextView(context);
        int padding = (int) (16 * context.getResources().getDisplayMetrics().density);
        urlView.setPadding(padding, padding, padding, padding);
        urlView.setText(url);
        // The address text is the dialog's only click target; with a null listener it gets no
        // click handler.
        urlView.setOnClickListener(listener);
        setContentView(urlView);
    }

    public static class Builder {
        private final Context context;
        private View.OnClickListener listener;
        private String url;
        private int type;

        public Builder(Context context) {
            this.context = context;
        }

        public Builder setListener(View.OnClickListener listener) {
            this.listener = listener;
            return this;
        }

        public Builder setUrl(String url) {
            this.url = url;
            return this;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * Fields that were never set reach the constructor as null or 0, and a null url shows as
         * empty text.
         */
        public SettingDialog build() {
            return new SettingDialog(context, url, type, listener);
        }
    }
}
