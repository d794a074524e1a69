/*
 * A RelativeLayout that inflates a row with URL, title and content text views plus an ad
 * container, and shows one native express ad in that container. setGDTAdData takes the ad view: an
 * ad outside the video branch is rendered and added at once, while the video branch registers
 * mediaListener and preloads, so that ad is added only when onVideoCached fires. videoAdReady is
 * the state shared by those paths, and onVideoError, like any other caller, can empty the
 * container through hideAd.
 */
package com.tormetra.publiccode.noveltranscode;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.FrameLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.qq.e.ads.nativ.NativeExpressADView;
import com.qq.e.ads.nativ.NativeExpressMediaListener;
import com.qq.e.comm.pi.AdData;
import com.qq.e.comm.util.AdError;

public class FictionContentReView extends RelativeLayout {
    private TextView tvUrl, tvTitle, tvContent;
    private Context context;
    private String TAG = FictionContentReView.class.getSimpleName();
    private NativeExpressADView adView;
    private FrameLayout adContainer;
    /**
     * True only while a video ad waits for its cache callback; setGDTAdData sets it back to false
     * for other ads.
     */
    private boolean videoAdReady = false;
    private ItemClickListener clickListener;

    public FictionContentReView(Context context) {
        super(context);
        initViews(context);
        this.context = context;
    }

    public FictionContentReView(Context context, AttributeSet attrs) {
        super(context, attrs);
        initViews(context);
        this.context = context;
    }

    public FictionContentReView(Context context, AttributeSet attrs, int defStyleAttr) {
        super(context, attrs, defStyleAttr);
        initViews(context);
        this.context = context;
    }

    /**
     * Inflating with this as the root attaches the layout directly to the view, so the child views
     * found below belong to it.
     */
    private void initViews(Context context) {
        LayoutInflater inflater = LayoutInflater.from(context);
        View view = inflater.inflate(R.layout.item_fiction_content, this);
        tvUrl = view.findViewById(R.id.tv_fiction_item_url);
        tvTitle = view.findViewById(R.id.tv_fiction_item_title);
        tvContent = view.findViewById(R.id.tv_fiction_item_content);

        adContainer = view.findViewById(R.id.fiction_ad_container);

    }

    public String getFicitonTile() {
        return tvTitle.getText().toString();
    }

    public String getFicitonUrl() {
        return tvUrl.getText().toString();
    }
    /**
     * Only onVideoCached and onVideoError act; the other callbacks are empty.
     */
    private NativeExpressMediaListener mediaListener = new NativeExpressMediaListener() {
        @Override
        public void onVideoInit(NativeExpressADView nativeExpressADView) {
        }


        @Override
        public void onVideoLoading(NativeExpressADView nativeExpressADView) {
        }

        // Adds the stored adView, not the callback argument, and only if setGDTAdData left the
        // video flag set.
        @Override
        public void onVideoCached(NativeExpressADView nativeExpressADView) {
            if (videoAdReady) {
                adContainer.addView(adView);
                adContainer.setVisibility(VISIBLE);
                adView.render();
            }
        }

        @Override
        public void onVideoReady(NativeExpressADView nativeExpressADView, long l) {
        }

        @Override
        public void onVideoStart(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPause(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoComplete(NativeExpressADView nativeExpressADView) {
        }
        @Override
        public void onVideoError(NativeExpressADView nativeExpressADView, AdError adError) {//当视频加载失败的时候的回调
            hideAd();
        }

        @Override
        public void onVideoPageOpen(NativeExpressADView nativeExpressADView) {
        }

        @Override
        public void onVideoPageClose(NativeExpressADView nativeExpressADView) {
        }
    };

    /**
     * 设置广点通广告的数据
     *
     * @param mExpressADViewList
     */
    public void setGDTAdData(NativeExpressADView mExpressADViewList) {
        // The view is rendered and the flag is set before the type check decides which path adds
        // the view to the container.
        adView = mExpressADViewList;
        adView.render();
        videoAdReady = true;
        /*
          视频广告必须设置广告的视频监听，有关效果的回调，都在这几个回调方法里
         */
        if (mExpressADViewList.getBoundData().getAdPatternType() == 2) {//视频广告
            // Registered before preloading, so the cache callback that follows preloadVideo can
            // reach onVideoCached.
            mExpressADViewList.setMediaListener(mediaListener);
            if (videoAdReady) {
                mExpressADViewList.preloadVideo();
            }
        } else {
            videoAdReady = false;
        }
        // The flag is false here only for ads outside the video branch, and those are shown at
        // once.
        if (!videoAdReady) {//图文广告
            mExpressADViewList.render();
            adContainer.addView(mExpressADViewList);
            adContainer.setVisibility(VISIBLE);
        }
    }

    public void setMyOnClick(ItemClickListener clickListener) {
        this.clickListener = clickListener;
    }

    public interface ItemClickListener {
    }

    /**
     * All three sizes derive from one base: for sp 20 the URL gets 11, the title 20 and the
     * content 16.
     */
    public void setTvViewSize(float sp) {
        tvUrl.setTextSize(sp - 9);
        tvTitle.setTextSize(sp);
        tvContent.setTextSize(sp - 4);
    }

    /**
     * Removing every child and using GONE also frees the space the container took in the layout.
     */
    public void hideAd() {
        adContainer.removeAllViews();
        adContainer.setVisibility(GONE);
    }

    /**
     * Returns null for a null player, otherwise text of the form {state:S,duration:D,position:P}
     * built from the player's getters.
     */
    private String formatPlayerState(AdData.VideoPlayer videoPlayer) {
        return videoPlayer == null ? null : "{" +
                "state:" + videoPlayer.getVideoState() +
                ",duration:" + videoPlayer.getDuration() +
                ",position:" + videoPlayer.getCurrentPosition() + "}";
    }

}
