package com.tormetra.publiccode.view;

import android.content.Context;
import android.graphics.Color;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextPaint;
import android.text.style.ClickableSpan;
import android.view.View;

/**
 * Turns an agreement title inside a text (e.g. "《隐私政策》") into a tappable link.
 */
public class LinkSpanHelper {

    /**
     * Links the first occurrence of link in text. type tells which agreement it names (1 privacy
     * policy, 2 service agreement); both open the in-app user agreement, which states the privacy
     * terms. A non-null listener is run instead.
     */
    public static void setLinkSpan(final Context context, SpannableString spannable, String text, String link,
                                   final int type, final View.OnClickListener listener) {
        int start = text.indexOf(link);
        if (start < 0) {
            return;
        }
        spannable.setSpan(new ClickableSpan() {
            @Override
            public void onClick(View widget) {
                if (listener != null) {
                    listener.onClick(widget);
                } else {
                    AgreementDialog.open(context, 1, null);
                }
            }

            @Override
            public void updateDrawState(TextPaint ds) {
                ds.setColor(Color.parseColor("#2A7BE4"));
                ds.setUnderlineText(false);
            }
        }, start, start + link.length(), Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
    }
}
