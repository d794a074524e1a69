/*
 * Shows a bottom panel where the reader picks one of five auto-read speeds or stops auto reading,
 * and passes its own lifecycle on to an AutoReadListener. Showing the dialog calls listener.show,
 * and cancelling it calls listener.onCancel. The exit text calls listener.dismiss, and releasing
 * the seek bar reports a speed level from 0 to 4.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.os.Bundle;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.SeekBar;
import android.widget.TextView;

import com.tormetra.publiccode.R;
import com.tormetra.publiccode.util.AppUtils;

public class AutoReadDialog extends BaseDialog {

    private AutoReadListener listener;
    private Context context;
    
    public AutoReadDialog(Context context, AutoReadListener listener) {
        super(context, R.style.dialogTransparent);
        this.listener = listener;
        this.context = context;
    }

    private void setupViews() {
        // 设置自动阅读速度
        FictionSeekBar seekBar = findViewById(R.id.seek_auto_read);
        TextView textView = findViewById(R.id.tv_auto_read_exit);
        seekBar.setOnSeekBarChangeListener(new SeekBar.OnSeekBarChangeListener() {
            @Override
            public void onProgressChanged(SeekBar seekBar, int progress, boolean b) {

            }

            @Override
            public void onStartTrackingTouch(SeekBar seekBar) {

            }

            @Override
            public void onStopTrackingTouch(SeekBar seekBar) {
                // Snaps the released thumb to the nearest of 0, 25, 50, 75 or 100 and reports that
                // stop's index as the speed level. For example, a release at 40 falls in 37..60,
                // so the thumb moves to 50 and level 2 is sent.
                int progress = seekBar.getProgress();
                if (progress <=12){
                    seekBar.setProgress(0);
                    listener.onSpeedChanged(0);
                }else if (progress>12&&progress<=36){
                    seekBar.setProgress(25);
                    listener.onSpeedChanged(1);
                }else if (progress>36&&progress<=60){
                    seekBar.setProgress(50);
                    listener.onSpeedChanged(2);
                }else if (progress>60&&progress<=84){
                    seekBar.setProgress(75);
                    listener.onSpeedChanged(3);
                }else if (progress>84){
                    seekBar.setProgress(100);
                    listener.onSpeedChanged(4);
                }
            }
        });

        textView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View view) {

                if (listener != null) {
                    listener.dismiss(); // 停止自动阅读
                }
                // Dialog.dismiss does not go through cancel(), so onCancel is not fired on this
                // path. The listener hears dismiss instead.
                dismiss(); // 关闭对话框
            }
        });
    }

    @Override
    public void cancel() {
        super.cancel();
        if (listener != null) {
            listener.onCancel();
        }
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.dialog_auto_read);

        Window window = getWindow();
        // Clearing the decor padding lets the layout reach the screen edges. The window is then
        // made full width, a fixed 170dp tall and pinned to the bottom.
        window.getDecorView().setPadding(0, 0, 0, 0);
        WindowManager.LayoutParams layoutParams = window.getAttributes();
        layoutParams.width = WindowManager.LayoutParams.MATCH_PARENT;
        layoutParams.height = AppUtils.dpToPx(context, 170);
        layoutParams.gravity = Gravity.BOTTOM;

        window.setAttributes(layoutParams);
        // Has to run after setContentView, because it looks up views in the inflated layout.
        setupViews();
    }

    @Override
    public void show() {
        super.show();
        if (listener != null) {
            listener.show();
        }
    }

    public interface AutoReadListener {
        void onCancel();
        void show();
        void dismiss();
        void onSpeedChanged(int speedLevel);
    }
}
