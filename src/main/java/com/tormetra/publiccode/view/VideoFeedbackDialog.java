package com.tormetra.publiccode.view;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;

/**
 * Asks after a page video was closed whether it played well; "去反馈" hands over to the listener
 * (the feedback screen for the page's url).
 */
public class VideoFeedbackDialog {

    public interface OnFeedbackListener {
        void onFeedback();
    }

    public static void show(Activity activity, String url, int type, final OnFeedbackListener listener) {
        if (activity == null || activity.isFinishing()) {
            return;
        }
        final Dialog dialog = new Dialog(activity);
        LinearLayout content = new LinearLayout(activity);
        content.setOrientation(LinearLayout.VERTICAL);
        content.setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(activity, 20);
        content.setPadding(pad, pad, pad, pad / 2);

        TextView message = new TextView(activity);
        message.setText("视频播放遇到问题？");
        message.setTextColor(0xFF333333);
        message.setTextSize(TypedValue.COMPLEX_UNIT_SP, 16);
        content.addView(message);

        LinearLayout buttons = new LinearLayout(activity);
        buttons.setGravity(Gravity.END);
        buttons.setPadding(0, pad, 0, 0);
        TextView close = new TextView(activity);
        close.setText("关闭");
        close.setTextColor(0xFF999999);
        close.setPadding(pad, pad / 2, pad, pad / 2);
        close.setOnClickListener(v -> dialog.dismiss());
        TextView feedback = new TextView(activity);
        feedback.setText("去反馈");
        feedback.setTextColor(0xFF2196F3);
        feedback.setPadding(pad, pad / 2, 0, pad / 2);
        feedback.setOnClickListener(v -> {
            dialog.dismiss();
            if (listener != null) {
                listener.onFeedback();
            }
        });
        buttons.addView(close);
        buttons.addView(feedback);
        content.addView(buttons);
        dialog.setContentView(content);
        dialog.show();
    }
}
