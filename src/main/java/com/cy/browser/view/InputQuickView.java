/*
 * Builds a fixed strip of tappable text pieces for typing an address and passes the tapped piece
 * to one listener. The click handlers read the listener field at tap time, so setting or clearing
 * it later also affects existing buttons.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.graphics.Color;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;

/**
 * The row of quick inputs shown above the keyboard while an address is typed; a tap hands its text
 * to the listener.
 */
public class InputQuickView extends LinearLayout {

    public interface QuickInputListener {
        void onButtonClick(String content);
    }

    /**
     * The array order is the left-to-right order of the buttons.
     */
    private static final String[] ITEMS = {"www.", "m.", "wap.", ".", "/", ".com", ".cn", "http://", "https://"};

    private QuickInputListener listener;

    public InputQuickView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.BOTTOM);
        LinearLayout row = new LinearLayout(activity);
        row.setOrientation(HORIZONTAL);
        row.setBackgroundColor(0xFFF2F2F2);
        for (final String item : ITEMS) {
            TextView button = new TextView(activity);
            button.setText(item);
            button.setGravity(Gravity.CENTER);
            button.setTextColor(Color.BLACK);
            button.setTextSize(TypedValue.COMPLEX_UNIT_SP, 13);
            // A null listener, as after dismiss(), makes taps do nothing.
            button.setOnClickListener(v -> {
                if (listener != null) {
                    listener.onButtonClick(item);
                }
            });
            // Width 0 with weight 1 gives every button an equal share of the row, and each is 40dp
            // tall.
            row.addView(button, new LayoutParams(0, AppUtils.dpToPx(activity, 40), 1f));
        }
        addView(row, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    public void setOnButtonClickListener(QuickInputListener listener) {
        this.listener = listener;
    }

    public void dismiss() {
        // This only detaches the listener. The strip stays in place and its buttons stop
        // reporting.
        listener = null;
    }
}
