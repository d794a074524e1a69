// Stand-in for the closed Umeng analytics SDK (com.umeng.commonsdk): set-up calls. There is no
// analytics service behind the stand-in, so nothing is started or sent.
package com.umeng.commonsdk;

import android.content.Context;

public class UMConfigure {

    public static void preInit(Context context, String appKey, String channel) {
    }

    public static void init(Context context, String appKey, String channel, int deviceType, String pushSecret) {
    }
}
