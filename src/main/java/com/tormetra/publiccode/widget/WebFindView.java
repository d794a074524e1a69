/*
 * Find-in-page bar built in code: an input that takes the spare width, a grey count label and
 * three text buttons. Each button reports its fixed index to the InputListener, and every edit
 * reports the input's whole current text. The input itself is handed to the listener once, at the
 * end of construction. update() is the only place the count label changes.
 */
package com.tormetra.publiccode.widget;

import android.content.Context;
import android.graphics.Color;
import android.text.Editable;
import android.text.TextWatcher;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.interfaces.InputListener;
import com.tormetra.publiccode.util.AppUtils;

/**
 * The find-in-page bar: the search input, the match count and previous / next / close. It tells
 * the listener the input (onInputReady), every typed text (onTextEntered) and the buttons
 * (onIndexChanged 1 previous, 2 next, 4 close).
 */
public class WebFindView extends LinearLayout {

    /**
     * Public, so whoever holds the bar can read or change the search text directly.
     */
    public final EditText inputView;
    private final TextView countView;

    public WebFindView(Context context, final InputListener listener) {
        super(context);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(context, 8);
        setPadding(pad, 0, pad, 0);

        inputView = new EditText(context);
        inputView.setSingleLine(true);
        inputView.setHint("页内查找");
        inputView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        // A width of 0 with weight 1 lets the input fill whatever width the count label and
        // buttons leave; its height is 48 dp.
        addView(inputView, new LayoutParams(0, AppUtils.dpToPx(context, 48), 1f));

        countView = new TextView(context);
        countView.setTextColor(0xFF999999);
        countView.setPadding(pad, 0, pad, 0);
        addView(countView, new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.WRAP_CONTENT));

        // These indices, 1, 2 and 4, are the values onIndexChanged receives; no button uses 3.
        addButton(context, "上一个", 1, listener);
        addButton(context, "下一个", 2, listener);
        addButton(context, "关闭", 4, listener);

        inputView.addTextChangedListener(new TextWatcher() {
            @Override
            public void beforeTextChanged(CharSequence s, int start, int count, int after) {
            }

            @Override
            public void onTextChanged(CharSequence s, int start, int before, int count) {
            }

            @Override
            public void afterTextChanged(Editable s) {
                if (listener != null) {
                    listener.onTextEntered(s.toString());
                }
            }
        });
        // Runs last, after the watcher is attached, so any text the listener puts into the input
        // is reported through onTextEntered.
        if (listener != null) {
            listener.onInputReady(inputView);
        }
    }

    private void addButton(Context context, String text, final int index, final InputListener listener) {
        TextView button = new TextView(context);
        button.setText(text);
        button.setGravity(Gravity.CENTER);
        button.setTextColor(0xFF333333);
        int pad = AppUtils.dpToPx(context, 8);
        button.setPadding(pad, 0, pad, 0);
        // Each lambda captures its own index, so one listener can handle all three buttons.
        button.setOnClickListener(v -> {
            if (listener != null) {
                listener.onIndexChanged(index);
            }
        });
        addView(button, new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(context, 48)));
    }

    /**
     * Shows the match text (for example "2/5") while find has matches, nothing otherwise.
     */
    public void update(boolean find, String title) {
        // A false find or a null title clears the label; e.g. update(false, "0/0") shows nothing.
        countView.setText(find && title != null ? title : "");
    }
}
