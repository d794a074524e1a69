/*
 * Displays one of several permission or privacy prompts inside a single layout, chosen by a mode
 * number passed to the constructor, and reports the user's choice through a PermissionListener.
 * onCreate, which runs on first show, makes the matching section visible, fills in its text and
 * registers this dialog as the click listener for that section's buttons. onClick then dismisses
 * the dialog and maps the pressed button to onContinue, onExit or onCancel. setMessage only has an
 * effect for the section used by modes 0 and 3, and only after onCreate has run.
 */
package com.cy.browser.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.Html;
import android.text.SpannableString;
import android.text.method.LinkMovementMethod;
import android.view.View;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.RelativeLayout;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.cy.browser.utils.BrowserUtils;
import com.tormetra.publiccode.view.BaseDialog;
import com.tormetra.publiccode.view.LinkSpanHelper;

import org.adblockplus.libadblockplus.R;

public class PermissionDialog extends BaseDialog implements View.OnClickListener {

    private Context context;
    private PermissionListener listener;
    private TextView messageView;
    /**
     * Mode values: 0 and 3 use the first section, 1 and 4 the second, 2 and 5 the third, and 6 the
     * privacy view. Any other value hides the privacy view and leaves the three sections as the
     * layout defines them.
     */
    private int mode;

    private Button cancelButton, okButton, continueButton;


    /**
     * The listener is called on every handled button click, so a null listener would throw as soon
     * as one of those buttons is pressed.
     */
    public PermissionDialog(@NonNull Context ctx, PermissionListener listener, int mode) {
        super(ctx, R.style.App_DialogBaseTheme);
        this.context = ctx;
        this.listener = listener;
        this.mode = mode;
    }


    @Override
    public void onClick(View v) {
        // The dialog is dismissed before any callback runs, so a listener that opens another
        // dialog or finishes the screen starts with this one already closed. Clicks with unlisted
        // ids only dismiss.
        dismiss();

        // Button ids from all modes share one switch: five ids mean continue, three mean exit, and
        // only the first section's cancel button means cancel.
        switch (v.getId()) {
            case R.id.permission_ok_button:
            case R.id.dialog_request_permission_bt_sure_continue:
            case R.id.permission_continue_button:
            case R.id.dialog_request_permission_bt_close_continue:
            case R.id.dialog_request_permission_bt_sure:
                listener.onContinue();
                break;
            case R.id.dialog_request_permission_bt_exit:
            case R.id.dialog_request_permission_notify_exit:
            case R.id.dialog_request_permission_bt_close_exit:
                listener.onExit();
                break;
            case R.id.permission_cancel_button:
                //拒绝权限
                listener.onCancel();
                break;
            default:
                break;
        }
    }


    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        // Requested before setContentView, as Android requires for window features.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_permission_home_new);

        LinearLayout firstLayout = (LinearLayout) findViewById(R.id.first_edition_layout);
        RelativeLayout secondLayout = (RelativeLayout) findViewById(R.id.second_edition_layout);
        RelativeLayout thirdLayout = (RelativeLayout) findViewById(R.id.third_edition_layout);

        String appName = BrowserUtils.getAppName(context);

        // The privacy view starts hidden and is shown again only in mode 6.
        View privacyHomeView = findViewById(R.id.linear_permission_privacy_home);
        privacyHomeView.setVisibility(View.GONE);

