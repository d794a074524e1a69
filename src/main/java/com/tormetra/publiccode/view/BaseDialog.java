/*
 * Adds nothing to Dialog; its two constructors pass the context and an optional theme resource
 * straight through.
 */
package com.tormetra.publiccode.view;

import android.app.Dialog;
import android.content.Context;

/**
 * Common base of the app's dialogs.
 */
public class BaseDialog extends Dialog {

    public BaseDialog(Context context) {
        super(context);
    }

    public BaseDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
