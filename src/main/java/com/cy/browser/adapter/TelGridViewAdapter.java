/*
 * Backs the phone grid with a list of GameItem entries. Recycled cells keep their two labels in a
 * holder stored as the view's tag. The name colour follows the global night-mode flag, read at
 * each bind, while the number keeps the colour from its layout.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.graphics.Color;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.R;
import com.cy.browser.utils.GameItem;

import java.util.List;

/**
 * Phone grid of the home page: each cell shows a hotline's name and its number (kept in the
 * item's url); the header dials the number on a tap.
 */
public class TelGridViewAdapter extends BaseAdapter {

    private LayoutInflater inflater;
    /**
     * Only the reference is stored, so the caller must notify the adapter after changing the list.
     */
    private List<GameItem> list;

    public TelGridViewAdapter(Context context, List<GameItem> list) {
        this.list = list;
        inflater = LayoutInflater.from(context);
    }

    @Override
    public int getCount() {
        return list.size();
    }

    @Override
    public Object getItem(int position) {
        return list.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The id is just the position, so ids shift when items are added or removed.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        TelViewHolder holder;
        // Inflates and builds a holder only when nothing is recycled; otherwise the stored holder
        // is reused.
        if (convertView == null) {
            convertView = inflater.inflate(R.layout.item_home_tel_grid, parent, false);
            holder = new TelViewHolder();
            holder.name = (TextView) convertView.findViewById(R.id.tel_name);
            holder.number = (TextView) convertView.findViewById(R.id.tel_number);
            convertView.setTag(holder);
        } else {
            holder = (TelViewHolder) convertView.getTag();
        }

        GameItem item = list.get(position);
        holder.name.setText(item.getTitle());
        // The number shown is the item's url field, set as plain text.
        holder.number.setText(item.getUrl());
        // Read on every bind, so cells change colour after the next refresh following a theme
        // switch.
        if (BrowserApplication.nightMode) {
            holder.name.setTextColor(Color.parseColor("#999999"));
        } else {
            holder.name.setTextColor(Color.parseColor("#333333"));
        }
        return convertView;
    }

    class TelViewHolder {
        TextView name;
        TextView number;
    }
}
