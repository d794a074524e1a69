/*
 * Shows one fixed-size window of a shared FolderEntity list, so several adapters, one per pager
 * page, can read the same list. Each lookup (count, item, id and view) adds page * pageSize to the
 * cell position. getView reuses recycled cells through a holder kept in the view's tag. It colours
 * the title from the global night-mode flag and picks the icon by looking up a drawable named
 * after the entity's tag.
 */
package com.cy.browser.adapter;

import android.app.Activity;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.utils.ImageLoader;

import java.util.List;

/**
 * One page of the home page's shortcut pager: the slice of the shared shortcut list that starts at
 * page * pageSize. Each cell shows the shortcut's icon (a bundled "r" + name drawable when there is
 * one, else the image from its url) and its title.
 */
public class GridViewAdapter extends BaseAdapter {

    private Activity activity;
    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so changes made to the list elsewhere change this page's count
     * and cells on the next refresh.
     */
    private List<FolderEntity> list;
    private int page;
    private int pageSize;

    public GridViewAdapter(Activity activity, List<FolderEntity> list, int page, int pageSize) {
        this.activity = activity;
        this.list = list;
        this.page = page;
        this.pageSize = pageSize;
        inflater = LayoutInflater.from(activity);
    }

    @Override
    public int getCount() {
        // The last page holds what is left over, e.g. 17 shortcuts of 16 per page leave 1.
        if (list.size() <= (page + 1) * pageSize) {
            return list.size() - page * pageSize;
        }
        return pageSize;
    }

    @Override
    public Object getItem(int position) {
        // Cell position maps to an absolute index, e.g. page 2 with 16 per page and position 3
        // gives index 35.
        return list.get(position + page * pageSize);
    }

    @Override
    public long getItemId(int position) {
        // The id is the absolute index, so ids differ between pages that share the list.
        return position + page * pageSize;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        ShortcutViewHolder holder;
        // A new cell is inflated only when nothing is recycled; its holder is stored as the tag so
        // later binds skip findViewById.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_shortcut, parent, false);
            holder = new ShortcutViewHolder();
            holder.icon = (ImageView) convertView.findViewById(R.id.shortcut_icon);
            holder.title = (TextView) convertView.findViewById(R.id.shortcut_title);
            convertView.setTag(holder);
        } else {
            holder = (ShortcutViewHolder) convertView.getTag();
        }

        FolderEntity entity = list.get(position + page * pageSize);
        holder.title.setText(entity.getTitle());
        // The flag is read at bind time, so a theme switch shows only after the grid is rebound.
        if (BrowserApplication.nightMode) {
            holder.title.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.title.setTextColor(Color.parseColor("#333333"));
        }

        String image = entity.getTag();
        int resId = 0;
        if (image != null && !image.equals("")) {
            String name = image;
            // For a URL tag, only the last path segment without its extension is kept, e.g. a tag
            // ending in "/news.png" gives "news" and the lookup of "rnews"; tags not starting with
            // "http" are used whole.
            if (name.startsWith("http")) {
                name = name.substring(name.lastIndexOf("/") + 1);
                if (name.contains(".")) {
                    name = name.substring(0, name.lastIndexOf("."));
                }
            }
            // getIdentifier returns 0 when no such drawable exists, which sends the cell to the
            // image loader below.
            resId = activity.getResources().getIdentifier("r" + name, "drawable", activity.getPackageName());
        }
        if (resId != 0) {
            holder.icon.setImageResource(resId);
        } else {
            // Also reached with a null or empty tag, since resId then stays 0.
            ImageLoader.loadWithFallback(activity, image, holder.icon);
        }
        return convertView;
    }

    class ShortcutViewHolder {
        ImageView icon;
        TextView title;
    }
}
