// Stand-in for the closed QQ sign-in SDK (com.tencent.connect): asks for the profile of the signed-in
// QQ user. It answers with the user info of the account set on Tencent, if the token is signed in
// to it; else with an error.
package com.tencent.connect;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import org.json.JSONException;
import org.json.JSONObject;

public class UserInfo {
    private final QQToken token;

    public UserInfo(Context context, QQToken token) {
        this.token = token;
    }

    /** Answers on the main thread, after the caller has returned. */
    public void getUserInfo(IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            JSONObject userInfo = Tencent.getSignedInUserInfo(token);
            if (userInfo == null) {
                listener.onError(new UiError(-1, "not signed in", null));
                return;
            }
            try {
                listener.onComplete(new JSONObject(userInfo.toString()));
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
            }
        });
    }
}
