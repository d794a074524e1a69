/*
 * Pull-down header for a SmartRefreshLayout list. It is one centred TextView whose label follows
 * the layout's refresh state, and the layout drives it only through onStateChanged.
 */
package com.tormetra.publiccode.view;

import android.content.Context;
import android.view.Gravity;
import android.widget.TextView;

import androidx.annotation.NonNull;

import com.scwang.smart.refresh.layout.api.RefreshLayout;
import com.scwang.smart.refresh.layout.constant.RefreshState;
import com.scwang.smart.refresh.layout.simple.SimpleComponent;

/**
 * Pull-down header of the catalogue list (loads the catalogue's previous page).
 */
public class RefreshHeader extends SimpleComponent implements com.scwang.smart.refresh.layout.api.RefreshHeader {
    private final TextView textView;

    public RefreshHeader(Context context) {
        super(context, null, 0);
        textView = new TextView(context);
        textView.setGravity(Gravity.CENTER);
        // Turns 12 dp of vertical padding into pixels, e.g. 36 px at density 3.0; the int cast
        // drops any fraction.
        int padding = (int) (12 * context.getResources().getDisplayMetrics().density);
        textView.setPadding(0, padding, 0, padding);
        textView.setText("下拉加载更多");
        addView(textView, new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.WRAP_CONTENT));
    }

    @Override
    public void onStateChanged(@NonNull RefreshLayout refreshLayout, @NonNull RefreshState oldState, @NonNull RefreshState newState) {
        // ReleaseToRefresh and Refreshing each get their own label; every other state, including
        // the return to idle after loading, goes back to the pull prompt.
        switch (newState) {
            case ReleaseToRefresh:
                textView.setText("释放加载更多");
                break;
            case Refreshing:
                textView.setText("正在加载…");
                break;
            default:
                textView.setText("下拉加载更多");
                break;
        }
    }
}
