// Stand-in for the closed NetEase captcha SDK (com.netease.nis.captcha): receives what happens to a
// captcha.
package com.netease.nis.captcha;

public interface CaptchaListener {
    /** The captcha is on screen. */
    void onReady();

    /** An answer was given; validate is empty when it was wrong. */
    void onValidate(String result, String validate, String msg);

    /** The captcha could not be shown. */
    void onError(int code, String msg);

    void onClose(Captcha.CloseType closeType);
}
