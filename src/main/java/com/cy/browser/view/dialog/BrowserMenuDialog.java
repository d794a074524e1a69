package com.cy.browser.view.dialog;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.core.controller.BrowserController;
import com.tormetra.publiccode.util.AppUtils;

/**
 * Asks before the browser is left with back on a start page: "退出" closes the app, "取消" stays.
 * The callback hears when the dialog goes away.
 */
public class BrowserMenuDialog extends Dialog {

    public interface Callback {
        void onDismissed();
    }

    public BrowserMenuDialog(Activity activity, final BrowserController controller, final Callback callback) {
        super(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(activity, 20);
        content.setPadding(pad, pad, pad, pad / 2);

        TextView message = new TextView(activity);
        message.setText("确定退出浏览器吗？");
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextColor(0xFF999999);
        cancel.setPadding(pad, pad / 2, pad, pad / 2);
        cancel.setOnClickListener(v -> dismiss());
        TextView exit = new TextView(activity);
        exit.setText("退出");
        exit.setTextColor(0xFF2196F3);
        exit.setPadding(pad, pad / 2, 0, pad / 2);
        exit.setOnClickListener(v -> {
            dismiss();
            controller.finishApp();
        });
        buttons.addView(cancel);
        buttons.addView(exit);
        content.addView(buttons);
        setContentView(content);

        setOnDismissListener(dialog -> {
            if (callback != null) {
                callback.onDismissed();
            }
        });
    }
}
