package com.tormetra.publiccode.view;

import android.content.Context;
import android.os.Build;
import android.view.View;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Tip over the floating video window. It can be shown with the application context: it then opens
 * as an overlay window, like the floating player it belongs to. Type 1 asks whether to leave the
 * floating window; type 2 says casting needs the player back in the page.
 */
public class FloatTipDialog extends BaseDialog {

    public interface OnConfirmListener {
        void onConfirm();
    }

    private FloatTipDialog(Context context) {
        super(context, R.style.MyDialogStyle);
    }

    public static void show(Context context, int type, final OnConfirmListener listener) {
        final FloatTipDialog dialog = new FloatTipDialog(context);
        dialog.setContentView(R.layout.dialog_float_tip);
        TextView message = dialog.findViewById(R.id.float_tip_message);
        message.setText(type == 1 ? "退出悬浮窗播放，回到网页中播放视频？" : "悬浮窗播放时不能投屏，请先退出悬浮窗");
        dialog.findViewById(R.id.float_tip_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.findViewById(R.id.float_tip_confirm).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                if (listener != null) {
                    listener.onConfirm();
                }
            }
        });
        if (!(context instanceof android.app.Activity) && dialog.getWindow() != null) {
            dialog.getWindow().setType(Build.VERSION.SDK_INT >= Build.VERSION_CODES.O
                    ? WindowManager.LayoutParams.TYPE_APPLICATION_OVERLAY
                    : WindowManager.LayoutParams.TYPE_SYSTEM_ALERT);
        }
        dialog.show();
    }
}
