/*
 * Shows a modal, non-cancelable card, built entirely in code, telling the user the video must be
 * watched in full before continuing, with an exit button and a retry button. onCreate assembles
 * the view tree, installs the click handlers and makes the window transparent and wrap-sized. Each
 * button closes the dialog, notifies the optional VideoLockListener and logs a click event through
 * AnalyticsHelper with the button's label. dismiss is overridden so closing runs only while the
 * dialog is showing, and any exception from the window is swallowed.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;
import android.graphics.Color;
import android.graphics.drawable.ColorDrawable;
import android.graphics.drawable.GradientDrawable;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.Button;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.AnalyticsHelper;

public class VideoLockDialog extends Dialog {

    public interface VideoLockListener {
        void onExit();
        void onRetry();
    }

    private VideoLockListener listener;
    /**
     * Used for the analytics calls and in the dismiss guard, while view creation uses getContext()
     * instead.
     */
    private Context context;

    /**
     * context should be an Activity, since the dialog window is attached to it.
     */
    public VideoLockDialog(Context context, VideoLockListener listener) {
        super(context);
        this.listener = listener;
        this.context = context;
    }

    /**
     * Closes only while showing, including while the Activity is finishing. An exception from
     * the window is caught and logged.
     */
    @Override
    public void dismiss() {
        try {
            // 确保对话框正在显示且Context有效
            if (isShowing() && context != null) {
                // Guarding on isShowing turns a second dismiss call into a no-op.
                super.dismiss();
            }
        } catch (Exception e) {
            // 捕获并记录异常，防止崩溃
            e.printStackTrace();
        }
    }
    
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        
        // 设置对话框属性
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        // The back key and outside taps cannot close the dialog, so the only ways out are the two
        // buttons or a dismiss called from code.
        setCancelable(false);
        setCanceledOnTouchOutside(false);
        
        // 创建根布局
        LinearLayout rootLayout = new LinearLayout(getContext());
        rootLayout.setOrientation(LinearLayout.VERTICAL);
        rootLayout.setGravity(Gravity.CENTER);
        // Padding, margins and corner radii in this method are raw pixels, not dp, so the card
        // comes out physically smaller on denser screens.
        rootLayout.setPadding(20, 20, 20, 20);
        rootLayout.setBackgroundColor(Color.TRANSPARENT);
        
        // 创建内容区域
        LinearLayout contentLayout = new LinearLayout(getContext());
        contentLayout.setOrientation(LinearLayout.VERTICAL);
        contentLayout.setGravity(Gravity.CENTER);
        contentLayout.setPadding(50, 40, 50, 40);
        contentLayout.setBackgroundColor(Color.WHITE);
        
        // 设置背景圆角
        GradientDrawable background = new GradientDrawable();
        background.setShape(GradientDrawable.RECTANGLE);
        background.setCornerRadius(20);
        background.setColor(Color.WHITE);
        // setBackground replaces the plain white colour set above with a rounded white shape.
        contentLayout.setBackground(background);
        
        // 创建图标区域
        LinearLayout iconLayout = new LinearLayout(getContext());
        iconLayout.setOrientation(LinearLayout.VERTICAL);
        iconLayout.setGravity(Gravity.CENTER);
        iconLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        iconLayout.setPadding(0, 0, 0, 20);
        
        // 警告图标
        TextView iconView = new TextView(getContext());
        iconView.setText("⚠️");
        // setTextSize with a bare number is in sp, unlike the pixel padding around it.
        iconView.setTextSize(40);
        iconView.setGravity(Gravity.CENTER);
        iconView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        iconLayout.addView(iconView);
        
        // 创建文本消息
        TextView messageView = new TextView(getContext());
        messageView.setText("需要完整观看视频才能继续哦~");
        messageView.setTextSize(16);
        messageView.setTextColor(Color.parseColor("#333333"));
        messageView.setGravity(Gravity.CENTER);
        // No margins are set between the rows, so this bottom padding and the icon area's 20px
        // bottom padding are what separate the three rows.
        messageView.setPadding(0, 0, 0, 30);
        messageView.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        
        // 创建按钮区域
        LinearLayout buttonLayout = new LinearLayout(getContext());
        buttonLayout.setOrientation(LinearLayout.HORIZONTAL);
        buttonLayout.setGravity(Gravity.CENTER);
        buttonLayout.setLayoutParams(new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.MATCH_PARENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        ));
        
        // 退出按钮
        Button exitButton = new Button(getContext());
        exitButton.setText("确定退出");
        exitButton.setTextSize(14);
        exitButton.setTextColor(Color.parseColor("#666666"));
        
        GradientDrawable exitButtonBg = new GradientDrawable();
        exitButtonBg.setShape(GradientDrawable.RECTANGLE);
        exitButtonBg.setCornerRadius(25);
        exitButtonBg.setColor(Color.parseColor("#F5F5F5"));
        // A grey 2px outline keeps the light exit button visible on the white card.
        exitButtonBg.setStroke(2, Color.parseColor("#E0E0E0"));
        exitButton.setBackground(exitButtonBg);
        
        LinearLayout.LayoutParams exitParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        // Together with the retry button's 15px left margin, this gives a 30px gap between the
        // buttons.
        exitParams.setMargins(0, 0, 15, 0);
        exitButton.setLayoutParams(exitParams);
        exitButton.setPadding(35, 12, 35, 12);
        
        // 再试一次按钮
        Button retryButton = new Button(getContext());
        retryButton.setText("再试一次");
        retryButton.setTextSize(14);
        retryButton.setTextColor(Color.WHITE);
        
        GradientDrawable retryButtonBg = new GradientDrawable();
        retryButtonBg.setShape(GradientDrawable.RECTANGLE);
        retryButtonBg.setCornerRadius(25);
        retryButtonBg.setColor(Color.parseColor("#2196F3"));
        retryButton.setBackground(retryButtonBg);
        
        LinearLayout.LayoutParams retryParams = new LinearLayout.LayoutParams(
            LinearLayout.LayoutParams.WRAP_CONTENT,
            LinearLayout.LayoutParams.WRAP_CONTENT
        );
        retryParams.setMargins(15, 0, 0, 0);
        retryButton.setLayoutParams(retryParams);
        retryButton.setPadding(35, 12, 35, 12);
        
        // 设置按钮点击事件
        exitButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Closes first, then notifies the listener, then logs. The listener therefore runs
                // with the dialog already gone, and the event is logged even when no listener is
                // set.
                dismiss();
                if (listener != null) {
                    listener.onExit();
                }
                AnalyticsHelper.trackEventWithLabel(context, "video_click", "exitButton");
            }
        });
        
        retryButton.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dismiss();
                if (listener != null) {
                    listener.onRetry();
                }
                // Both buttons log the same event name and differ only in the label, exitButton or
                // retryButton.
                AnalyticsHelper.trackEventWithLabel(context, "video_click", "retryButton");
            }
        });
        
        // 组装布局
        buttonLayout.addView(exitButton);
        buttonLayout.addView(retryButton);
        
        contentLayout.addView(iconLayout);
        contentLayout.addView(messageView);
        contentLayout.addView(buttonLayout);
        
        rootLayout.addView(contentLayout);
        
        // 设置内容视图
        setContentView(rootLayout);
        
        // 设置窗口属性
        Window window = getWindow();
        if (window != null) {
            // A transparent window background removes the default frame, so only the rounded card
            // and the root's 20px transparent padding show.
            window.setBackgroundDrawable(new ColorDrawable(Color.TRANSPARENT));
            window.setGravity(Gravity.CENTER);
            
            WindowManager.LayoutParams layoutParams = window.getAttributes();
            // The window is wrap-sized and centred, so it is only as large as the card plus the
            // root padding.
            layoutParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
            layoutParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
            window.setAttributes(layoutParams);
        }
    }
}
