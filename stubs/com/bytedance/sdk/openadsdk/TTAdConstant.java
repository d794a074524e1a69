// Stand-in for the closed Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): request constants.
package com.bytedance.sdk.openadsdk;

public class TTAdConstant {
    public static final int VERTICAL = 1;

    /** Scene an ad is shown in, passed along with a full-screen show. */
    public enum RitScenes {
        GAME_GIFT_BONUS
    }
}
