/*
 * Picks and shows one of three ad formats each time showAd is called: a full-screen video, a
 * rewarded video or a splash overlay. It is driven by the string array from
 * AppConfigStore.getSplashIntervals, which is kept in the shared config field. A reward-video load
 * error, or a cached callback without an activity or ad, falls back to the full-screen video, and
 * a full-screen load error falls back to the splash overlay. A separate path,
 * loadFullScreenVideoWithWebView, loads a full-screen video for a WebView page and answers the
 * page through handler messages that run JavaScript. Click callbacks in every format record a
 * click and send a report request when user-action recording is enabled.
 */
package com.cy.browser.ads;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.os.Build;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.View;
import android.webkit.WebView;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;

import com.bytedance.sdk.openadsdk.AdSlot;
import com.bytedance.sdk.openadsdk.CSJAdError;
import com.bytedance.sdk.openadsdk.CSJSplashAd;
import com.bytedance.sdk.openadsdk.TTAdConstant;
import com.bytedance.sdk.openadsdk.TTAdNative;
import com.bytedance.sdk.openadsdk.TTAdSdk;
import com.bytedance.sdk.openadsdk.TTFullScreenVideoAd;
import com.bytedance.sdk.openadsdk.TTRewardVideoAd;
import com.bytedance.sdk.openadsdk.mediation.ad.MediationAdSlot;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationAdEcpmInfo;
import com.bytedance.sdk.openadsdk.mediation.manager.MediationBaseManager;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.AnalyticsHelper;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.CaptchaManager;
import com.tormetra.publiccode.util.SearchUrlHandler;

import org.adblockplus.libadblockplus.R;

/**
 * 广告管理类
 * 包含开屏广告、插全屏广告、激励视频广告管理
 */
public class AdManager {
    // 日志标签
    String logTag = "adutilstest";

    /**
     * Array from AppConfigStore.getSplashIntervals, replaced on each showAd call and loaded by
     * loadFullScreenVideo if still null. This class reads indices 4, 8, 10 and 11. Each read
     * checks the length first, apart from config[4] in showAd's final branches, which are only
     * reached when the array has at least twelve entries.
     */
    private String[] config;

    // 开屏广告是否加载失败
    boolean splashFailed;

    // 单例实例
    private static AdManager instance;

    // 私有构造函数防止外部实例化
    private AdManager() {
    }

    /**
     * Loads a splash ad into a full-screen RelativeLayout overlay that is attached to the
     * activity's content view only once the ad renders, and removed when the splash closes. The
     * context must be an Activity, because it is cast to reach the window. The last argument,
     * 3500, is the SDK load timeout in milliseconds. If the load or render fails, the overlay is
     * never attached.
     */
    private void loadSplashAd(Context context, int i) {
        int marginTop = 0;

        // On API 23 and newer the overlay starts below the status bar; on older versions the top
        // margin stays 0.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            marginTop = AppUtils.getStatusBarHeight(context);
        }

        FrameLayout contentView = ((Activity) context).getWindow().getDecorView().findViewById(android.R.id.content);
        RelativeLayout rl = new RelativeLayout(context);


            // Consuming every touch keeps taps from reaching the views beneath the overlay while
            // the splash is up.
            rl.setOnTouchListener((v, event) -> {
                return true;
            });

        FrameLayout.LayoutParams layoutParams = new FrameLayout.LayoutParams(FrameLayout.LayoutParams.MATCH_PARENT, FrameLayout.LayoutParams.MATCH_PARENT);
        layoutParams.topMargin = marginTop;
        layoutParams.bottomMargin = 0;

