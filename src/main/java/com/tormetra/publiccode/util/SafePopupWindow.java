/*
 * Extends PopupWindow so that showing, dismissing and setting the dismiss listener catch any
 * Exception from the platform code. The exception is only printed, and the call returns normally
 * with the popup left as it was. Callers get no signal that a call failed.
 */
package com.tormetra.publiccode.util;

import android.content.Context;
import android.view.View;
import android.widget.PopupWindow;

public class SafePopupWindow extends PopupWindow {
    /**
     * The parameter named contentView is a Context here, passed to PopupWindow(Context); the
     * content view must be set afterwards.
     */
    public SafePopupWindow(Context contentView) {
        super(contentView);
    }
    public SafePopupWindow(View contentView) {
        super(contentView);
    }

    @Override
    public void dismiss() {
        try {
            super.dismiss();
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void setOnDismissListener(OnDismissListener onDismissListener) {
        try {
            super.setOnDismissListener(onDismissListener);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAsDropDown(View anchor) {
        try {
            super.showAsDropDown(anchor);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    @Override
    public void showAtLocation(View parent, int gravity, int x, int y) {
        try {
            super.showAtLocation(parent, gravity, x, y);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }
}
