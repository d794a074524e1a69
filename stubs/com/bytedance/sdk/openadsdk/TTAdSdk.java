// Stand-in for the closed Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): the SDK entry point.
package com.bytedance.sdk.openadsdk;

public class TTAdSdk {
    private static final TTAdManager adManager = new TTAdManager();

    public static TTAdManager getAdManager() {
        return adManager;
    }

    /** The stand-in needs no set-up, so it is always ready. */
    public static boolean isInitSuccess() {
        return true;
    }
}
