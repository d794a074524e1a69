// Stand-in for the closed Pangle/CSJ ad SDK (com.bytedance.sdk.openadsdk): a loaded reward video ad.
// Showing it plays nothing: on the main thread it reports shown, played to the end, reward verified
// and arrived, then closed, in that order.
package com.bytedance.sdk.openadsdk;

import android.app.Activity;
import android.os.Bundle;
import android.os.Handler;
import android.os.Looper;

import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;

public class TTRewardVideoAd {
    private final MediationBaseManager mediationManager;
    private RewardAdInteractionListener listener;

    TTRewardVideoAd(String codeId) {
        mediationManager = new MediationBaseManager(codeId);
    }

    public MediationBaseManager getMediationManager() {
        return mediationManager;
    }

    public void setRewardAdInteractionListener(RewardAdInteractionListener listener) {
        this.listener = listener;
    }

    public void showRewardVideoAd(Activity activity) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (listener != null) {
                listener.onAdShow();
                listener.onVideoComplete();
                listener.onRewardVerify(true, 1, "", 0, "");
                listener.onRewardArrived(true, 0, new Bundle());
                listener.onAdClose();
            }
        });
    }

    public interface RewardAdInteractionListener {
        void onAdShow();

        void onAdVideoBarClick();

        void onAdClose();

        void onVideoComplete();

        void onVideoError();

        void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg);

        void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo);

        void onSkippedVideo();
    }
}
