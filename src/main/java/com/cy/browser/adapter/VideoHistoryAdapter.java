/*
 * Shows a list of WebVideBean entries through the BaseAdapter base class: getLayoutId names the
 * row layout, onCreateViewHolder wraps each row in a holder, and onBindViewHolder writes the
 * bean's title into that holder's text view.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.webViewVideo.WebVideBean;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ViewUtils;

public class VideoHistoryAdapter extends BaseAdapter<WebVideBean, VideoHistoryAdapter.VideoHistoryHolder> {

    public VideoHistoryAdapter(Context context) {
        super(context);
    }


    @Override
    protected VideoHistoryHolder onCreateViewHolder(View view) {
        return new VideoHistoryHolder(view);
    }

    @Override
    protected void onBindViewHolder(VideoHistoryHolder holder, WebVideBean bean, int position) {
        ViewUtils.setText( holder.titleView, bean.getTitle());
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_webvideo_history_item;
    }

    public static class VideoHistoryHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public VideoHistoryHolder(View itemView) {
            super(itemView);
            // The text_title view is looked up once when the holder is created, so each later bind
            // reuses the stored view instead of searching the row again.
            titleView = itemView.findViewById(R.id.text_title);

        }

    }
}
