// Stand-in for the closed Tencent GDT ad SDK (com.qq.e): a native express ad view. It is blank, and
// its bound data describes a picture-and-text ad, since the stand-in has no ad to play or draw.
package com.qq.e.ads.nativ;

import android.content.Context;
import android.widget.FrameLayout;

import com.qq.e.comm.pi.AdData;

public class NativeExpressADView extends FrameLayout {
    /** Ad pattern of the bound data: picture and text, not video. */
    private static final int PATTERN_PICTURE_TEXT = 1;

    private NativeExpressMediaListener mediaListener;

    public NativeExpressADView(Context context) {
        super(context);
    }

    /** There is no ad content to lay out. */
    public void render() {
    }

    public AdData getBoundData() {
        return () -> PATTERN_PICTURE_TEXT;
    }

    public void setMediaListener(NativeExpressMediaListener mediaListener) {
        this.mediaListener = mediaListener;
    }

    /** There is no video to fetch, so it counts as cached at once. */
    public void preloadVideo() {
        if (mediaListener != null) {
            mediaListener.onVideoCached(this);
        }
    }
}
