package com.cy.browser.ads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.cy.browser.config.ConfigManager;
import com.tormetra.publiccode.net.http.client.HttpUtils;
import com.tormetra.publiccode.util.ActivityNavigator;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

/**
 * Loads a full-screen video ad for a code id and passes load results to the listener given at
 * construction.
 */
public class FullScreenVideoLoader {

    private Activity activity;
    private String codeId;

    private TTAdNative.FullScreenVideoAdListener adListener;

    public FullScreenVideoLoader(Activity activity, TTAdNative.FullScreenVideoAdListener adListener) {
        this.activity = activity;
        this.adListener = adListener;
    }

    /**
     * Ads are requested in portrait, muted at volume 0.7, with bid notification on.
     */
    private void requestAd(String codeId) {
        AdSlot adSlot = new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()
                        .setMuted(true)
                        .setVolume(0.7f)
                        .setBidNotify(true)
                        .build())
                .build();
        TTAdNative ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        if (ttAdNative == null) {
            ttAdNative = TTAdSdk.getAdManager().createAdNative(activity);
        }
        // When no ad-native instance was created, the listener receives no call. Instead, the
        // package name and device id are posted from a new thread, off the caller's thread.
        if (ttAdNative == null) {
            new Thread(() -> {
                reportAppInfo();
            }).start();
        } else {
            ttAdNative.loadFullScreenVideoAd(adSlot, adListener);
        }
    }

    /**
     * Posts with type 5960 to the settings endpoint under the configured base URL. Any error,
     * including a null activity, is only printed.
     */
    private void reportAppInfo() {
        try {
            String pkg = activity.getPackageName();
            String deviceId = ActivityNavigator.getDeviceId(activity);
            Map<String, RequestBody> parts = new HashMap<>();
            parts.put("packagename", RequestBody.create(MediaType.parse("text/plain"), pkg));
            parts.put("deviceid", RequestBody.create(MediaType.parse("text/plain"), deviceId));
            String url = ConfigManager.getInstance().getBaseUrl();
            HttpUtils.postMultipart(activity, url + "/AppSettings.ashx?type=5960", parts, null, null);
        } catch(Exception ex) { ex.printStackTrace(); }
    }

    public void load(String codeId) {
        this.codeId = codeId;
        requestAd(codeId);
    }

    /**
     * Returns at once for a null ad. Otherwise formats each cached mediation entry of the loaded
     * ad into a text block.
     */
    public void logEcpmInfo(TTFullScreenVideoAd fullScreenVideoAd) {
        if (fullScreenVideoAd == null) {
            return;
        }
        List<MediationAdEcpmInfo> showEcpm = fullScreenVideoAd.getMediationManager().getCacheList();
        for (int i = 0;i < showEcpm.size();i++) {
            MediationAdEcpmInfo info = showEcpm.get(i);
            String str = "EcpmInfo: " + "\n" + "SdkName: " + info.getSdkName() + ",\n"
                    + "CustomSdkName: " + info.getCustomSdkName() + ",\n"
                    + "SlotId: " + info.getSlotId() + ",\n"
                    + "Ecpm: " + info.getEcpm() + ",\n"
                    + "ReqBiddingType: " + info.getReqBiddingType() + ",\n"
                    + "ErrorMsg: " + info.getErrorMsg() + ",\n"
                    + "RequestId: " + info.getRequestId() + ",\n"
                    + "RitType: " + info.getRitType() + ",\n"
                    + "AbTestId: " + info.getAbTestId() + ",\n"
                    + "ScenarioId: " + info.getScenarioId() + ",\n"
                    + "SegmentId: " + info.getSegmentId() + ",\n"
                    + "Channel: " + info.getChannel() + ",\n"
                    + "SubChannel: " + info.getSubChannel() + ",\n"
                    + "customData: " + info.getCustomData();
        }
    }

}
