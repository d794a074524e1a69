/*
 * Shows a title, a message and two buttons whose texts may be set before or after the dialog is
 * created. Each setter stores its text and calls applyTexts, which does nothing until onCreate has
 * looked up the views; onCreate then calls applyTexts once more, so texts set early are not lost.
 * A click on either button dismisses first and then calls onConfirm or onCancel on the listener,
 * chosen by the clicked view's id.
 */
package com.cy.browser.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.TextView;

import com.tormetra.publiccode.view.BaseDialog;

import org.adblockplus.libadblockplus.R;

/**
 * Asks the user to confirm an action: a title, a message and cancel/confirm buttons. Either button
 * closes the dialog and then reports to the listener.
 */
public class ConfirmDialog extends BaseDialog implements View.OnClickListener {

    public interface ConfirmDialogListener {
        void onConfirm();

        void onCancel();
    }

    /**
     * Kept for initWindow, which reads the screen width from its resources.
     */
    private Context context;
    private ConfirmDialogListener listener;
    private String title;
    private String content;
    private String cancelText;
    private String confirmText;
    private TextView titleView;
    private TextView contentView;
    private TextView cancelButton;
    private TextView confirmButton;

    public ConfirmDialog(Context context, ConfirmDialogListener listener, int themeResId) {
        super(context, themeResId);
        this.context = context;
        this.listener = listener;
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        setContentView(R.layout.dialog_confirm);
        titleView = findViewById(R.id.confirm_dialog_title);
        contentView = findViewById(R.id.confirm_dialog_content);
        cancelButton = findViewById(R.id.confirm_dialog_cancel);
        confirmButton = findViewById(R.id.confirm_dialog_ok);
        cancelButton.setOnClickListener(this);
        confirmButton.setOnClickListener(this);
        applyTexts();
    }

    public void setTitle(String title) {
        this.title = title;
        applyTexts();
    }

    public void setContent(String content) {
        this.content = content;
        applyTexts();
    }

    public void setCancelText(String cancelText) {
        this.cancelText = cancelText;
        applyTexts();
    }

    public void setConfirmText(String confirmText) {
        this.confirmText = confirmText;
        applyTexts();
    }

    /**
     * Called after show(): gives the dialog most of the screen width.
     */
    public void initWindow() {
        Window window = getWindow();
        if (window == null) {
            return;
        }
        WindowManager.LayoutParams lp = window.getAttributes();
        // Example: on a 1080 px wide screen the dialog gets 1080 * 0.85 = 918 px.
        lp.width = (int) (context.getResources().getDisplayMetrics().widthPixels * 0.85f);
        window.setAttributes(lp);
    }

    private void applyTexts() {
        if (titleView == null) {
            return;
        }
        // An empty or null title or content hides its view instead of leaving a blank line. Button
        // texts change only once set, so a null keeps the layout's labels.
        titleView.setVisibility(TextUtils.isEmpty(title) ? View.GONE : View.VISIBLE);
        titleView.setText(title);
        contentView.setVisibility(TextUtils.isEmpty(content) ? View.GONE : View.VISIBLE);
        contentView.setText(content);
        if (cancelText != null) {
            cancelButton.setText(cancelText);
        }
        if (confirmText != null) {
            confirmButton.setText(confirmText);
        }
    }

    @Override
    public void onClick(View v) {
        dismiss();
        if (listener == null) {
            return;
        }
        // Any click that is not the ok button counts as cancel. The dialog is dismissed even when
        // no listener is set.
        if (v.getId() == R.id.confirm_dialog_ok) {
            listener.onConfirm();
        } else {
            listener.onCancel();
        }
    }
}
