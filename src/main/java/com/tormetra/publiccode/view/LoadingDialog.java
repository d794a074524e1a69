package com.tormetra.publiccode.view;

import android.content.Context;
import android.widget.TextView;

import com.tormetra.publiccode.R;

/**
 * Spinner with a line of text, shown while an ad or a page part loads.
 */
public class LoadingDialog extends BaseDialog {
    private TextView tipTextView;

    public LoadingDialog(Context context) {
        super(context, R.style.LoadingDialogStyle);
        setContentView(R.layout.dialog_loading);
        tipTextView = findViewById(R.id.tipTextView);
    }

    public void setMessage(String message) {
        tipTextView.setText(message);
    }
}
