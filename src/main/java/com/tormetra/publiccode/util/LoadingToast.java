/*
 * Shows a toast at the bottom of the screen with a message and, when the message contains the
 * checked text, an animated dot line driven by a Runnable on the main-thread handler. The toast
 * reference and dot counter are static, so only one toast is tracked at a time. The ticker clears
 * that reference when it stops.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.View;
import android.widget.TextView;
import android.widget.Toast;

import com.tormetra.publiccode.R;

public class LoadingToast {
    private static Handler handler = new Handler(Looper.getMainLooper());
    private static TextView loadingText;
    private static int dotCount;
    private static Toast currentToast;
    private static TextView hintText;
    /**
     * Redraws the dots every 500 ms. On the eighth run dotCount passes 7, so the ticker stops,
     * resets the counter and drops the toast reference; the first seven runs each redraw and post
     * again.
     */
    private static Runnable dotsTicker = new Runnable() {
        @Override
        public void run() {
            dotCount++;
            if (dotCount > 7) {
                dotCount = 0;
                handler.removeCallbacks(dotsTicker);
                currentToast = null;
                return;
            }
            String currentText = loadingText.getText().toString().trim();
            // Text is trimmed, so ". " matches "." and moves on to ". .".
            if (currentText.equals(".")) {
                loadingText.setText(". .");
            } else if (currentText.equals(". .")) {
                loadingText.setText(". . .");
            } else {
                loadingText.setText(". ");
            }
            handler.postDelayed(this, 500);
        }
    };

    public static void show(Context context, String message, int duration) {
        // A call made while a toast is still tracked shows nothing, stops the ticker and clears the
        // reference, so the call after it will show.
        if (currentToast != null) {
            handler.removeCallbacks(dotsTicker);
            dotCount = 0;
            currentToast = null;
        } else {
            View toastView = ViewUtils.inflateView(context,R.layout.toast_novel_hide);
            hintText = toastView.findViewById(R.id.tv_novel_hide);
            loadingText = toastView.findViewById(R.id.tv_novel_loading);
            loadingText.setText(". ");
            hintText.setText(message);
            currentToast = new Toast(context);
            // Spans the full width, 30 dp up from the bottom.
            currentToast.setGravity(Gravity.BOTTOM | Gravity.FILL_HORIZONTAL, 0, AppUtils.dpToPx(context, 30));
            currentToast.setDuration(duration);
            currentToast.setView(toastView);

            // Dots stay hidden unless the message contains the checked text.
            ViewUtils.setVisibility(loadingText,View.GONE);
            if (message.contains("加载")) {
                handler.postDelayed(dotsTicker, 500);
                ViewUtils.setVisibility(loadingText,View.VISIBLE);
            } else {
                // Pushes the counter past the limit so the ticker only clears the toast
                dotCount = 100;
                // The single run after duration finds dotCount above 7 and only clears the
                // reference.
                handler.postDelayed(dotsTicker, duration);
            }

            currentToast.show();
        }
    }
}
