/*
 * Adapts a list of FolderEntity shortcuts to cells for ScrollLayout and edits that same list in
 * place. delete removes one entry and exchange moves one, and each change is followed by
 * notifyDataSetChanged. The list passed in is kept, not copied, so the caller sees every change in
 * its own list.
 */
package com.cy.browser.view.nav.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.bumptech.glide.Glide;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.entity.FolderEntity;

import java.util.ArrayList;

import org.adblockplus.libadblockplus.R;

/**
 * Cells of the home shortcut editor: icon and title of each shortcut. delete and exchange change
 * the list the editor saves on confirm.
 */
public class ItemListAdapter extends BaseAdapter {

    private Context context;
    private ArrayList<FolderEntity> items;
    private AdBlockDao dao;

    public ItemListAdapter(Context context, ArrayList<FolderEntity> items, AdBlockDao dao) {
        this.context = context;
        // A null list becomes an empty one, so getCount and the edit methods never meet null.
        this.items = items == null ? new ArrayList<FolderEntity>() : items;
        this.dao = dao;
    }

    @Override
    public int getCount() {
        return items.size();
    }

    @Override
    public Object getItem(int position) {
        return items.get(position);
    }

    @Override
    public long getItemId(int position) {
        // The position doubles as the id, so ids shift after delete or exchange.
        return position;
    }

    @Override
    public View getView(int position, View convertView, ViewGroup parent) {
        View view = convertView;
        if (view == null) {
            view = LayoutInflater.from(context).inflate(R.layout.item_lable_cell, parent, false);
        }
        FolderEntity item = items.get(position);
        ImageView icon = view.findViewById(R.id.item_lable_icon);
        TextView title = view.findViewById(R.id.item_lable_title);
        title.setText(item.getTitle());
        // Clearing first cancels any load still running for a reused view, so a stale icon cannot
        // arrive later. The placeholder shows until the tag's image loads, and an empty or null
        // tag keeps it.
        Glide.with(context).clear(icon);
        icon.setImageResource(R.drawable.favorite_link);
        if (item.getTag() != null && !item.getTag().isEmpty()) {
            Glide.with(context).load(item.getTag()).into(icon);
        }
        return view;
    }

    public void delete(int position) {
        // Out-of-range positions are ignored without a notify.
        if (position >= 0 && position < items.size()) {
            items.remove(position);
            notifyDataSetChanged();
        }
    }

    /**
     * Moves the item at from to to; the items between shift by one.
     */
    public void exchange(int from, int to) {
        if (from < 0 || to < 0 || from >= items.size() || to >= items.size()) {
            return;
        }
        // This is a remove and insert, not a swap: A B C D with exchange(0, 2) gives B C A D.
        FolderEntity moved = items.remove(from);
        items.add(to, moved);
        notifyDataSetChanged();
    }
}
