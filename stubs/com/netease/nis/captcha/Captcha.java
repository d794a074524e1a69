// Stand-in for the closed NetEase captcha SDK (com.netease.nis.captcha): shows a captcha in a dialog.
// There is no captcha service behind it: the dialog asks the user to confirm, and confirming
// counts as a correct answer with a new validate string. The dialog is held in the private field
// "d", where the app looks for it.
package com.netease.nis.captcha;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;

import java.util.UUID;

public class Captcha {
    /** Error code given when there is no activity to show the captcha in. */
    private static final int ERROR_NO_ACTIVITY = 1;

    private static final Captcha instance = new Captcha();

    private CaptchaConfiguration configuration;
    private Dialog d;

    public static Captcha getInstance() {
        return instance;
    }

    public Captcha init(CaptchaConfiguration configuration) {
        this.configuration = configuration;
        return this;
    }

    public void validate() {
        CaptchaListener listener = configuration.listener;
        if (!(configuration.context instanceof Activity) || ((Activity) configuration.context).isFinishing()) {
            listener.onError(ERROR_NO_ACTIVITY, "no activity to show the captcha in");
            return;
        }
        AlertDialog dialog = new AlertDialog.Builder(configuration.context)
                .setMessage("请完成安全验证")
                .setPositiveButton("验证", (di, which) ->
                        listener.onValidate("true", UUID.randomUUID().toString(), ""))
                .setNegativeButton("关闭", (di, which) -> listener.onClose(CloseType.USER_CLOSE))
                .create();
        dialog.setCanceledOnTouchOutside(configuration.touchOutsideDisappear);
        dialog.show();
        d = dialog;
        listener.onReady();
    }

    public void destroy() {
        if (d != null) {
            d.dismiss();
            d = null;
        }
    }

    public enum CloseType {
        USER_CLOSE
    }
}
