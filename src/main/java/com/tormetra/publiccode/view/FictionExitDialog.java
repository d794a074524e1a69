/*
 * Builds a full-screen confirmation dialog with a prompt and two buttons that forward to an
 * ExitListener, styled in a day or night palette. The constructor sets the content, looks up the
 * views, applies the theme and sizes the window. Prompt and button labels stored beforehand are
 * written into the views each time show runs, while setOkText switches the palette at once.
 * Confirm and cancel clicks only notify the listener and leave the dialog open.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.text.TextUtils;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.RelativeLayout;
import android.widget.TextView;

import com.tormetra.publiccode.R;

public class FictionExitDialog extends BaseDialog {

    private ExitListener listener;
    private Context context;
    private String promptText;
    private String okButtonText;
    private String noButtonText;
    /**
     * Defaults to day. Only applyTheme reads it, and only the constructor and setOkText set it.
     */
    private boolean nightMode = false;

    public FictionExitDialog(Context context, boolean nightMode) {
        super(context, R.style.MyDialogStyle);
        // Must come before setContentView, because Android rejects window feature requests once
        // content has been added.
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        this.nightMode = nightMode;
        setContentView(R.layout.fiction_exit_eadingmode);
        this.context = context;

        // Every view has to be looked up before applyTheme touches it, which is why applyTheme is
        // called at the end of initViews.
        initViews();
        setupWindow();
    }

    private void initViews() {
        // 取消按钮
        noButton = findViewById(R.id.tv_fiction_dialog_no);
        noButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                // The listener is called with no null check, so setListener must run before the
                // dialog can be clicked. Closing the dialog is left to the listener.
                listener.onCancel();
            }
        });

        // 确认按钮
        okButton = findViewById(R.id.tv_fiction_dialog_ok);
        okButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {
                listener.onConfirm();
            }
        });

        // 提示文本
        promptView = findViewById(R.id.tv_fiction_exit_prompt);

        // 容器
        container = findViewById(R.id.rl_fiction);

        // 分割线
        horizontalDivider = findViewById(R.id.view_hor);
        verticalDivider = findViewById(R.id.view_ver);

        // 应用主题
        applyTheme();
    }

    private void setupWindow() {
        Window window = getWindow();
        window.getDecorView().setPadding(0, 0, 0, 0);

        WindowManager.LayoutParams lp = window.getAttributes();
        lp.gravity = Gravity.CENTER;
        lp.width = WindowManager.LayoutParams.MATCH_PARENT;
        lp.height = WindowManager.LayoutParams.MATCH_PARENT;
        window.setAttributes(lp);
    }

    @Override
    public void show() {
        // Labels are applied after super.show on every show. An empty or null text leaves whatever
        // the view already shows, so the layout's text or an earlier label remains.
        super.show();

        // 设置文本
        if (!TextUtils.isEmpty(promptText)) {
            promptView.setText(promptText);
        }

        if (!TextUtils.isEmpty(okButtonText)) {
            okButton.setText(okButtonText);
        }

        if (!TextUtils.isEmpty(noButtonText)) {
            noButton.setText(noButtonText);
        }
    }

    public void setOkText(String text, boolean nightMode) {
        this.okButtonText = text;
        // Changes the palette as well as storing the label, but the label itself only appears at
        // the next show.
        this.nightMode = nightMode;
        applyTheme();
    }

    public void setListener(ExitListener listener) {
        this.listener = listener;
    }

    public void setPromptText(String promptText) {
        this.promptText = promptText;
    }

    /**
     * Picks each background and colour from a day/night pair according to nightMode. It can be
     * re-run after initViews to repaint the existing views, as setOkText does.
     */
    public void applyTheme() {
        // 设置对话框背景
        if (nightMode) {
            container.setBackgroundResource(R.drawable.fiction_exit_bg_night);
        } else {
            container.setBackgroundResource(R.drawable.fiction_exit_bg);
        }

        // 设置分割线颜色
        int dividerColor = nightMode ?
                R.color.fiction_view_bg_night :
                R.color.fiction_exit_n;

        horizontalDivider.setBackgroundResource(dividerColor);
        verticalDivider.setBackgroundResource(dividerColor);

        // 设置按钮样式
        noButton.setBackgroundResource(nightMode ?
                R.drawable.exit_left_btn_bg_night :
                R.drawable.exit_left_btn_bg);

        okButton.setBackgroundResource(nightMode ?
                R.drawable.exit_right_btn_bg_night :
                R.drawable.exit_right_btn_bg);

        // 设置文本颜色
        promptView.setTextColor(context.getResources().getColor(
                nightMode ? R.color.white : R.color.tv_setting_day));

        noButton.setTextColor(context.getResources().getColor(
                nightMode ? R.color.fiction_exit_n_night : R.color.fiction_exit_n));

        okButton.setTextColor(context.getResources().getColor(
                nightMode ? R.color.fiction_exit_y_night : R.color.fiction_exit_y));
    }

    public interface ExitListener {
        void onConfirm();
        void onCancel();
    }

    private TextView okButton, noButton, promptView;
    RelativeLayout container;
    private View horizontalDivider, verticalDivider;
}