        try {

            String codeId = "";
            // config is null here unless showAd or loadFullScreenVideo ran first; then the bundled
            // resource id is used, as it is for arrays shorter than eleven entries.
            if (config != null && config.length >= 11) {
                codeId = config[10];
            } else {
                codeId = context.getString(R.string.gromore_splash_id);
            }

            String content = "ad：GroMore瀑布流开屏_" + codeId;

            CSJSplashAd.SplashAdListener splashAdListener = new CSJSplashAd.SplashAdListener() {
                @Override
                public void onSplashAdShow(CSJSplashAd csjSplashAd) {
                    String info = logTag;
                }

                @Override
                public void onSplashAdClose(CSJSplashAd csjSplashAd, int i) {
                    // Closing the splash removes the overlay to uncover the content; an exception
                    // from the removal is printed and otherwise ignored.
                    try {
                        contentView.removeView(rl);
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                }

                @Override
                public void onSplashAdClick(CSJSplashAd csjSplashAd) {
                    if (AppConfigStore.isRecordUserActionEnabled(context)) {
                        // 记录点击事件并上报
                        CaptchaManager.recordClickEvent(context, 5);
                        // The generic click report URL gets the platform and a format label with
                        // the caller's i appended, e.g. i = 1 ends the URL in adtype=开屏1.
                        String url = SearchUrlHandler.buildReportUrl(context, "click") + "&adplatform=gromore&adtype=开屏" + i;
                        HttpClient2.getString(context, url);
                    }
                }
            };


            AdSlot adSlot = new AdSlot.Builder()
                    .setCodeId(codeId)
                    .setImageAcceptedSize(AppUtils.getScreenWidth(context), AppUtils.getScreenHeight(context))
                    .build();
            // 创建广告加载类
            TTAdNative mTTAdNative = TTAdSdk.getAdManager().createAdNative(context);
            // Cleared before each load; only onSplashLoadFail sets it back to true, and a render
            // failure leaves it false.
            splashFailed=false;
            // 加载开屏广告
            mTTAdNative.loadSplashAd(adSlot, new TTAdNative.CSJSplashAdListener() {
                @Override
                public void onSplashRenderSuccess(CSJSplashAd csjSplashAd) {
                    //处理开屏广告渲染成功后的业务逻辑
                    csjSplashAd.setSplashAdListener(splashAdListener);
                    // The splash view is detached from any earlier parent, the overlay attached,
                    // and its old children cleared before the new view goes in, so adding a view
                    // that still has a parent cannot throw and repeated renders do not stack.
                    View splashView = csjSplashAd.getSplashView();
                    AppUtils.removeFromParent(splashView);
                    contentView.addView(rl, layoutParams);
                    rl.removeAllViews();
                    //将SplashView 添加到容器中
                    rl.addView(splashView);

                }

                //渲染失败
                @Override
                public void onSplashRenderFail(CSJSplashAd csjSplashAd, CSJAdError csjAdError) {

                }

                @Override
                public void onSplashLoadSuccess(CSJSplashAd csjSplashAd) {

                }

                //加载失败
                @Override
                public void onSplashLoadFail(CSJAdError adError) {
                    String info = "loadGroMoreSplash：adError_" + adError.getMsg() + "  code:" + adError.getCode();
                    splashFailed=true;
                }
            }, 3500);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * 获取单例实例
     *
     * @return AdManager实例
     */
    public static AdManager getInstance() {
        // The second null check inside the lock stops two threads that both passed the first check
        // from each creating an instance.
        if (instance == null) {
            synchronized (AdManager.class) {
                if (instance == null) {
                    instance = new AdManager();
                }
            }
        }
        return instance;
    }

    private FullScreenVideoHelper fullScreenHelper;



    /**
     * Set to true when the full-screen ad reports a load or cache, and reset after it is shown or
     * fails; showFullScreenVideo refuses to show while it is false.
     */
    private boolean cached;
    /**
     * Set on every loadFullScreenVideo call and never cleared in this class, so every cached ad is
     * shown as soon as it arrives.
     */
    private boolean pendingShow;
    /**
     * Creates a new helper whose listener tracks caching state, shows the ad once it is cached,
     * and falls back to the splash overlay on error, then picks the code id and starts the load.
     * The context must be an Activity. Since fullScreenHelper is replaced on every call, callbacks
     * from an earlier load reach the newest helper through the field.
     */
    final void loadFullScreenVideo(Context context, int i) {

        cached = false;
        pendingShow = true;
        fullScreenHelper = new FullScreenVideoHelper((Activity) context,
                new TTAdNative.FullScreenVideoAdListener() {
                    @Override
                    public void onError(int code, String msg) {
                        cached = false;
                        String info = logTag + " " + "loadGroMore插全屏加载失败" + code + ", " + msg;
                        // A failed full-screen load falls back to the splash ad with the same i.
                        loadSplashAd(context,i);
                    }

                    @Override
                    public void onFullScreenVideoCached() {

                    }

                    @Override
                    public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                        // The load callback only marks the ad as cached and logs the mediation
                        // cache; showing waits for the cached callback below, which carries the
                        // ad.
                        cached = true;
                        fullScreenHelper.logCacheList(ad);
                    }

                    @Override
                    public void onFullScreenVideoCached(TTFullScreenVideoAd ad) {
                        cached = true;
                        if (pendingShow) {
                            showFullScreenVideo(context, ad,i);
                        }
                    }
                });

        // When this runs without a prior showAd, config is fetched here so the length check below
        // never sees null.
        if(config==null){
            config= AppConfigStore.getSplashIntervals(context);
        }

        String codeId = "";

        // config[8] is the full-screen code id when the array has at least nine entries; shorter
        // arrays use the bundled resource id.
        if (config.length >= 9){
            codeId=config[8];
        }else {
            codeId=context.getString(R.string.gromore_fullscreenvideo_id);
        }


        String info = "loadGroMore:codeId_" + codeId;

        fullScreenHelper.loadAd(codeId);
    }

    /**
     * Shows the ad only when caching has been reported and the mediation manager says it is ready;
     * otherwise nothing happens and no fallback is tried. cached is reset after showing, so the
     * same ad is not shown twice through this path.
     */
    private void showFullScreenVideo(Context context, TTFullScreenVideoAd ad,int i) {

        if (cached) {
            if (ad != null && ad.getMediationManager().isReady()) {
                ad.setFullScreenVideoAdInteractionListener(
                        new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {

                            @Override
                            public void onAdShow() {
                                String info = logTag + " 插全屏展示：" + ad.getMediationManager().getShowEcpm().getEcpm();
                            }

                            @Override
                            public void onAdVideoBarClick() {
                                String info = logTag;
                                // Same click reporting as the splash, with the full-screen label
                                // and i appended to the URL.
                                if (AppConfigStore.isRecordUserActionEnabled(context)) {
                                    // 记录点击事件并上报
                                    CaptchaManager.recordClickEvent(context, 5);
                                    String url = SearchUrlHandler.buildReportUrl(context, "click") + "&adplatform=gromore&adtype=插全屏" + i;
                                    HttpClient2.getString(context, url);
                                }

                            }

                            @Override
                            public void onAdClose() {
                                String info = logTag;
                            }

                            @Override
                            public void onVideoComplete() {
                            }

                            @Override
                            public void onSkippedVideo() {
                                String info = logTag;
                            }
                        });
                ad.showFullScreenVideoAd((Activity) context);
                fullScreenHelper.logShowEcpm(ad);
                cached = false;
            }
        }
    }

    /**
     * Slot for the rewarded video: vertical and with sound on, whereas the slot built in
     * FullScreenVideoHelper is muted.
     */
    private AdSlot buildAdSlot(String codeId) {
        return new AdSlot.Builder()
                .setCodeId(codeId)
                .setOrientation(TTAdConstant.VERTICAL)

                .setMediationAdSlot(new MediationAdSlot.Builder()

                        .setMuted(false)

                        .build())
                .build();
    }

    /**
     * Loads a rewarded video and shows it as soon as it is cached; the callback gets (rewarded,
     * true) when the ad closes. On a load error, or a cached callback without an activity or ad,
     * it starts the full-screen video instead and reports (true, false) at once. The code id
     * always comes from the string resource, never from config.
     */
    private void loadRewardVideo(Activity activity, int i, ResultCallback callback) {
        String codeId = activity.getString(R.string.gromore_reward_id);
        String info = "激励视频加载：" + codeId;
        TTAdNative ttAdManager = TTAdSdk.getAdManager().createAdNative(activity);
        ttAdManager.loadRewardVideoAd(buildAdSlot(codeId), new TTAdNative.RewardVideoAdListener() {
            @Override
            public void onError(int code, String msg) {
                String info = logTag + " " + "激励视频加载失败：" + msg + "_" + code;
                // The fallback starts first, then the caller is told the flow is over without a
                // redirect.
                loadFullScreenVideo(activity, i);
                notifyCallback(callback, true, false);
            }

            @Override
            public void onRewardVideoAdLoad(TTRewardVideoAd ad) {

            }

            @Override
            public void onRewardVideoCached() {

            }

            @Override
            public void onRewardVideoCached(TTRewardVideoAd ad) {
                if (activity != null && ad != null) {
                    ad.setRewardAdInteractionListener(new TTRewardVideoAd.RewardAdInteractionListener() {
                        // Per-listener flag that only onRewardArrived sets; closing the ad before
                        // a reward arrives reports false.
                        boolean rewarded = false;

                        @Override
                        public void onAdShow() {
                            MediationBaseManager mediationManager = ad.getMediationManager();
                            // Both the manager and its shown-ad info are checked before reading
                            // the ecpm, sdk name and slot id.
                            if (mediationManager != null && mediationManager.getShowEcpm() != null) {
                                MediationAdEcpmInfo showEcpm = mediationManager.getShowEcpm();
                                String info = "激励视频show--ecpm：" + showEcpm.getEcpm() + "--sdkName：" + showEcpm.getSdkName() + "--slotId：" + showEcpm.getSlotId();
                            }
                        }

                        @Override
                        public void onAdVideoBarClick() {
                            String info = logTag;
                            // Same click reporting as the other formats, with the reward-video
                            // label and i appended.
                            if (AppConfigStore.isRecordUserActionEnabled(activity)) {
                                // 记录点击事件并上报
                                CaptchaManager.recordClickEvent(activity, 5);
                                String url = SearchUrlHandler.buildReportUrl(activity, "click") + "&adplatform=gromore&adtype=激励视频" + i;
                                HttpClient2.getString(activity, url);
                            }

                        }

                        @Override
                        public void onAdClose() {
                            // The callback runs before the analytics event, and this is the only
                            // path that passes redirect = true.
                            notifyCallback(callback, rewarded, true);
                            String info = logTag;

                            // 上报激励视频结果
                            AnalyticsHelper.trackEventWithLabel(activity, "video_click", rewarded ? "rewardYes" : "rewardNo");
                        }

                        @Override
                        public void onVideoComplete() {
                        }

                        @Override
                        public void onVideoError() {
                        }

                        @Override
                        public void onRewardVerify(boolean rewardVerify, int rewardAmount, String rewardName, int code, String msg) {
                        }

                        @Override
                        public void onRewardArrived(boolean isRewardValid, int rewardType, Bundle extraInfo) {
                            rewarded = true;
                        }

                        @Override
                        public void onSkippedVideo() {
                        }
                    });

                    //展示激励视频广告
                    ad.showRewardVideoAd(activity);
                    return;
                } else {
                    // Without an activity or ad, the full-screen fallback runs and the caller gets
                    // (true, false), as on a load error.
                    loadFullScreenVideo(activity, i);
                    notifyCallback(callback, true, false);
                }
            }
        });
    }

    /**
     * Ad loaded by loadFullScreenVideoWithWebView, held until message 2 shows it or
     * clearFullScreenVideo drops it.
     */
    TTFullScreenVideoAd ttFullScreenVideoAd;

    /**
     * Loads a full-screen video for a WebView page and reports back through handler messages: 3 on
     * load error and 4 on close make the page run resetCookie with 0 or 1, and 2 on cache shows
     * the stored ad. The context is cast to Activity when message 2 is handled.
     */
    public void loadFullScreenVideoWithWebView(Context context, WebView webView) {

        // Uses a different resource id from the mediated full-screen slot, with a 500×500 express
        // size and deep-link support.
        TTAdSdk.getAdManager().createAdNative(context).loadFullScreenVideoAd(new AdSlot.Builder()
                .setCodeId(context.getString(R.string.csj_fullscreenvideo_id)) //广告位id
                .setExpressViewAcceptedSize(500, 500)
                .setSupportDeepLink(true)
                .setOrientation(TTAdConstant.VERTICAL)
                .build(), new TTAdNative.FullScreenVideoAdListener() {

            @Override
            public void onError(int code, String msg) {
                String info = logTag + " loadFullscreenVideoAd_onError_" + code + "_" + msg;
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 3;
                obtainMessage.obj = webView;
                handler.sendMessage(obtainMessage);

            }

            @Override
            public void onFullScreenVideoAdLoad(TTFullScreenVideoAd ad) {
                // Kept in the field so the handler can show it once caching is reported; the close
                // listener is attached before that.
                ttFullScreenVideoAd = ad;

                if (ttFullScreenVideoAd != null) {
                    ttFullScreenVideoAd.setFullScreenVideoAdInteractionListener(new TTFullScreenVideoAd.FullScreenVideoAdInteractionListener() {
                        @Override
                        public void onAdShow() {

                        }

                        @Override
                        public void onAdVideoBarClick() {

                        }

                        @Override
                        public void onAdClose() {
                            String info = logTag;
                            Message obtainMessage = handler.obtainMessage();
                            obtainMessage.what = 4;
                            obtainMessage.obj = webView;
                            handler.sendMessage(obtainMessage);
                        }

                        @Override
                        public void onVideoComplete() {

                        }

                        @Override
                        public void onSkippedVideo() {

                        }
                    });
                }
            }

            // Only the no-argument cached callback triggers showing; it sends the context, since
            // the handler reads the ad from the field.
            @Override
            public void onFullScreenVideoCached() {
                Message obtainMessage = handler.obtainMessage();
                obtainMessage.what = 2;
                obtainMessage.obj = context;
                handler.sendMessage(obtainMessage);
            }

            @Override
            public void onFullScreenVideoCached(TTFullScreenVideoAd ttFullScreenVideoAd) {

            }
        });
    }

    /**
     * Built with the no-argument Handler constructor, so messages run on the looper of the thread
     * that created this instance. Only messages 2, 3 and 4 are handled; any other message is
     * ignored.
     */
    Handler handler = new Handler() {
        @SuppressLint("HandlerLeak")
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            switch (msg.what) {
                case 2:
                    // Clearing the field after showing stops a later message 2 from showing the
                    // same ad again.
                    if (ttFullScreenVideoAd != null) {
                        ttFullScreenVideoAd.showFullScreenVideoAd((Activity) (msg.obj), TTAdConstant.RitScenes.GAME_GIFT_BONUS, null);
                        ttFullScreenVideoAd = null;
                    }
                    break;
                case 3: {
                    // Cast and call errors are printed and dropped, so a bad obj only skips the
                    // page notification.
                    try {
                        //调用JS函数
                        WebView wv = (WebView) (msg.obj);
                        wv.loadUrl("javascript:resetCookie(0);");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
                case 4: {
                    try {
                        //调用JS函数
                        WebView wv = (WebView) (msg.obj);
                        wv.loadUrl("javascript:resetCookie(1);");
                    } catch (Exception e) {
                        e.printStackTrace();
                    }
                    break;
                }
            }
        }
    };

    /**
     * Skips the call when callback is null; both flags reach the caller unchanged.
     */
    public void notifyCallback(ResultCallback callback, boolean rewarded, boolean redirect) {
        if (callback != null) {
            callback.onResult(rewarded, redirect);
        }
    }

    /**
     * Dropping the stored ad means a pending message 2 finds null and shows nothing.
     */
    public void clearFullScreenVideo() {
        try {
            if (ttFullScreenVideoAd != null) {
                ttFullScreenVideoAd = null;
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * rewarded is true on every path except a rewarded video closed before its reward arrived;
     * redirect is true only when a rewarded video closes.
     */
    public interface ResultCallback {
        void onResult(boolean rewarded, boolean redirect);
    }

    /**
     * Entry point. When AppConfigStore.isWyBlack is true it returns (true, false) at once, without
     * counting or loading. Otherwise it increments the splash count, refreshes config and picks a
     * format. The context must be an Activity.
     */
    public void showAd(Context context, int i, ResultCallback callback) {
        if(AppConfigStore.isWyBlack(context)){
            notifyCallback(callback, true, false);
            return;
        }
        AppConfigStore.incrementSplashCount(context);
        // Refreshed on every call, so loadSplashAd and loadFullScreenVideo read the latest array.
        config = AppConfigStore.getSplashIntervals(context);
        // 配置为 "5" 时，安装后两小时内不展示广告
        if (i <= 1 && config.length >= 5 && config[4].equals("5") && AppConfigStore.getInstallTime(context) + 7200000L > System.currentTimeMillis()) {
            // E.g. installed at T with now at T + 3,600,000 ms: T + 7,200,000 is still later than
            // now, so no ad is shown and the callback gets (true, false).
            notifyCallback(callback, true, false);
            return;
        }
        int adType = 0;
        if(config.length>=12){
            // The twelfth entry picks the ad type: 0 is full-screen, 2 is reward video, anything
            // else falls through to the i and config[4] test. A non-numeric value leaves the
            // type at 0.
            try {
                adType = Integer.parseInt(config[11]);
            } catch (NumberFormatException e) {
                e.printStackTrace();
            }
        }
        // The full-screen path reports (true, false) right after starting the load, without
        // waiting for the ad or its close.
        if (adType == 0) {
            loadFullScreenVideo(context, i);
            notifyCallback(callback, true, false);

        } else if (adType == 2) {
            loadRewardVideo((Activity) context, i, callback);
        } else if (i <= 1&&!config[4].equals("3")) {
            // Reached only when config[11] parsed to something other than 0 or 2, which means the
            // array has at least twelve entries and config[4] exists; i ≤ 1 with config[4] not "3"
            // gets the full-screen video.
            loadFullScreenVideo(context, i);
            notifyCallback(callback, true, false);
        } else {
            // Any remaining case, e.g. adType 1 with i = 2, or i = 0 with config[4] equal to "3",
            // loads the reward video.
            loadRewardVideo((Activity) context, i, callback);
        }
    }

    /**
     * Same flow with no callback; notifyCallback skips the null.
     */
    public void showAd(Context context, int i) {
        showAd(context, i, null);
    }

}
