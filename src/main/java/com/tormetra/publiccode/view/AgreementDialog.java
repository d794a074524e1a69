package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Shows one of the app's agreements: type 1 the user agreement, 2 the registration agreement. The
 * app name is put into the text; a null name reads as "本应用".
 */
public class AgreementDialog extends BaseDialog {

    public AgreementDialog(Context context) {
        super(context);
    }

    public static void open(Context context, int type, String appName) {
        AgreementDialog dialog = new AgreementDialog(context);
        dialog.setContentView(R.layout.dialog_agreement);
        String name = appName == null ? "本应用" : appName;
        TextView titleView = dialog.findViewById(R.id.agreement_dialog_title);
        TextView contentView = dialog.findViewById(R.id.agreement_dialog_content);
        if (type == 2) {
            titleView.setText("注册协议");
            contentView.setText(context.getString(R.string.agreement_registration_text, name));
        } else {
            titleView.setText("用户协议");
            contentView.setText(context.getString(R.string.agreement_user_text, name));
        }
        dialog.findViewById(R.id.agreement_dialog_close).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.show();
    }
}
