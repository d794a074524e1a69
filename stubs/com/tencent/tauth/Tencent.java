// Stand-in for the closed QQ sign-in SDK (com.tencent.tauth): QQ sign-in. There is no QQ app or
// server behind it: QQ counts as not installed (and a sign-in is answered 'cancelled'), unless a test
// has set an account to sign in with setSignInAccount, which is then signed in at once.
package com.tencent.tauth;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import com.tencent.connect.auth.QQToken;

import org.json.JSONException;
import org.json.JSONObject;

import java.util.UUID;

public class Tencent {
    /** Lifetime in seconds reported for an issued access token. */
    private static final String EXPIRES_IN = "7776000";

    private static String accountOpenId;
    private static JSONObject accountUserInfo;
    private static String issuedAccessToken;

    private final QQToken token = new QQToken();

    public static Tencent createInstance(String appId, Context context) {
        return new Tencent();
    }

    /**
     * Sets the QQ account the next sign-ins succeed with: its openid and the user info (nickname,
     * gender, figureurl_qq_2 ...) a UserInfo request answers. A null openid removes it, and
     * sign-ins are cancelled again.
     */
    public static void setSignInAccount(String openId, JSONObject userInfo) {
        accountOpenId = openId;
        accountUserInfo = userInfo;
        issuedAccessToken = null;
    }

    /**
     * The user info of the set account, if the token was signed in to it with the access token
     * issued by login; else null.
     */
    public static JSONObject getSignedInUserInfo(QQToken token) {
        if (accountOpenId == null || issuedAccessToken == null) {
            return null;
        }
        if (!accountOpenId.equals(token.getOpenId()) || !issuedAccessToken.equals(token.getAccessToken())) {
            return null;
        }
        return accountUserInfo;
    }

    /**
     * Answers on the main thread, after the caller has returned: openid, access_token and
     * expires_in of the set account, or a cancel when none is set.
     */
    public void login(Activity activity, String scope, IUiListener listener) {
        new Handler(Looper.getMainLooper()).post(() -> {
            if (accountOpenId == null) {
                listener.onCancel();
                return;
            }
            issuedAccessToken = UUID.randomUUID().toString();
            JSONObject response = new JSONObject();
            try {
                response.put("openid", accountOpenId);
                response.put("access_token", issuedAccessToken);
                response.put("expires_in", EXPIRES_IN);
            } catch (JSONException e) {
                listener.onError(new UiError(-1, e.getMessage(), null));
                return;
            }
            listener.onComplete(response);
        });
    }

    /** The stand-in QQ app counts as installed while an account to sign in with is set. */
    public boolean isQQInstalled(Context context) {
        return accountOpenId != null;
    }

    /** login answers by itself, so there is no activity result to hand on. */
    public static boolean onActivityResultData(int requestCode, int resultCode, Intent data, IUiListener listener) {
        return false;
    }

    public void setAccessToken(String accessToken, String expiresIn) {
        token.setAccessToken(accessToken, expiresIn);
    }

    public void setOpenId(String openId) {
        token.setOpenId(openId);
    }

    public String getOpenId() {
        return token.getOpenId();
    }

    public QQToken getQQToken() {
        return token;
    }
}
