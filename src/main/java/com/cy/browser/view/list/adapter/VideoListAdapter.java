/*
 * Backs a list of FolderEntity rows shown with the item_webvideo layout. getView builds a new row
 * per position showing the entity's url and a fixed close image, and tags the row with the entity.
 * removeItem deletes the entity's label through the AdBlockDao given to the constructor before
 * dropping it from the list, which keeps the stored record and the list in step. The list is kept
 * as the same reference the caller passed, so removeItem and moveItem change the caller's list
 * too.
 */
package com.cy.browser.view.list.adapter;

import android.annotation.SuppressLint;
import android.content.Context;
import android.graphics.drawable.Drawable;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.cy.browser.R;
import com.cy.browser.database.AdBlockDao;
import com.cy.browser.entity.FolderEntity;
import com.cy.browser.listener.ItemListener;

import java.lang.ref.SoftReference;
import java.util.HashMap;
import java.util.List;

@SuppressLint("UseSparseArrays")
public class VideoListAdapter {

    private Context context;
    private List<FolderEntity> items;
    private LayoutInflater inflater;
    private AdBlockDao deleteListener;

    private ItemListener itemListener = null;

    private HashMap<Integer, SoftReference<Drawable>> imageCache;

    public VideoListAdapter(Context context, List<FolderEntity> items, AdBlockDao deleteListener) {
        this.context = context;
        this.inflater = LayoutInflater.from(context);
        this.items = items;
        imageCache = new HashMap<Integer, SoftReference<Drawable>>();
        this.deleteListener = deleteListener;
    }

    public int getCount() {
        return items.size();
    }

    public FolderEntity getItem(int position) {
        return items.get(position);
    }

    /**
     * Returns null when position is at or past the end; a negative position is not checked here
     * and reaches items.get.
     */
    public View getView(int position) {
        View view = null;
        if (position < items.size()) {
            FolderEntity entity = items.get(position);
            // Inflates with no parent and never reuses an earlier row, so every call builds a new
            // view.
            view = inflater.inflate(R.layout.item_webvideo, null);
            ImageView tabImage = (ImageView) view.findViewById(R.id.tabImage);
            TextView mTitle = (TextView) view.findViewById(R.id.pageurl);
            mTitle.setText(entity.getUrl());
            tabImage.setImageResource(R.drawable.closeimg);
            // The tag carries the entity, so code holding only the row view can read it back.
            view.setTag(entity);
        }
        return view;
    }



    public void removeItem(int position) {
        // The store is updated first; if deleteLabel throws, the list entry stays in place.
        if (position < getCount()) {
            deleteListener.deleteLabel(items.get(position).getId());
            items.remove(position);
        }
    }

    public void setItemListener(ItemListener listener) {
        itemListener = listener;
    }

    /**
     * After removing from, the later entries shift down, so to indexes the shortened list: moving
     * 0 to 2 in [A,B,C] gives [B,C,A].
     */
    public void moveItem(int from, int to) {
        FolderEntity tempItem = items.get(from);
        items.remove(from);
        items.add(to, tempItem);
    }

}
