/*
 * Lets the user sign in with WeChat or QQ, sends the returned profile to the app's server, and
 * shows the signed-in or signed-out state. A click on a login row is allowed only with the
 * agreement box ticked, and it starts the SDK flow. The WeChat data arrives through the callback
 * set in fetchWeChatAuthCode and the QQ result through qqLoginListener; both end in submitLogin.
 * handleLoginResponse then either finishes the login or opens a dialog, and cancelLogout, driven
 * by the event listener, can finish it later. Finishing means sendLoginSuccess posting to
 * loginHandler, which saves the profile, updates the views and starts a sync.
 */
package com.cy.browser;

import android.annotation.SuppressLint;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.TextUtils;
import android.view.View;
import android.widget.CheckBox;
import android.widget.ImageView;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;

import com.bumptech.glide.Glide;
import com.cy.browser.callback.WeChatCodeCallback;
import com.cy.browser.config.AppPreferences;
import com.cy.browser.utils.SyncManager;
import com.cy.browser.utils.WeChatAuthHelper;
import com.cy.browser.utils.ConfigPreferences;
import com.cy.browser.view.dialog.CancellationDialog;
import com.tormetra.publiccode.interfaces.OnEventListener;
import com.tormetra.publiccode.net.http.HttpClient2;
import com.tormetra.publiccode.util.EventDispatcher;
import com.tormetra.publiccode.util.AppConfigStore;
import com.tormetra.publiccode.view.AgreementDialog;
import com.tencent.connect.UserInfo;
import com.tencent.mm.opensdk.modelmsg.SendAuth;
import com.tencent.tauth.IUiListener;
import com.tencent.tauth.Tencent;
import com.tencent.tauth.UiError;

import java.util.HashMap;
import java.util.Map;
import java.util.Random;

import okhttp3.MediaType;
import okhttp3.RequestBody;

import org.adblockplus.libadblockplus.R;
import org.json.JSONException;
import org.json.JSONObject;

public class UserCentreActivity extends RootActivity implements View.OnClickListener {

    /**
     * updateLoginState switches between the two login rows and the signed-in row; loadingLayout is
     * shown when a login flow starts and hidden when a reply or a cancel arrives.
     */
    private RelativeLayout wechatLoginLayout, qqLoginLayout, loggedInLayout, loadingLayout, privacyTipsLayout;

    private TextView usernameText;
    private ImageView avatarImage; // 头像

    /**
     * Stays -1 until onCreate reads the "from" extra, which defaults to 0; it is only passed on to
     * the post-login sync.
     */
    private int fromSource = -1;

    @Override
    public int getLayoutId() {
        return R.layout.activity_user_centre;
    }

    /**
     * Gates both login rows through isAgreementChecked.
     */
    private CheckBox privacyCheckBox;

    private TextView registeredAgreementText; // 注册协议
    private TextView userAgreementText; // 用户协议

