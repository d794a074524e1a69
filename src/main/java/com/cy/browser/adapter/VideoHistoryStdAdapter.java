/*
 * Binds WebVideBean rows to a title view, like the plain history adapter, but highlights the
 * entries that match the video URL or page URL given through the two filter setters. Each bind
 * colors the title blue (#027AFF) on a match and white otherwise, then sets the title. The filters
 * are read only at bind time, so rows already on screen keep their old color until they are bound
 * again.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.View;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.R;
import com.cy.browser.webViewVideo.WebVideBean;
import com.tormetra.publiccode.adapter.BaseAdapter;
import com.tormetra.publiccode.util.ViewUtils;

public class VideoHistoryStdAdapter extends BaseAdapter<WebVideBean, VideoHistoryStdAdapter.VideoHistoryHolder> {

    public VideoHistoryStdAdapter(Context context) {
        super(context);
    }

    /**
     * A null filter matches nothing, and a match on either filter is enough to highlight a row.
     */
    private String videoUrlFilter ;
    public void setVideoUrlFilter(String url){
        this.videoUrlFilter = url;
    }

    private String pageUrlFilter ;
    public void setPageUrlFilter(String url){
        this.pageUrlFilter = url;
    }
    @Override
    protected VideoHistoryHolder onCreateViewHolder(View view) {
        return new VideoHistoryHolder(view);
    }

    @Override
    protected void onBindViewHolder(VideoHistoryHolder holder, WebVideBean bean, int position) {
        // Any exception while binding, from color parsing or the bean getters, is printed and
        // swallowed, so one bad bean does not stop the rest of the list from binding.
        try {
            // A bean with a null video or page URL simply does not match that filter, so the row
            // still gets its color and title.
            if ((videoUrlFilter!=null && videoUrlFilter.equals(bean.getVideoUrl())) || (pageUrlFilter!=null && pageUrlFilter.equals(bean.getPageUrl()))){
                ViewUtils.setTextColor(holder.titleView,Color.parseColor("#027AFF"));
            }else {
                ViewUtils.setTextColor(holder.titleView, Color.parseColor("#ffffff"));
            }
            ViewUtils.setText(holder.titleView, bean.getTitle());
        }catch (Exception e){
            e.printStackTrace();
        }
    }

    @Override
    protected int getLayoutId() {
        return R.layout.dialog_webvideo_history_item_std;
    }

    public static class VideoHistoryHolder extends RecyclerView.ViewHolder{
        TextView titleView;

        public VideoHistoryHolder(View itemView) {
            super(itemView);
            titleView = itemView.findViewById(R.id.text_title);

        }

    }
}
