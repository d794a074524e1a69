package com.tormetra.publiccode.view;

import android.content.Context;
import android.webkit.WebView;

/**
 * Off-screen WebView the reader loads a novel's catalogue in to read its chapter list.
 */
public class MyWebView extends WebView {

    public MyWebView(Context context) {
        super(context);
    }

    public void evaluateScript(String script) {
        evaluateJavascript(script, null);
    }
}
