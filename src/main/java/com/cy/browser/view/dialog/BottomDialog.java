/*
 * Builds in code a horizontal white bar: a prompt that takes the spare width, then a grey cancel
 * action and a blue set action, each 56dp tall. Both actions go through close, which takes the bar
 * out of its parent and hides that parent; the set action then starts SetDefaultActivity with the
 * extra from = "1". The bar never adds itself to a parent, so the caller must attach it.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.cy.browser.SetDefaultActivity;
import com.tormetra.publiccode.util.AppUtils;

/**
 * The bar at the bottom of the browser screen that offers to make this app the default browser:
 * "设置" opens the default-browser screen, "取消" closes the bar.
 */
public class BottomDialog extends LinearLayout {

    public BottomDialog(final Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(activity, 16);
        setPadding(pad, 0, pad, 0);
        // The minimum width is the full screen width, so the bar spans the screen even inside a
        // wrap_content parent.
        setMinimumWidth(AppUtils.getScreenWidth(activity));

        TextView message = new TextView(activity);
        message.setText("设为默认浏览器，打开链接更方便");
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // Width 0 with weight 1 lets the message fill whatever width the two wrap_content actions
        // leave.
        addView(message, new LayoutParams(0, AppUtils.dpToPx(activity, 56), 1f));
        message.setGravity(Gravity.CENTER_VERTICAL);

        TextView cancel = new TextView(activity);
        cancel.setText("取消");
        cancel.setTextColor(0xFF999999);
        cancel.setPadding(pad, 0, pad, 0);
        cancel.setGravity(Gravity.CENTER);
        addView(cancel, new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 56)));
        cancel.setOnClickListener(v -> close());

        TextView set = new TextView(activity);
        set.setText("设置");
        set.setTextColor(0xFF2196F3);
        set.setGravity(Gravity.CENTER);
        addView(set, new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 56)));
        set.setOnClickListener(v -> {
            close();
            Intent intent = new Intent(activity, SetDefaultActivity.class);
            intent.putExtra("from", "1");
            AppUtils.startActivitySafely(activity, intent);
        });
    }

    /**
     * The parent is hidden as well as emptied, so its own space disappears too. A later call finds
     * no parent and does nothing.
     */
    private void close() {
        ViewGroup parent = (ViewGroup) getParent();
        if (parent != null) {
            parent.removeView(this);
            parent.setVisibility(View.GONE);
        }
    }
}
