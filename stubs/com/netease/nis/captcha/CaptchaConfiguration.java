// Stand-in for the closed NetEase captcha SDK (com.netease.nis.captcha): the settings of a captcha.
package com.netease.nis.captcha;

import android.content.Context;

public class CaptchaConfiguration {
    final Context context;
    final CaptchaListener listener;
    final boolean touchOutsideDisappear;

    private CaptchaConfiguration(Builder builder, Context context) {
        this.context = context;
        this.listener = builder.listener;
        this.touchOutsideDisappear = builder.touchOutsideDisappear;
    }

    public static class Builder {
        private CaptchaListener listener;
        private boolean touchOutsideDisappear = true;

        /** The captcha service would know the app's captcha by this id; the stand-in asks no service. */
        public Builder captchaId(String captchaId) {
            return this;
        }

        public Builder listener(CaptchaListener listener) {
            this.listener = listener;
            return this;
        }

        /** The stand-in has no service traffic to log. */
        public Builder debug(boolean debug) {
            return this;
        }

        /** Whether a touch outside the captcha closes it. */
        public Builder touchOutsideDisappear(boolean touchOutsideDisappear) {
            this.touchOutsideDisappear = touchOutsideDisappear;
            return this;
        }

        /** The stand-in's captcha never fails to load, so no fallback is needed. */
        public Builder useDefaultFallback(boolean useDefaultFallback) {
            return this;
        }

        /** The context must be an Activity for the captcha to be shown. */
        public CaptchaConfiguration build(Context context) {
            return new CaptchaConfiguration(this, context);
        }
    }
}
