/*
 * Dialog showing the state of a video download. setState maps a state code to one fixed message,
 * and the two buttons either close the dialog or hand control to the confirm listener. The views
 * are bound in the constructor, so setState and setOnConfirmListener work at any time after
 * construction.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Tells the state of the player's video download (the task states of the video downloader: 3
 * downloading, 5 done, 6 failed, 7 paused / waiting for Wi-Fi) with a button to the download
 * manager.
 */
public class VideoDownloadDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private final TextView stateView;
    private OnConfirmListener confirmListener;

    public VideoDownloadDialog(Context context) {
        super(context, R.style.MyDialogStyle);
        setContentView(R.layout.dialog_video_download);
        stateView = findViewById(R.id.video_download_state);
        findViewById(R.id.video_download_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
            }
        });
        // When a listener is set, this button does not dismiss the dialog; closing it is then up
        // to the listener.
        findViewById(R.id.video_download_open).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (confirmListener != null) {
                    confirmListener.onConfirm();
                } else {
                    dismiss();
                }
            }
        });
    }

    public void setState(int state) {
        // Any code other than 5, 6 or 7, including 3 and unknown values, shows the downloading
        // message.
        String text;
        if (state == 5) {
            text = "视频已缓存完成，可在下载管理中观看";
        } else if (state == 6) {
            text = "视频缓存失败，可在下载管理中重新缓存";
        } else if (state == 7) {
            text = "视频缓存已暂停，接入WIFI后继续";
        } else {
            text = "视频正在缓存中";
        }
        stateView.setText(text);
    }

    public void setOnConfirmListener(OnConfirmListener listener) {
        this.confirmListener = listener;
    }
}
