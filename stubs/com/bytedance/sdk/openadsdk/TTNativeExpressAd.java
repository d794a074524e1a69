// Stand-in for the closed Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): a native express ad for a
// feed. Its view is blank, since the stand-in has no ad to draw.
package com.bytedance.sdk.openadsdk;

import android.content.Context;
import android.view.View;

public class TTNativeExpressAd {
    private final View expressAdView;

    public TTNativeExpressAd(Context context) {
        expressAdView = new View(context);
    }

    public View getExpressAdView() {
        return expressAdView;
    }
}
