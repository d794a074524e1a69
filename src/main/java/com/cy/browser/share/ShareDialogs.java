/*
 * Builds a bottom sheet from the dialog_share layout whose three buttons all dismiss the dialog.
 * The two share buttons then pass the same title, thumbnail, url and WeChat API object to
 * BrowserUtils.shareWebpageToWeChat, differing only in the target string.
 */
package com.cy.browser.share;

import android.app.Activity;
import android.app.Dialog;
import android.graphics.Bitmap;
import android.view.Gravity;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;

import com.cy.browser.utils.BrowserUtils;
import com.tencent.mm.opensdk.openapi.IWXAPI;

import org.adblockplus.libadblockplus.R;

/**
 * Share sheets of the browser.
 */
public class ShareDialogs {

    /**
     * Offers to send the page (title, url, screenshot as thumbnail) to a WeChat friend or to the
     * WeChat moments.
     */
    public static void showWebShareDialog(final Activity activity, final String title, final String url,
                                          final Bitmap thumb, final IWXAPI api) {
        final Dialog dialog = new Dialog(activity, R.style.ActionSheetDialogStyle);
        View view = View.inflate(activity, R.layout.dialog_share, null);
        view.findViewById(R.id.share_wechat_friend).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // The dialog is closed before the share call, so it is gone even if sharing fails.
                dialog.dismiss();
                BrowserUtils.shareWebpageToWeChat("friend", title, thumb, url, api, activity);
            }
        });
        view.findViewById(R.id.share_wechat_circle).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
                BrowserUtils.shareWebpageToWeChat("circle", title, thumb, url, api, activity);
            }
        });
        view.findViewById(R.id.share_cancel).setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                dialog.dismiss();
            }
        });
        dialog.setContentView(view);
        Window window = dialog.getWindow();
        // Bottom gravity plus a width equal to the screen width makes the dialog span the full
        // width at the foot of the screen. Without a window, the dialog shows with its style's
        // defaults.
        if (window != null) {
            window.setGravity(Gravity.BOTTOM);
            WindowManager.LayoutParams lp = window.getAttributes();
            lp.width = activity.getResources().getDisplayMetrics().widthPixels;
            window.setAttributes(lp);
        }
        dialog.show();
    }
}
