package com.cy.browser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.core.controller.BrowserController;

/**
 * Asks before the browser is left with back on a start page: "退出" closes the app, "取消" stays.
 * The callback hears when the dialog goes away. It shows CustomDialog's message layout.
 */
public class BrowserMenuDialog extends Dialog {

    public interface Callback {
        void onDismissed();
    }

    public BrowserMenuDialog(Activity activity, final BrowserController controller, final Callback callback) {
        super(activity);
        setContentView(R.layout.dialog_custom);
        ((TextView) findViewById(R.id.custom_dialog_message)).setText("确定退出浏览器吗？");
        ((TextView) findViewById(R.id.custom_dialog_confirm)).setText("退出");
        findViewById(R.id.custom_dialog_cancel).setOnClickListener(v -> dismiss());
        findViewById(R.id.custom_dialog_confirm).setOnClickListener(v -> {
            dismiss();
            controller.finishApp();
        });

        setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
    }
}
