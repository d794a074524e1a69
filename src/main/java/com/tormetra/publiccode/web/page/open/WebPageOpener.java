package com.tormetra.publiccode.web.page.open;

import android.content.Context;
import android.content.Intent;

import com.cy.browser.BrowserActivity;

/**
 * Opens an address of the transcoding service in the browser.
 */
public class WebPageOpener {

    public static void openTranscodeUrl(Context context, String url) {
        Intent intent = new Intent(context, BrowserActivity.class);
        intent.putExtra("url", url);
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
    }
}
