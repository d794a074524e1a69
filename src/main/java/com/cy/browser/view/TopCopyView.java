/*
 * Reads the primary clipboard once at construction and shows its trimmed text with an action
 * label. Text equal to ClipboardCache.lastClipText is skipped, and isShowing stores the offered
 * text there so later instances skip the same clip. A click anywhere on the row sends the label, a
 * bar and the text to the listener.
 */
package com.cy.browser.view;

import android.app.Activity;
import android.content.ClipData;
import android.content.ClipboardManager;
import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.util.TypedValue;
import android.view.Gravity;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.tormetra.publiccode.util.AppUtils;
import com.tormetra.publiccode.util.ClipboardCache;

/**
 * The row above the address input that offers the text last copied to the clipboard: "访问" for an
 * address, "搜索" for other text. A tap hands "操作|text" (two characters, a bar, the text) to the
 * listener. Each clipboard text is offered once (ClipboardCache).
 */
public class TopCopyView extends LinearLayout {

    public interface CopyButtonListener {
        void onButtonClick(String text);
    }

    private CopyButtonListener listener;
    private final TextView textView;
    private final TextView actionView;
    /**
     * This stays null when the clipboard held nothing new. The labels then stay empty and clicks
     * send nothing.
     */
    private String clipText;

    public TopCopyView(Activity activity) {
        super(activity);
        setOrientation(HORIZONTAL);
        setGravity(Gravity.CENTER_VERTICAL);
        setBackgroundColor(Color.WHITE);
        int pad = AppUtils.dpToPx(activity, 12);
        setPadding(pad, 0, pad, 0);

        textView = new TextView(activity);
        textView.setSingleLine(true);
        textView.setEllipsize(TextUtils.TruncateAt.END);
        textView.setTextColor(0xFF333333);
        textView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        addView(textView, new LayoutParams(0, AppUtils.dpToPx(activity, 48), 1f));
        textView.setGravity(Gravity.CENTER_VERTICAL);

        actionView = new TextView(activity);
        actionView.setTextColor(0xFF2196F3);
        actionView.setTextSize(TypedValue.COMPLEX_UNIT_SP, 14);
        actionView.setGravity(Gravity.CENTER);
        actionView.setPadding(pad, 0, 0, 0);
        addView(actionView, new LayoutParams(LayoutParams.WRAP_CONTENT, AppUtils.dpToPx(activity, 48)));

        // The clipboard is read only here, so later clipboard changes do not update this view.
        readClipboard(activity);
        setOnClickListener(v -> {
            if (listener != null && clipText != null) {
                // The message is built from the label's current text: "cats", if AppUtils.isUrl
                // rejects it, is sent as "搜索|cats".
                listener.onButtonClick(actionView.getText() + "|" + clipText);
            }
        });
    }

    private void readClipboard(Context context) {
        // Any exception while reading leaves clipText null.
        try {
            ClipboardManager cm = (ClipboardManager) context.getSystemService(Context.CLIPBOARD_SERVICE);
            ClipData clip = cm == null ? null : cm.getPrimaryClip();
            if (clip != null && clip.getItemCount() > 0 && clip.getItemAt(0).getText() != null) {
                String text = clip.getItemAt(0).getText().toString().trim();
                // Text is trimmed before the comparison, so "  abc " matches a stored "abc".
                if (!text.isEmpty() && !text.equals(ClipboardCache.lastClipText)) {
                    clipText = text;
                }
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
        if (clipText != null) {
            textView.setText(clipText);
            actionView.setText(AppUtils.isUrl(clipText) ? "访问" : "搜索");
        }
    }

    public void setOnButtonClickListener(CopyButtonListener listener) {
        this.listener = listener;
    }

    /**
     * Whether there is new clipboard text to offer; asking marks it as offered.
     */
    public boolean isShowing() {
        if (clipText == null) {
            return false;
        }
        // Calling this has a side effect: another TopCopyView built while the clipboard still
        // holds this text shows nothing.
        ClipboardCache.lastClipText = clipText;
        return true;
    }

    public void dismiss() {
        // This only detaches the listener, and clicks afterwards send nothing.
        listener = null;
    }
}
