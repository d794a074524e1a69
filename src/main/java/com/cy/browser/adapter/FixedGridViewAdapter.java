/*
 * Adapter for a GridView. getView inflates a cell once, keeps its views in a SiteViewHolder tag
 * and rebinds them for every position. The list is the caller's own, and getCount reads its size
 * each time, so changes show after notifyDataSetChanged. The title colour comes from
 * BrowserApplication.nightMode at bind time.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.ImageLoader;
import com.cy.browser.utils.PositionLabelEntity;

import java.util.List;

/**
 * Site grid of the home page (the fixed sites, positionid 4): one cell per site, its icon when the
 * row has one and its title. The header opens the site's url on a tap.
 */
public class FixedGridViewAdapter extends BaseAdapter {

    private Context context;
    private LayoutInflater inflater;
    private List<PositionLabelEntity> list;

    public FixedGridViewAdapter(Context context, List<PositionLabelEntity> list) {
        this.context = context;
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        // The list must be non-null; there is no null check here.
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids follow the list order rather than the sites.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        SiteViewHolder holder;
        // convertView is a recycled cell when not null; its holder comes from the tag set when it
        // was first inflated.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_site_grid, parent, false);
            holder = new SiteViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.site_icon);
            holder.title = (TextView) convertView.findViewById(R.id.site_title);
            convertView.setTag(holder);
        } else {
            holder = (SiteViewHolder) convertView.getTag();
        }

        PositionLabelEntity site = list.get(position);
        holder.title.setText(site.getTitle());
        // Set on every bind because a recycled cell may carry the other mode's colour; a change of
        // nightMode shows only once cells are bound again.
        if (BrowserApplication.nightMode) {
            holder.title.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.title.setTextColor(Color.parseColor("#333333"));
        }
        // Both branches set visibility, since a recycled cell may have been hidden for an earlier
        // site without an image.
        if (TextUtils.isEmpty(site.getImg())) {
            holder.icon.setVisibility(View.GONE);
        } else {
            holder.icon.setVisibility(View.VISIBLE);
            ImageLoader.loadWithFallback(context, site.getImg(), holder.icon);
        }
        return convertView;
    }

    class SiteViewHolder {
        ImageView icon;
        TextView title;
    }
}
