/*
 * Holds one lazily created IWXAPI, registered with the app id read from resources, and uses it to
 * launch mini programs. getInstance stores the passed Context in a static field before touching
 * the holder class. That order is needed because the constructor reads the field when the holder
 * initializes on the first call. Later calls only replace the context that toasts use.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.widget.Toast;

import com.tormetra.publiccode.R;
import com.tencent.mm.opensdk.modelbiz.WXLaunchMiniProgram;
import com.tencent.mm.opensdk.openapi.IWXAPI;
import com.tencent.mm.opensdk.openapi.WXAPIFactory;

public class WeChatHelper {
    public IWXAPI api;
    private static Context context;

    private static class InstanceHolder {
        private final static WeChatHelper instance = new WeChatHelper();
    }

    public static WeChatHelper getInstance(Context context) {
        WeChatHelper.context = context;
        return WeChatHelper.InstanceHolder.instance;
    }

    private WeChatHelper() {

        final String WX_APP_ID=context.getString(R.string.weixin_appid);//获取app_id
        api= WXAPIFactory.createWXAPI(context,WX_APP_ID);//创建微信api对象
        api.registerApp(WX_APP_ID);//将该app注册到微信
    }

    //打开微信小程序
    public void launchMiniProgram(String username, String path) {
        // Without the app installed, it shows a short toast and sends no request.
        if (!api.isWXAppInstalled()) {
            Toast.makeText(context, "您的设备未安装微信", Toast.LENGTH_SHORT).show();
            return;
        }

        WXLaunchMiniProgram.Req req = new WXLaunchMiniProgram.Req();
        req.userName = username;
        req.path = path;
        req.miniprogramType = WXLaunchMiniProgram.Req.MINIPTOGRAM_TYPE_RELEASE; //正式版:0,测试版:1,体验版:2
        api.sendReq(req);
    }
}
