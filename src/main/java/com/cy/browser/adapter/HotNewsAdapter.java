/*
 * Shows one page of a string list as news titles, with the page chosen by curIndex and sized by
 * pageSize. Positions inside the adapter are offsets into that page, so getCount, getItem,
 * getItemId and getView all add curIndex * pageSize to reach mDatas. Two random picks made in the
 * constructor decide which rows carry a badge, and they stay fixed for the adapter's lifetime.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;

import java.util.List;
import java.util.Random;

public class HotNewsAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    private List<String> mDatas;
    private int curIndex;
    private int pageSize;

    private int count1;
    private int count2;

    public HotNewsAdapter(Context context, List<String> mDatas, int index, int pageSize) {
        inflater = LayoutInflater.from(context);
        this.mDatas = mDatas;
        this.curIndex = index;
        this.pageSize = pageSize;

        //生成随机数(0-4)

        Random random = new Random();

        // Each pick is 0 to 4, so only the first five rows of a page can show a badge, and when
        // both picks match just one row does.
        count1 = random.nextInt(5);
        count2 = random.nextInt(5);

    }

    @Override
    public int getCount() {
        int count = 0;
        // On the last page the count is the remainder. With 23 titles, pageSize 10 and curIndex 2,
        // 23 <= 30 gives 23 - 20 = 3 rows; with curIndex 1, 23 > 20 gives a full 10.
        if (mDatas.size() <= (curIndex + 1) * pageSize) {
            count = mDatas.size() - (curIndex) * pageSize;
        } else {
            count = pageSize;
        }
        return count;
    }

    @Override
    public Object getItem(int position) {
        return mDatas.get(position + curIndex * pageSize);
    }

    @Override
    public long getItemId(int position) {
        return position + curIndex * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        NewsViewHolder viewHolder;
        if (null == convertView) {
            convertView = inflater.inflate(R.layout.item_hot_news_list, parent, false);

            viewHolder = new NewsViewHolder();
            viewHolder.title = (TextView) convertView.findViewById(R.id.news_title_tv);
            viewHolder.badge = (ImageView) convertView.findViewById(R.id.news_badge_iv);
            convertView.setTag(viewHolder);
        } else {
            viewHolder = (NewsViewHolder) convertView.getTag();
        }

        if(BrowserApplication.nightMode){
            viewHolder.title.setTextColor(Color.parseColor("#999999"));
        }else{
            viewHolder.title.setTextColor(Color.parseColor("#333333"));
        }


        // Visibility is set in both branches so a recycled row never carries a badge from the row
        // it last showed.
        int currentPostion = curIndex * pageSize + position;

        //默认不显示

        if (count1 == position || count2 == position) {

            viewHolder.badge.setVisibility(View.VISIBLE);
        } else {
            viewHolder.badge.setVisibility(View.GONE);
        }


        viewHolder.title.setText(mDatas.get(currentPostion));
        return convertView;
    }

    class NewsViewHolder {

        TextView title;
        ImageView badge;
    }

}