    @SuppressLint("HandlerLeak")
    private Handler loginHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            super.handleMessage(msg);
            try {
                // Other message codes are ignored. The name and icon are saved before
                // updateLoginState(2) because that call reads the name back from
                // ConfigPreferences.
                if (msg.what == 100) {
                    Bundle bundle = msg.getData();
                    String username = (String) bundle.get("name");
                    String iconUrl = (String) bundle.get("iconurl");
                    ConfigPreferences.setUsername(UserCentreActivity.this, username);
                    ConfigPreferences.setUserIcon(UserCentreActivity.this, iconUrl);
                    updateLoginState(2);
                    Intent notifyIntent = new Intent();
                    // Any receiver registered for the "collection_ebrowser" action is told that a
                    // login happened.
                    notifyIntent.setAction("collection_ebrowser");
                    sendBroadcast(notifyIntent);

                    loadingLayout.setVisibility(View.GONE);

                    // An empty icon URL leaves the avatar as it was.
                    if (!TextUtils.isEmpty(iconUrl)) {
                        Glide.with(UserCentreActivity.this).load(iconUrl).into(avatarImage);
                    }
                    Toast.makeText(UserCentreActivity.this, "登录成功", Toast.LENGTH_SHORT).show();
                    // Starts the sync with fromSource; an exception anywhere above is printed, and
                    // the steps after it are skipped.
                    SyncManager.getInstance().syncAfterLogin(1, null, UserCentreActivity.this, fromSource);
                }
            } catch (Exception e) {
                e.printStackTrace();
            }
        }
    };

    /**
     * Called once from onCreate. The string passed to onResult goes to submitLogin as WeChat data,
     * which parses it as JSON for openid, sex, headimgurl and nickname.
     */
    private void fetchWeChatAuthCode() {
        // 微信登录步骤回调
        WeChatAuthHelper.getInstance().setCallback(new WeChatCodeCallback() {
            @Override
            public void onResult(String responseOrCode) {
                //请求微信登录
                submitLogin(responseOrCode, "weixin");
            }
        });
    }

    /**
     * Mode 1 restores the screen from saved preferences at start-up and does nothing when the
     * saved login type is 0. Mode 2 shows the signed-in row after a login. Mode 3 shows both login
     * rows and the privacy tips after sign-out. Any other value changes nothing.
     */
    private void updateLoginState(int loginType) {
        switch (loginType) {
            case 1:
                try {
                    int loginState = ConfigPreferences.getUserLoginType(UserCentreActivity.this);
                    if (loginState != 0) {
                        usernameText.setText(ConfigPreferences.getUsername(this));
                        loggedInLayout.setVisibility(View.VISIBLE);
                        wechatLoginLayout.setVisibility(View.GONE);
                        qqLoginLayout.setVisibility(View.GONE);
                        setPrivacyTipsVisible(0);

                        String iconUrl = ConfigPreferences.getUserIcon(UserCentreActivity.this);
                        // The saved icon can be null after sign-out, which stores null.
                        if (iconUrl != null && !iconUrl.isEmpty()) {
                            Glide.with(this).load(iconUrl).into(avatarImage);
                        }
                    }
                } catch (Exception e) {
                    e.printStackTrace();
                }
                break;
            case 2:
                usernameText.setText(ConfigPreferences.getUsername(this));
                loggedInLayout.setVisibility(View.VISIBLE);
                wechatLoginLayout.setVisibility(View.GONE);
                qqLoginLayout.setVisibility(View.GONE);
                setPrivacyTipsVisible(0);
                break;
            case 3:
                usernameText.setText("立即登录,保存收藏网址");
                loggedInLayout.setVisibility(View.GONE);
                wechatLoginLayout.setVisibility(View.VISIBLE);
                qqLoginLayout.setVisibility(View.VISIBLE);
                setPrivacyTipsVisible(1);
                break;
        }
    }

    // region -------------------------qq登录 微信登录处理逻辑--------------------

    private IUiListener qqLoginListener = new IUiListener() {
        @Override
        public void onCancel() {
            // A cancel only hides the loading layout; no request is sent.
            loadingLayout.setVisibility(View.GONE);
        }

        @Override
        public void onComplete(Object object) {
            try {
                JSONObject o = (JSONObject) object;
                o.toString();
                // A reply without nickname is treated as the login result. Its token and openid
                // are stored on the Tencent instance, and a profile request is made with this same
                // listener, so the profile reply also comes through onComplete.
                if (o.isNull("nickname")) {
                    //初始化token
                    tencent.setAccessToken(o.getString("access_token"), o.getString("expires_in"));
                    tencent.setOpenId(o.getString("openid"));
                    IUiListener userUiListener = this;
                    UserInfo userInfo = new UserInfo(UserCentreActivity.this, tencent.getQQToken());
                    userInfo.getUserInfo(userUiListener);
                }
                //QQ登录
                submitLogin(object.toString(), "qq");
            } catch (Exception e) {
                e.printStackTrace();
            }
        }

        @Override
        public void onError(UiError uiError) {
        }
    };
    /**
     * Each dialog field is reused only while it is showing; otherwise a new dialog is built.
     */
    private CancellationDialog loginDialog;
    private CancellationDialog tipDialog;
    /**
     * Raw server reply to the last login; sendLoginSuccess does nothing while it is empty.
     */
    private String loginResponse = "";
    private String nickname;
    private String iconUrl;
    /**
     * Stays -1 until a login reply carries collectcount.
     */
    private int collectCount = -1;
    /**
     * 1 for WeChat and 2 for QQ; set by submitLogin and read when the reply arrives.
     */
    private int loginType = 1;
    /**
     * Shared SDK instance copied from BrowserActivity in initViews; when it is null, the QQ row
     * does nothing.
     */
    private Tencent tencent;
    /**
     * User id from the last login reply, as opposed to the stored id that submitLogin reads;
     * cancelLogout sends it and sendLoginSuccess stores it.
     */
    private String uid = "";


    /**
     * 处理取消注销请求的返回数据
     *
     * @param response 返回数据
     */
    private void handleCancelLogoutResponse(String response) {
        try {
            JSONObject jo = new JSONObject(response);
            // A missing code counts as 0, which takes the failure branch.
            int code = jo.optInt("code", 0);
            if (code == 1) { // 1 取消注销成功
                // Finishes the login with the nickname, icon and uid kept from the earlier login
                // attempt.
                sendLoginSuccess();
            } else {
                // The server's msg is shown when present and non-empty; otherwise a generic retry
                // message is shown.
                if (jo.isNull("msg") || jo.getString("msg").isEmpty()) {
                    Toast.makeText(UserCentreActivity.this, "操作失败请重试", Toast.LENGTH_SHORT).show();
                } else {
                    String msg = jo.getString("msg");
                    Toast.makeText(UserCentreActivity.this, msg, Toast.LENGTH_SHORT).show();
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Acts only while the cancel-logout tip dialog is showing, so events that arrive at other
     * times are ignored.
     */
    private void cancelLogout() {
        if (tipDialog != null && tipDialog.isShowing()) {
            tipDialog.dismiss();
            Random random = new Random();
            // The random v from 0 to 99 makes repeated URLs differ; uid comes from the previous
            // login reply.
            String url = AppPreferences.getInstance().getValidDomain() + "/browser/cancellogout?uid=" + uid + "&v="
                    + random.nextInt(100);
            HttpClient2.getStringWithCallback(this, url, response -> {
                handleCancelLogoutResponse(response);
            });
        }
    }

    /**
     * 处理登录请求返回数据
     *
     * @param response 返回数据
     */
    private void handleLoginResponse(String response) {
        try {
            // Saved first, so that sendLoginSuccess can tell that a reply arrived.
            loginResponse = response;
            JSONObject jo = new JSONObject(response);
            uid = jo.optString("uid", "");
            // collectcount is required: when it is absent, getInt throws, the catch only prints
            // it, and the loading layout stays visible.
            collectCount = jo.getInt("collectcount");
            int code = jo.optInt("code", 0);  // 1登录成功
            // losetype picks the next step: 0 finishes at once, 1 offers to cancel the logout, and
            // any other value asks which login to use.
            int loseType = jo.optInt("losetype", 0); // 注销状态
            if (code == 1) {
                // With losetype 2 the saved login type is not changed here; in the other cases
                // either branch stores 1 for WeChat or 2 for QQ.
                if (loginType == 1 && loseType != 2) {
                    // 0非未登录 1微信登录 2qq登录
                    ConfigPreferences.setUserLoginType(this, loginType == 1 ? 1 : 2);
                } else if (loseType != 2) {
                    // 0非未登录 1微信登录 2qq登录
                    ConfigPreferences.setUserLoginType(this, loginType == 1 ? 1 : 2);
                }

                if (loseType == 0) {  //  0 注册
                    ConfigPreferences.setUserIsPost(this, true);
                    sendLoginSuccess();
                    // Returns without hiding the loading layout, because loginHandler hides it on
                    // success.
                    return;
                } else if (loseType == 1) {  // 提示取消注销
                    loadingLayout.setVisibility(View.GONE);
                    showLoginTipDialog();
                } else {  // 选择登录方式
                    loadingLayout.setVisibility(View.GONE);
                    showLoginOptionDialog(loginType);
                }
            } else {
                // A code other than 1 just hides the loading layout, without a message.
                loadingLayout.setVisibility(View.GONE);
            }
        } catch (JSONException e) {
            e.printStackTrace();
        }
    }

    private void sendLoginSuccess() {
        // Does nothing unless a reply, a uid, a nickname and an icon URL are all present; for
        // example, a reply with uid "" stops here.
        if (loginResponse.isEmpty() || uid.isEmpty() || TextUtils.isEmpty(nickname) || TextUtils.isEmpty(iconUrl)) {
            return;
        }
        // Stored before posting, so the next submitLogin reads this id instead of "0".
        AppConfigStore.setNameUserId(this.getApplicationContext(), uid);
        // 发送handle登录成功
        Message message = loginHandler.obtainMessage();
        Bundle bundle = new Bundle();
        bundle.putString("name", nickname);
        bundle.putString("iconurl", iconUrl);
        bundle.putInt("count", collectCount);
        message.obj = "weixin";
        message.setData(bundle);
        message.what = 100;
        // Posted rather than run directly, so the UI updates run on loginHandler's thread,
        // whichever thread calls this.
        loginHandler.sendMessage(message);
    }

    private void showLoginTipDialog() {
        // A second call while the dialog is showing does nothing; type 3 is the cancel-logout
        // prompt.
        if (tipDialog == null || !tipDialog.isShowing()) {
            CancellationDialog.Builder builder = new CancellationDialog.Builder(this);
            builder.setType(3);//提示注销
            builder.setActivity(this);
            tipDialog = builder.build();
            tipDialog.show();
        }
    }

    private void showLoginOptionDialog(int loginType) {
        // Type 2 is the login-choice dialog, and it receives the current loginType (1 WeChat, 2
        // QQ).
        if (loginDialog == null || !loginDialog.isShowing()) {
            CancellationDialog.Builder builder = new CancellationDialog.Builder(this);
            builder.setType(2);//选择登录
            builder.setLoginType(loginType);
            builder.setActivity(this);
            loginDialog = builder.build();
            loginDialog.show();
        }
    }

    /**
     * 提交登录请求
     *
     * @param bean 返回数据
     * @param type weixin 或 qq
     */
    private void submitLogin(String bean, String type) {
        // A parse failure or a missing JSON key throws and is printed, no request is sent, and the
        // loading layout is left as it is.
        try {
            Map<String, RequestBody> wxMap = new HashMap<>();
            MediaType textMediaType = MediaType.parse("text/plain");

            JSONObject wechatUserObj = new JSONObject(bean);

            String userType = "1";
            // This local uid shadows the field. It holds the stored id, or "0" after sign-out, in
            // which case the service's openid replaces it for signing.
            String uid = AppConfigStore.getNameUserId(UserCentreActivity.this);

            if ("weixin".equals(type)) {
                //微信
                //0 非未登录 1微信登录 2qq登录
                loginType = 1;
                wxMap.put("openid", RequestBody.create(textMediaType, wechatUserObj.getString("openid")));
                // WeChat gives sex as a number, which is turned into text for the form part.
                wxMap.put("gender", RequestBody.create(textMediaType, wechatUserObj.getInt("sex") + ""));
                wxMap.put("iconurl", RequestBody.create(textMediaType, wechatUserObj.getString("headimgurl")));
                if (uid.equals("0")) {
                    uid = wechatUserObj.getString("openid");
                }
                iconUrl = wechatUserObj.getString("headimgurl");
            } else {
                //qq
                //0 非未登录 1微信登录 2qq登录
                loginType = 2;
                userType = "2";
                iconUrl = wechatUserObj.getString("figureurl_qq_2");
                // For QQ, the openid comes from the Tencent instance, as set in qqLoginListener,
                // not from the reply JSON.
                wxMap.put("openid", RequestBody.create(textMediaType, tencent.getOpenId()));
                wxMap.put("gender", RequestBody.create(textMediaType, wechatUserObj.getString("gender")));
                wxMap.put("iconurl", RequestBody.create(textMediaType, wechatUserObj.getString("figureurl_qq_2")));
                if (uid.equals("0")) {
                    uid = tencent.getOpenId();
                }
            }
            wxMap.put("name", RequestBody.create(textMediaType, wechatUserObj.getString("nickname")));
            // The sign is built from uid and user type; for example, WeChat with stored id "0" and
            // openid X signs X with "1".
            String certificateNum = SyncManager.getInstance().createSign(uid, userType);
            // nickname and iconUrl are kept in fields because sendLoginSuccess needs them after
            // the reply.
            nickname = wechatUserObj.getString("nickname");
            String url = AppPreferences.getInstance().getValidDomain() + "/AppSettings.ashx?type=22" + "&sign=" + certificateNum + "&usertype=" + userType + "&packagename=" + getPackageName();

            // The multipart form carries openid, gender, iconurl and name; the reply goes to
            // handleLoginResponse.
            HttpClient2.postMultipartWithCallback(this, url, wxMap, response -> {
                handleLoginResponse(response);
            });
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        super.onActivityResult(requestCode, resultCode, data);
        // Forwards the result to the QQ SDK so that qqLoginListener receives the login outcome.
        Tencent.onActivityResultData(requestCode, resultCode, data, qqLoginListener);
    }

    // region -------------------------qq登录 微信登录处理逻辑 end--------------------

    /**
     * <p>初始化</p>
     */
    private void initViews() {
        // Must finish before updateLoginState(1), which uses the views found here and
        // privacyTipsLayout from bindAgreementViews.
        RelativeLayout layBack = (RelativeLayout) findViewById(R.id.backLay);
        TextView tvTitle = (TextView) findViewById(R.id.title_title_tv);

        tvTitle.setText("个人中心");

        wechatLoginLayout = (RelativeLayout) findViewById(R.id.wechat_login_layout);
        qqLoginLayout = (RelativeLayout) findViewById(R.id.qq_login_layout);
        loggedInLayout = (RelativeLayout) findViewById(R.id.logged_in_layout);
        loadingLayout = (RelativeLayout) findViewById(R.id.login_loading_layout);
        usernameText = (TextView) findViewById(R.id.username_text);
        avatarImage = (ImageView) findViewById(R.id.user_avatar_image);

        // Starts hidden and is shown only when a login flow begins.
        loadingLayout.setVisibility(View.GONE);
        wechatLoginLayout.setOnClickListener(this);
        qqLoginLayout.setOnClickListener(this);
        layBack.setOnClickListener(this);
        loggedInLayout.setOnClickListener(this);
        // Copied once, so a null value here keeps the QQ row inactive for this screen.
        tencent = BrowserActivity.tencent;
        bindAgreementViews();
        updateLoginState(1);
        // Any event type triggers cancelLogout, which ignores the event unless the tip dialog is
        // showing.
        EventDispatcher.getInstance().setListener(new OnEventListener() {
            @Override
            public void onEvent(int type) {
                cancelLogout();
            }
        });
    }

    private void bindAgreementViews() {
        registeredAgreementText = findViewById(R.id.money_activity_registered_Agreement);
        registeredAgreementText.setOnClickListener(this);
        userAgreementText = findViewById(R.id.money_activity_user_Agreement);
        userAgreementText.setOnClickListener(this);
        privacyTipsLayout = (RelativeLayout) findViewById(R.id.linear_privacy_tips_home);
        privacyCheckBox = findViewById(R.id.privacy_user_agreement_cb);
    }

    private boolean isAgreementChecked() {
        boolean isAgreementChecked = privacyCheckBox.isChecked();
        // Shows a long toast when the box is unticked, so callers only need to check the result.
        if (!isAgreementChecked) {
            Toast.makeText(this, "请仔细阅读服务协议及隐私政策后勾选同意", Toast.LENGTH_LONG).show();
        }
        return isAgreementChecked;
    }

    private void setPrivacyTipsVisible(int flag) {
        // 0 hides the tips; any other value shows them.
        if (flag == 0) {//隐藏
            privacyTipsLayout.setVisibility(View.GONE);
        } else {//显示
            privacyTipsLayout.setVisibility(View.VISIBLE);
        }
    }

    @Override
    public void onBackPressed() {
        // The back key and the back button give the caller the same result code.
        setResult(1070, new Intent());
        finish();
    }

    @Override
    public void onClick(View view) {
        switch (view.getId()) {
            case R.id.backLay:
                setResult(1070, new Intent());
                finish();
                break;
            case R.id.wechat_login_layout:
                if (isAgreementChecked()) {
                    // Without the shared WeChat API, nothing happens and no message is shown.
                    if (null == BrowserActivity.wxApi) {
                        return;
                    }
                    if (BrowserActivity.wxApi.isWXAppInstalled()) {
                        SendAuth.Req req = new SendAuth.Req();
                        req.scope = "snsapi_userinfo";
                        BrowserActivity.wxApi.sendReq(req);
                        // The WeChat data comes back through the callback registered in
                        // fetchWeChatAuthCode.
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, "请安装微信客户端", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.qq_login_layout:
                if (isAgreementChecked()) {
                    if (tencent == null) {
                        return;
                    }
                    if (tencent.isQQInstalled(this)) {
                        // The result reaches qqLoginListener, either directly or through
                        // onActivityResult.
                        tencent.login(this, "all", qqLoginListener);
                        loadingLayout.setVisibility(View.VISIBLE);
                    } else {
                        Toast.makeText(this, "请安装QQ客户端", Toast.LENGTH_SHORT).show();
                    }
                }
                break;
            case R.id.money_activity_registered_Agreement:  //注册协议
                AgreementDialog.open(this, 2, BrowserApplication.appName);
                break;
            case R.id.money_activity_user_Agreement: //用户协议
                AgreementDialog.open(this, 1, BrowserApplication.appName);
                break;
            case R.id.logged_in_layout:
                // Sign-out clears only local state: login type 0, no name or icon, user id "0"
                // (which submitLogin treats as no id) and the posted flag off; no server call is
                // made.
                updateLoginState(3);
                avatarImage.setImageResource(R.drawable.user_avatar_default);
                ConfigPreferences.setUserLoginType(this, 0);
                ConfigPreferences.setUsername(UserCentreActivity.this, null);
                ConfigPreferences.setUserIcon(UserCentreActivity.this, null);
                AppConfigStore.setNameUserId(UserCentreActivity.this, "0");
                ConfigPreferences.setUserIsPost(UserCentreActivity.this, false);
                Toast.makeText(UserCentreActivity.this, "已退出登录", Toast.LENGTH_SHORT).show();
                break;
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // initViews runs first because it looks up the views; fromSource falls back to 0 when the
        // "from" extra is absent.
        initViews();
        fromSource = getIntent().getIntExtra("from", 0);
        fetchWeChatAuthCode();
    }
}