        if (mode == 0 || mode == 3) {
            firstLayout.setVisibility(View.VISIBLE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);

            messageView = (TextView) findViewById(R.id.permission_message);

            //底部按钮组
            LinearLayout okAndCancelLinear = (LinearLayout) findViewById(R.id.dialog_request_permission_bt);
            cancelButton = (Button) findViewById(R.id.permission_cancel_button);
            okButton = (Button) findViewById(R.id.permission_ok_button);
            continueButton = (Button) findViewById(R.id.permission_continue_button);
            View buttonDivider = findViewById(R.id.permission_divider_line);

            cancelButton.setOnClickListener(this);
            okButton.setOnClickListener(this);
            continueButton.setOnClickListener(this);


            // Mode 0 shows a lone continue button with its divider, while mode 3 shows the ok and
            // cancel pair instead, so only mode 3 can lead to onCancel.
            if (mode == 0) {
                okAndCancelLinear.setVisibility(View.GONE);
                continueButton.setVisibility(View.VISIBLE);
                buttonDivider.setVisibility(View.VISIBLE);
            } else {
                okAndCancelLinear.setVisibility(View.VISIBLE);
                continueButton.setVisibility(View.GONE);
                buttonDivider.setVisibility(View.GONE);
            }
        } else if (mode == 1 || mode == 4) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.VISIBLE);
            thirdLayout.setVisibility(View.GONE);


            TextView tvContent = (TextView) findViewById(R.id.tv_request_permission_content);
            ImageView ivPermission = (ImageView) findViewById(R.id.dialog_request_permission_iv2);

            // The app name fills the placeholder in the string resource. Mode 4 swaps in a
            // different string and hides the image.
            String permissions = context.getString(R.string.request_notify_permission, appName);

            ivPermission.setVisibility(View.VISIBLE);
            if (mode == 4) {
                permissions = context.getString(R.string.optimize_request_notify_permission, appName);
                ivPermission.setVisibility(View.GONE);
            }
            tvContent.setText(permissions);

            Button closeContinueButton = (Button) findViewById(R.id.dialog_request_permission_bt_close_continue);

            closeContinueButton.setOnClickListener(this);

            // Both buttons in this section are routed to onClick: the close-continue button leads
            // to onContinue and the notify-exit button leads to onExit.
            findViewById(R.id.dialog_request_permission_notify_exit).setOnClickListener(this);
        } else if (mode == 2 || mode == 5) {
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.VISIBLE);

            //应用名称
            TextView tvTmpName = (TextView) findViewById(R.id.tv_dialog_permission_appname);
            tvTmpName.setText(appName);

            //第一条提示信息
            TextView tvPhone = (TextView) findViewById(R.id.tv_phone);
            String permissionPhone = context.getString(R.string.request_phone_permission, appName);
            tvPhone.setText(permissionPhone);

            //第二条提示信息
            TextView tvStorage = (TextView) findViewById(R.id.tv_restore);
            String permissionStorage = context.getString(R.string.request_storage_permission, appName);
            tvStorage.setText(permissionStorage);

            //第三条提示信息
            TextView tvText = (TextView) findViewById(R.id.tv_text);
            // Html.fromHtml turns the font tag into a colour span, so only the wrapped words are
            // drawn in that colour.
            tvText.setText(Html.fromHtml("请在 <font color='#2A2A2A'>权限管理</font> 中设置开启"));


            findViewById(R.id.dialog_request_permission_bt_close_exit).setOnClickListener(this);
            findViewById(R.id.dialog_request_permission_bt_sure).setOnClickListener(this);

            ImageView imageView = findViewById(R.id.dialog_request_permission_iv);
            // Modes 5 and 2 share this section and differ only in the picture set here.
            if (mode == 5) {
                imageView.setImageResource(R.drawable.guide_open_permission_dial_image);
            } else {
                imageView.setImageResource(R.drawable.open_permission_dial_image);
            }
        } else if (mode == 6) {
            //隐私政策弹窗
            privacyHomeView.setVisibility(View.VISIBLE);
            firstLayout.setVisibility(View.GONE);
            secondLayout.setVisibility(View.GONE);
            thirdLayout.setVisibility(View.GONE);

            //内容
            TextView tvPrivacyPolicy = (TextView) findViewById(R.id.dialog_request_permission_content2);
            //退出按钮
            View bt_exit = findViewById(R.id.dialog_request_permission_bt_exit);
            //继续使用
            View bt_continue = findViewById(R.id.dialog_request_permission_bt_sure_continue);

            bt_exit.setOnClickListener(this);
            bt_continue.setOnClickListener(this);

            //显示隐私和服务协议信息
            String privacyPolicy = context.getString(R.string.privacy_policy, appName);
            // A SpannableString is needed so that link spans can be attached to the two bracketed
            // titles inside the formatted text.
            SpannableString spannableString = new SpannableString(privacyPolicy);

            // Each call receives the full text and the title to mark, plus a number that tells the
            // two links apart.
            LinkSpanHelper.setLinkSpan(
                    context, spannableString, privacyPolicy, "《隐私政策》", 1, null);
            LinkSpanHelper.setLinkSpan(
                    context, spannableString, privacyPolicy, "《服务协议》", 2, null);

            tvPrivacyPolicy.setText(spannableString);
            // Without LinkMovementMethod the spans would not react to taps; the transparent
            // highlight colour stops a tapped link from being shaded.
            tvPrivacyPolicy.setMovementMethod(LinkMovementMethod.getInstance());
            tvPrivacyPolicy.setHighlightColor(context.getResources().getColor(android.R.color.transparent));
        }
    }


    public void setMessage(String message) {
        // messageView is only assigned in onCreate for modes 0 and 3, so in any other mode, or
        // before the first show, the message is silently dropped.
        if (messageView != null) {
            messageView.setText(message);
        }
    }


    /**
     * Each callback runs after the dialog has already dismissed itself.
     */
    public interface PermissionListener {
        void onExit();

        void onContinue();

        void onCancel();
    }


}
