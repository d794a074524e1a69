/*
 * Builds a full-screen dialog about account cancellation. Its content is picked by an integer type
 * set on the nested Builder. The caller sets the type, and for type 2 also the account type,
 * before calling build(). build() then inflates the matching layout, wires its buttons, sizes the
 * window to the screen and returns the dialog without showing it. In types 1 and 2, and on the
 * wait button of type 3, clicks only dismiss the dialog; the sure button of type 3 instead
 * dispatches an event through EventDispatcher.
 */
package com.cy.browser.view.dialog;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.EventDispatcher;
import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;

public class CancellationDialog extends BaseDialog {

    /**
     * Instances are created through Builder.build(), which supplies the dialog theme.
     */
    protected CancellationDialog(Context context, int themeResId) {
        super(context, themeResId);
    }


    public static class Builder {
        private String tag = "Money_MoneyDialog";
        private Context context;
        /**
         * Selects the content in build(): 1, 2 and 3 each pick their own layout, and any other
         * value keeps the default layout with no click listeners attached.
         */
        private int type;
        /**
         * Only read for type 2.
         */
        private int accountType = 0; //1为QQ，其他为微信
        private View contentView;
        private View.OnClickListener confirmListener;

        public Builder(Context context) {
            this.context = context;
        }

        public void setType(int type) {
            this.type = type;
        }

        public void setLoginType(int loginType) {
            this.accountType = loginType;
        }

        /**
         * Replaces the context given to the constructor; build() inflates and measures with
         * whichever context was set last.
         */
        public void setActivity(Activity activity) {
            this.context = activity;
        }

        public CancellationDialog build() {
            final CancellationDialog dialog = new CancellationDialog(context, R.style.Money_DialogBaseTheme);
            // Default content, which is replaced below when type is 1, 2 or 3.
            contentView = View.inflate(context, R.layout.dialog_about_cancellation, null);
            // The screen size is read once here and used again as the content view's layout size
            // at the end.
            int windowWidth = AppUtils.getScreenWidth(context);
            int windowHeight = AppUtils.getScreenHeight(context);
            if (type == 1) {
                contentView = View.inflate(context, R.layout.dialog_about_cancellation_second, null);
                final View cancellationSecondLl = contentView.findViewById(R.id.dialog_about_cancellation_second_ll);
                //知道啦
                View cancellationKnowTv = contentView.findViewById(R.id.dialog_about_cancellation_konwn);
                cancellationKnowTv.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

                // The inner container is made visible explicitly, so its visibility in the layout
                // file does not matter for this type.
                cancellationSecondLl.setVisibility(View.VISIBLE);
            } else if (type == 2) {
                //账户注销成功
                contentView = View.inflate(context, R.layout.dialog_abount_cancellation_success, null);
                TextView succesCancellationTv = contentView.findViewById(R.id.dialog_about_cancellation_tv);
                // Chooses the message by accountType: 1 gives the first text, and 0 (the default)
                // or any other value gives the second.
                if (accountType == 1) {
                    succesCancellationTv.setText("此QQ号已注销，无法登录");
                } else {
                    succesCancellationTv.setText("此微信号已注销，无法登录");
                }
                View succesCloseView = contentView.findViewById(R.id.dialog_about_cancellation_close_iv);
                succesCloseView.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });

            } else if (type == 3) {
                contentView = View.inflate(context, R.layout.dialog_cancellation_sure, null);
                // The lambda reads the builder's type field when the button is clicked, not when
                // build() runs, so it dispatches 3 unless setType is called again after build().
                View btnKainNow = contentView.findViewById(R.id.btn_can_login_sure);
                // The sure button does not dismiss the dialog: the listening screen closes it.
                btnKainNow.setOnClickListener(v -> EventDispatcher.getInstance().dispatch(type));
                View btnWait = contentView.findViewById(R.id.btn_can_login_cancel);
                btnWait.setOnClickListener(new View.OnClickListener() {
                    @Override
                    public void onClick(View v) {
                        dialog.dismiss();
                    }
                });
            }

            // The window's width and height are set to the full screen size before the content is
            // attached, so the dialog covers the screen instead of wrapping its content.
            Window window = dialog.getWindow();
            WindowManager.LayoutParams attributes = window.getAttributes();
            attributes.width = AppUtils.getScreenWidth(context);
            attributes.height = AppUtils.getScreenHeight(context);
            window.setAttributes(attributes);
            // The content view gets the same screen-sized layout params: on a 1080 by 2340 screen,
            // both the window and the content area measure 1080 by 2340.
            dialog.setContentView(contentView, new ViewGroup.LayoutParams(windowWidth, windowHeight));
            return dialog;
        }
    }

}
