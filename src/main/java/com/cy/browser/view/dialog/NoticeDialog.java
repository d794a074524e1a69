/*
 * A dialog with the dialog_notice layout whose notice_confirm button only dismisses it. The
 * Builder stores an activity and an int type, and create passes both to the private constructor.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.os.Bundle;

import org.adblockplus.libadblockplus.R;

/**
 * Notice shown after a notice was accepted (BrowserActivity); made by its Builder.
 */
public class NoticeDialog extends Dialog {

    private int type;

    private NoticeDialog(Activity activity, int type) {
        super(activity, R.style.dialog);
        this.type = type;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_notice);
        findViewById(R.id.notice_confirm).setOnClickListener(v -> dismiss());
    }

    public static class Builder {
        private final Activity activity;
        private int type;

        public Builder(Activity activity) {
            this.activity = activity;
        }

        public Builder setType(int type) {
            this.type = type;
            return this;
        }

        /**
         * create does not show the dialog; the caller has to call show.
         */
        public NoticeDialog create() {
            return new NoticeDialog(activity, type);
        }
    }
}
