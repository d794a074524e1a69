/*
 * Backs a GridView of ImageSys images and keeps the selection as positions in selectItems rather
 * than as images. Changes go to the owning screen as Handler messages: 4 after any selection
 * change and 8 for a delete request carrying the image. Long presses on the grid and on each photo
 * both go to the same listener. setData clears the selection, since the old positions would
 * otherwise point at other images.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.content.Intent;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.GridView;
import android.widget.ImageView;

import com.cy.browser.R;
import com.cy.browser.utils.FileUriUtils;
import com.cy.browser.utils.ImageLoader;
import com.tormetra.publiccode.bean.ImageSys;
import com.tormetra.publiccode.util.AppUtils;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

/**
 * Grid of the gallery images (PhotoActivity). In edit mode a tap selects or unselects an image and
 * the handler gets message 4; otherwise a tap shows the image and the delete button sends message 8
 * with the image under "photoDelete". A long press asks the screen to enter edit mode.
 */
public class PhotoAdapter extends BaseAdapter {

    public interface ItemLongClickListener {
        void onItemLongClick();
    }

    private final Context context;
    private final Handler handler;
    private List<ImageSys> images;
    /**
     * Positions into the current images list; they are valid only until the list changes.
     */
    private final List<Integer> selectItems = new ArrayList<>();
    private boolean edit;
    private ItemLongClickListener longClickListener;

    public PhotoAdapter(Context context, List<ImageSys> images, GridView gridView, Handler handler) {
        this.context = context;
        this.images = images;
        this.handler = handler;
        // Registered once on the grid; it always consumes the long press, even when no listener is
        // set.
        gridView.setOnItemLongClickListener((parent, view, position, id) -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick();
            }
            return true;
        });
    }

    public void setItemLongClickInterface(ItemLongClickListener listener) {
        this.longClickListener = listener;
    }

    public void setData(List<ImageSys> list) {
        // A null list becomes empty, so getCount returns 0 instead of failing.
        this.images = list == null ? new ArrayList<>() : list;
        selectItems.clear();
        notifyDataSetChanged();
    }

    /**
     * Does not notify; the caller must refresh the grid to show or hide the check marks and delete
     * buttons.
     */
    public void setEdit(boolean edit) {
        this.edit = edit;
    }

    /**
     * Clears without notifying or sending message 4.
     */
    public void clearSelect() {
        selectItems.clear();
    }

    /**
     * Selects every index of the list that is passed in, e.g. 3 images give positions 0, 1 and 2,
     * then reports with message 4; the grid itself is not refreshed here.
     */
    public void setAllSetlect(List<ImageSys> list) {
        selectItems.clear();
        for (int i = 0; i < list.size(); i++) {
            selectItems.add(i);
        }
        handler.sendEmptyMessage(4);
    }

    public void setAllUnselect(List<ImageSys> list) {
        selectItems.clear();
        handler.sendEmptyMessage(4);
    }

    /**
     * Returns a copy, so callers cannot change the selection through it.
     */
    public List<Integer> getSelectItems() {
        return new ArrayList<>(selectItems);
    }

    public List<ImageSys> getSelectImages() {
        List<ImageSys> selected = new ArrayList<>();
        for (Integer position : selectItems) {
            // Positions past the end of the current list are skipped.
            if (position < images.size()) {
                selected.add(images.get(position));
            }
        }
        return selected;
    }

    @Override
    public int getCount() {
        return images.size();
    }

    @Override
    public Object getItem(int position) {
        return images.get(position);
    }

    @Override
    public long getItemId(int position) {
        return position;
    }

    @Override
    public View getView(final int position, View convertView, ViewGroup parent) {
        View view = convertView != null ? convertView
                : LayoutInflater.from(context).inflate(R.layout.item_photo, parent, false);
        final ImageSys image = images.get(position);
        ImageView photo = view.findViewById(R.id.photo_image);
        ImageView check = view.findViewById(R.id.photo_check);
        View delete = view.findViewById(R.id.photo_delete);
        ImageLoader.loadFile(context, photo, new File(image.path));
        check.setVisibility(edit ? View.VISIBLE : View.GONE);
        // Uses a linear contains, and the position rather than the image decides the check state.
        check.setImageResource(selectItems.contains(position) ? R.drawable.photo_item_checked : R.drawable.photo_item_unchecked);
        delete.setVisibility(edit ? View.GONE : View.VISIBLE);
        // Set on each bind, so the message always carries the image now shown in this recycled
        // cell.
        delete.setOnClickListener(v -> {
            Message msg = handler.obtainMessage(8);
            Bundle bundle = new Bundle();
            bundle.putSerializable("photoDelete", image);
            msg.setData(bundle);
            handler.sendMessage(msg);
        });
        photo.setOnClickListener(v -> {
            if (edit) {
                if (selectItems.contains(position)) {
                    // Integer.valueOf removes by value; remove(int) would remove by index, e.g.
                    // with positions [5, 2] a tap on 5 would try index 5.
                    selectItems.remove(Integer.valueOf(position));
                } else {
                    selectItems.add(position);
                }
                // Refreshes the check marks first, then tells the screen the selection changed.
                notifyDataSetChanged();
                handler.sendEmptyMessage(4);
            } else {
                Intent intent = new Intent(Intent.ACTION_VIEW);
                FileUriUtils.attachFileToIntent(context, intent, "image/*", new File(image.path), false);
                AppUtils.startActivitySafely(context, intent);
            }
        });
        photo.setOnLongClickListener(v -> {
            if (longClickListener != null) {
                longClickListener.onItemLongClick();
            }
            return true;
        });
        return view;
    }
}
