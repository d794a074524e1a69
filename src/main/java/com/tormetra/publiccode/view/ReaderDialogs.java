/*
 * Builds two AlertDialogs for the reader from static methods, and keeps no state between calls.
 * openSearch fills an editable line with the current address and, on the positive button, starts
 * BrowserActivity with the trimmed text under the "url" extra. showFeedback shows a question and
 * passes the positive button on to the caller's listener.
 */
package com.tormetra.publiccode.view;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.text.TextUtils;
import android.widget.EditText;

import com.cy.browser.BrowserActivity;

/**
 * Small dialogs of the reader: the address box and the feedback offer after leaving the reader.
 */
public class ReaderDialogs {

    /**
     * Runs only from the positive "反馈" button; cancelling the dialog never reaches it.
     */
    public interface FeedbackListener {
        void onFeedback();
    }

    /**
     * Address box over the reader; the address entered opens in the browser.
     */
    public static void openSearch(final Activity activity, String currentUrl) {
        // Because all text is selected on focus, typing replaces the filled-in address instead of
        // adding to it.
        final EditText input = new EditText(activity);
        input.setSingleLine(true);
        input.setText(currentUrl);
        input.setSelectAllOnFocus(true);
        new AlertDialog.Builder(activity)
                .setView(input)
                .setNegativeButton("取消", null)
                .setPositiveButton("前往", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        String url = input.getText().toString().trim();
                        // Blank or whitespace-only input, e.g. "  ", trims to empty, and the
                        // dialog closes without opening anything.
                        if (TextUtils.isEmpty(url)) {
                            return;
                        }
                        Intent intent = new Intent(activity, BrowserActivity.class);
                        intent.putExtra("url", url);
                        activity.startActivity(intent);
                    }
                })
                .show();
    }

    /**
     * Offers to report a reading-mode problem; message replaces the default question when given.
     */
    public static void showFeedback(Activity activity, String message, int type, final FeedbackListener listener) {
        new AlertDialog.Builder(activity)
                .setMessage(TextUtils.isEmpty(message) ? "阅读模式使用中遇到问题？" : message)
                .setNegativeButton("取消", null)
                .setPositiveButton("反馈", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        listener.onFeedback();
                    }
                })
                .show();
    }
}
