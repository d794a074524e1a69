package com.tormetra.publiccode.view;

import android.content.Context;

/**
 * A dialog the callers place at the bottom of the screen (download, install and search-engine
 * choices, folder choice); each sets its own content view, size and gravity on its window.
 */
public class BottomDialog extends BaseDialog {

    public BottomDialog(Context context, int themeResId) {
        super(context, themeResId);
    }
}
