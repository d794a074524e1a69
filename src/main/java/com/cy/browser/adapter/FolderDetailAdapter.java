/*
 * Shows the bookmark entries of one folder from the caller's list. editMode is a public field the
 * caller flips; onBindViewHolder reads it to show or hide the check and drag views, so the caller
 * has to rebind after changing it. Selection lives in each entity's isCheck, and getSelectedItems
 * collects it. Dragging needs an ItemTouchHelper handed in through setItemTouchHelper, because the
 * handle only asks it to start a drag.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.database.AdBlockDao;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * Entries of one bookmark folder. In edit mode a tap checks or unchecks a row and its handle starts
 * a drag; otherwise taps and long presses go to the listeners.
 */
public class FolderDetailAdapter extends RecyclerView.Adapter<FolderDetailAdapter.EntryHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    /**
     * Read on every bind and every tap; after a change the rows have to be rebound to show or hide
     * the check and drag views.
     */
    public boolean editMode = false;
    private Context context;
    /**
     * The caller's list itself; checks made in edit mode write straight into its entities.
     */
    private ArrayList<UrlEntity> items;
    private AdBlockDao dao;
    private long parentId;
    private String folderName;
    private ItemTouchHelper itemTouchHelper;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;

    public FolderDetailAdapter(Context context, ArrayList<UrlEntity> items, AdBlockDao dao, long parentId, String folderName) {
        this.context = context;
        this.items = items;
        this.dao = dao;
        this.parentId = parentId;
        this.folderName = folderName;
    }

    /**
     * Only swaps the reference; the caller must notify the adapter afterwards for the rows to show
     * the new list.
     */
    public void updateData(ArrayList<UrlEntity> items) {
        this.items = items;
    }

    public List<UrlEntity> getItems() {
        return items;
    }

    /**
     * Builds a new list on each call, in list order, and returns it empty when nothing is checked.
     */
    public List<UrlEntity> getSelectedItems() {
        List<UrlEntity> selected = new ArrayList<>();
        for (UrlEntity entity : items) {
            if (entity.isCheck) {
                selected.add(entity);
            }
        }
        return selected;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    @Override
    public EntryHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(final EntryHolder holder, int position) {
        final UrlEntity entity = items.get(position);
        holder.title.setText(entity.getTitle());
        holder.url.setText(entity.getUrl());
        holder.icon.setImageResource(R.drawable.favorite_link);
        // Tied to editMode on each bind, so a recycled row never keeps the wrong visibility.
        holder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        holder.check.setImageResource(entity.isCheck ? R.drawable.favorite_check_on : R.drawable.favorite_check_off);
        holder.drag.setVisibility(editMode ? View.VISIBLE : View.GONE);
        // startDrag runs only on ACTION_DOWN, so one press starts one drag. Returning false lets
        // the touch go on to the other handlers. Without a helper a press on the handle does
        // nothing.
        holder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                if (event.getAction() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                    itemTouchHelper.startDrag(holder);
                }
                return false;
            }
        });
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // In edit mode a tap flips the entity's isCheck and rebinds only this row, which
                // redraws its check. Example: an unchecked row is tapped, isCheck becomes true,
                // and the rebind shows favorite_check_on.
                if (editMode) {
                    entity.isCheck = !entity.isCheck;
                    notifyItemChanged(holder.getAdapterPosition());
                } else if (itemClickListener != null) {
                    itemClickListener.onItemClick(v, holder.getAdapterPosition());
                }
            }
        });
        holder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // In edit mode or with no listener the long press is left unconsumed; returning
                // true marks it handled, so no click follows it.
                if (editMode || itemLongClickListener == null) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(v, holder.getAdapterPosition());
                return true;
            }
        });
    }

    @Override
    public int getItemCount() {
        // A null list counts as empty.
        return items == null ? 0 : items.size();
    }

    static class EntryHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
        ImageView check;
        ImageView drag;

        /**
         * Views are looked up once per holder and reused on each bind.
         */
        EntryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_favorite_icon);
            title = itemView.findViewById(R.id.item_favorite_title);
            url = itemView.findViewById(R.id.item_favorite_url);
            check = itemView.findViewById(R.id.item_favorite_check);
            drag = itemView.findViewById(R.id.item_favorite_drag);
        }
    }
}
