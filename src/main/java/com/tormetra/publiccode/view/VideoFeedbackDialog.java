/*
 * Shows a CustomDialog asking whether a page video played well and relabels its two buttons. Only
 * the confirm button reaches the listener, and nothing is kept after show returns.
 */
package com.tormetra.publiccode.view;

import android.app.Activity;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Asks after a page video was closed whether it played well; "去反馈" hands over to the listener
 * (the feedback screen for the page's url).
 */
public class VideoFeedbackDialog {

    public interface OnFeedbackListener {
        void onFeedback();
    }

    public static void show(Activity activity, String url, int type, final OnFeedbackListener listener) {
        // A missing or finishing activity cannot host the dialog window, so the call returns
        // silently.
        if (activity == null || activity.isFinishing()) {
            return;
        }
        CustomDialog.DialogBuilder builder = new CustomDialog.DialogBuilder(activity)
                .setMessage("视频播放遇到问题？")
                .setListener(new CustomDialog.DialogListener() {
                    @Override
                    public void onCancel() {
                    }

                    @Override
                    public void onConfirm() {
                        if (listener != null) {
                            listener.onFeedback();
                        }
                    }
                });
        // The dialog is built first; the button texts are then changed on the builder's view
        // before show().
        CustomDialog dialog = builder.build();
        ((TextView) builder.getView().findViewById(R.id.custom_dialog_cancel)).setText("关闭");
        ((TextView) builder.getView().findViewById(R.id.custom_dialog_confirm)).setText("去反馈");
        dialog.show();
    }
}
