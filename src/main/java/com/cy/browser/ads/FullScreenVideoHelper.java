/*
 * Loads a mediated full-screen video for one activity and passes every SDK load event straight to
 * the listener it was built with. AdManager creates one helper per load, calls loadAd, and calls
 * logCacheList and logShowEcpm from its own callbacks. requestAd builds a muted vertical slot and
 * starts the load, or sends a device report on a background thread if no loader can be obtained.
 * The two logging methods build multi-line text from the mediation ecpm info.
 */
package com.cy.browser.ads;

import android.app.Activity;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.cy.browser.config.AppPreferences;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.PrivacyPolicyHelper;

import java.util.HashMap;
import java.util.List;
import java.util.Map;

import okhttp3.MediaType;
import okhttp3.RequestBody;

public class FullScreenVideoHelper {

    private Activity activity;
    private TTAdNative.FullScreenVideoAdListener listener;
    private String codeId;

    /**
     * The listener gets load errors and results directly from the SDK; this class adds no handling
     * around them.
     */
    public FullScreenVideoHelper(Activity activity, TTAdNative.FullScreenVideoAdListener listener) {
        this.activity = activity;
        this.listener = listener;
    }

    /**
     * The slot is muted with volume 0.7 and bid notification on. If the SDK returns no loader
     * twice, a device report is sent instead and the listener gets no callback, so the caller
     * keeps the state it set before loading.
     */
    private void requestAd(String adId) {
        AdSlot adSlot = new AdSlot.Builder()

                .setCodeId(adId)
                .setOrientation(TTAdConstant.VERTICAL)
                .setMediationAdSlot(new MediationAdSlot.Builder()

                        .setMuted(true)

                        .setVolume(0.7f)

                        .setBidNotify(true)
                        //代码位配置参数
                        .build())
                .build();

        TTAdNative ttAdManager = TTAdSdk.getAdManager().createAdNative(activity);
        String info = "loadAd:加载查全屏  " + TTAdSdk.isInitSuccess() + "      " + PrivacyPolicyHelper.privacyState + "adID:" + adId;

        if (ttAdManager == null) {
            ttAdManager = TTAdSdk.getAdManager().createAdNative(activity);
        }

        if (ttAdManager == null) {
            // The multipart post runs on a new thread rather than on the caller's thread.
            new Thread(() -> {
                reportDevice();
            }).start();

        } else {
            ttAdManager.loadFullScreenVideoAd(adSlot, listener);
        }
    }

    /**
     * Posts the package name and device id as text/plain multipart fields to the AppSettings
     * endpoint on the configured domain; any exception is printed and dropped.
     */
    private void reportDevice() {
        try {
            String packageName = activity.getPackageName();
            String deviceId = AppUtils.getDeviceUniqueId(activity);

            Map<String, RequestBody> formData = new HashMap<>();
            MediaType textType = MediaType.parse("text/plain");
            formData.put("packagename", RequestBody.create(textType, packageName));
            formData.put("deviceid", RequestBody.create(textType, deviceId));
            String url = AppPreferences.getInstance().getValidDomain() + "/AppSettings.ashx?type=5960";
            HttpClient2.postMultipart(activity, url, formData, null, null);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * The id is stored in codeId, but requestAd works from the argument.
     */
    public void loadAd(String adId) {
        this.codeId = adId;
        requestAd(adId);
    }

    /**
     * Walks the mediation cache list in order, building one multi-line entry per item with
     * network, slot, ecpm, bidding, request and channel fields. A null ad returns at once.
     */
    public void logCacheList(TTFullScreenVideoAd ad) {
        if (ad == null) {
            return;
        }
        List<MediationAdEcpmInfo> cacheList = ad.getMediationManager().getCacheList();
        for (int i = 0; i < cacheList.size(); i++) {
            MediationAdEcpmInfo info = cacheList.get(i);
            String logInfo = "EcpmInfo: " + "\n" +
                    "SdkName: " + info.getSdkName() + "," + "\n" +
                    "CustomSdkName: " + info.getCustomSdkName() + "," + "\n" +
                    "SlotId: " + info.getSlotId() + "," + "\n" +
                    "Ecpm: " + info.getEcpm() + "," + "\n" +
                    "ReqBiddingType: " + info.getReqBiddingType() + "," + "\n" +
                    "ErrorMsg: " + info.getErrorMsg() + "," + "\n" +
                    "RequestId: " + info.getRequestId() + "," + "\n" +
                    "RitType: " + info.getRitType() + "," + "\n" +
                    "AbTestId: " + info.getAbTestId() + "," + "\n" +
                    "ScenarioId: " + info.getScenarioId() + "," + "\n" +
                    "SegmentId: " + info.getSegmentId() + "," + "\n" +
                    "Channel: " + info.getChannel() + "," + "\n" +
                    "SubChannel: " + info.getSubChannel() + "," + "\n" +
                    "customData: " + info.getCustomData();
        }
    }

    /**
     * Builds the same layout for the entry that was actually shown, read from getShowEcpm;
     * AdManager calls it right after showFullScreenVideoAd.
     */
    public void logShowEcpm(TTFullScreenVideoAd ad) {
        if (ad == null) {
            return;
        }
        MediationAdEcpmInfo info = ad.getMediationManager().getShowEcpm();
        String logInfo = "EcpmInfo: " + "\n" +
                "SdkName: " + info.getSdkName() + "," + "\n" +
                "CustomSdkName: " + info.getCustomSdkName() + "," + "\n" +
                "SlotId: " + info.getSlotId() + "," + "\n" +
                "Ecpm: " + info.getEcpm() + "," + "\n" +
                "ReqBiddingType: " + info.getReqBiddingType() + "," + "\n" +
                "ErrorMsg: " + info.getErrorMsg() + "," + "\n" +
                "RequestId: " + info.getRequestId() + "," + "\n" +
                "RitType: " + info.getRitType() + "," + "\n" +
                "AbTestId: " + info.getAbTestId() + "," + "\n" +
                "ScenarioId: " + info.getScenarioId() + "," + "\n" +
                "SegmentId: " + info.getSegmentId() + "," + "\n" +
                "Channel: " + info.getChannel() + "," + "\n" +
                "SubChannel: " + info.getSubChannel() + "," + "\n" +
                "customData: " + info.getCustomData();
    }
}
