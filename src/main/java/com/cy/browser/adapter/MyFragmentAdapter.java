/*
 * Feeds a RecyclerView with two view types: an optional navigation row at adapter position 0 and
 * entry rows backed by a UrlEntity list, with offset() turning adapter positions into list
 * indexes. Selection is stored in each entity's isCheck flag, so it survives rebinding and
 * getCheckedEntities finds it by scanning the list. editMode and transferMode are read only while
 * binding, so callers must refresh the adapter after changing them. Dragging starts by hand
 * through the ItemTouchHelper given to setItemTouchHelper. Clicks and long clicks go to the
 * listeners with adapter positions, which include the navigation row.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.database.AdBlockDao;
import com.cy.browser.utils.BrowserUtils;
import com.cy.browser.utils.PositionLabelEntity;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * Rows of the bookmark and history pages. Once setNavItems has been called, position 0 is a row of
 * home navigation sites (a tap opens the site through the keyword listener) and the entries follow
 * it. In edit mode a tap checks or unchecks a row and its handle starts a drag.
 */
public class MyFragmentAdapter extends RecyclerView.Adapter<RecyclerView.ViewHolder> {

    public interface OnItemClickListener {
        void onItemClick(View view, int position);
    }

    public interface OnItemLongClickListener {
        void onItemLongClick(View view, int position);
    }

    public interface OnSelectionChangedListener {
        void onSelectionChanged(Boolean anyChecked);
    }

    /**
     * View type codes returned by getItemViewType and checked in onCreateViewHolder.
     */
    private static final int TYPE_NAV = 1;
    private static final int TYPE_ENTRY = 0;

    /**
     * Public and read in onBindViewHolder and in the click handlers; set it before rebinding to
     * show or hide the check boxes and drag handles.
     */
    public boolean editMode = false;
    private Context context;
    private ArrayList<UrlEntity> data;
    private boolean isAddMode;
    private AdBlockDao dao;
    private SearchFragmentPagerAdapter.OnKeywordListener keywordListener;
    private List<PositionLabelEntity> navItems;
    /**
     * Only setNavItems sets this, and nothing resets it, so once a navigation row exists every
     * entry stays shifted down by one.
     */
    private boolean hasNavRow = false;
    private boolean transferMode = false;
    private ItemTouchHelper itemTouchHelper;
    private OnItemClickListener itemClickListener;
    private OnItemLongClickListener itemLongClickListener;
    private OnSelectionChangedListener selectionChangedListener;

    public MyFragmentAdapter(Context context, ArrayList<UrlEntity> data, boolean isAddMode, AdBlockDao dao,
                             SearchFragmentPagerAdapter.OnKeywordListener keywordListener) {
        this.context = context;
        this.data = data;
        this.isAddMode = isAddMode;
        this.dao = dao;
        this.keywordListener = keywordListener;
    }

    /**
     * Replaces the list without notifying; the caller must refresh the view.
     */
    public void setData(ArrayList<UrlEntity> data) {
        this.data = data;
    }

    public List<UrlEntity> getData() {
        return data;
    }

    public void setItemTouchHelper(ItemTouchHelper itemTouchHelper) {
        this.itemTouchHelper = itemTouchHelper;
    }

    /**
     * The flag becomes true even for a null list, in which case position 0 binds an empty row; no
     * notify is sent here.
     */
    public void setNavItems(List<PositionLabelEntity> navItems) {
        this.navItems = navItems;
        this.hasNavRow = true;
    }

    /**
     * Rebinds only position 0, and only when a navigation row exists.
     */
    public void notifyNavChanged() {
        if (hasNavRow) {
            notifyItemChanged(0);
        }
    }

    /**
     * In edit mode this hides the drag handles but keeps the check boxes.
     */
    public void setTransferMode(boolean transferMode) {
        this.transferMode = transferMode;
    }

    /**
     * Collects entities in list order and returns an empty list when there is no data.
     */
    public List<UrlEntity> getCheckedEntities() {
        List<UrlEntity> checked = new ArrayList<>();
        if (data != null) {
            for (UrlEntity entity : data) {
                if (entity.isCheck) {
                    checked.add(entity);
                }
            }
        }
        return checked;
    }

    public void setOnItemClickListener(OnItemClickListener listener) {
        this.itemClickListener = listener;
    }

    public void setOnItemLongClickListener(OnItemLongClickListener listener) {
        this.itemLongClickListener = listener;
    }

    public void setOnSelectionChangedListener(OnSelectionChangedListener listener) {
        this.selectionChangedListener = listener;
    }

    /**
     * For example, with a navigation row adapter position 3 maps to data index 2.
     */
    private int offset() {
        return hasNavRow ? 1 : 0;
    }

    @Override
    public int getItemViewType(int position) {
        return hasNavRow && position == 0 ? TYPE_NAV : TYPE_ENTRY;
    }

    @Override
    public int getItemCount() {
        // For example, 5 entries plus a navigation row give 6 rows; with no data only the
        // navigation row, if any, is counted.
        return (data == null ? 0 : data.size()) + offset();
    }

    @Override
    public RecyclerView.ViewHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        if (viewType == TYPE_NAV) {
            return new NavHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite_nav, parent, false));
        }
        return new EntryHolder(LayoutInflater.from(context).inflate(R.layout.item_favorite, parent, false));
    }

    @Override
    public void onBindViewHolder(final RecyclerView.ViewHolder holder, int position) {
        if (holder instanceof NavHolder) {
            bindNavRow((NavHolder) holder);
            return;
        }
        final EntryHolder entryHolder = (EntryHolder) holder;
        // Reached only for entry rows, so subtracting the offset always skips the navigation row.
        final UrlEntity entity = data.get(position - offset());
        // A filetype of 1 marks a folder, which hides the URL line and uses the folder icon.
        boolean isFolder = entity.getFiletype() == 1;
        entryHolder.title.setText(entity.getTitle());
        entryHolder.url.setText(isFolder ? "" : entity.getUrl());
        entryHolder.url.setVisibility(isFolder ? View.GONE : View.VISIBLE);
        entryHolder.icon.setImageResource(isFolder ? R.drawable.favorite_folder : R.drawable.favorite_link);
        entryHolder.check.setVisibility(editMode ? View.VISIBLE : View.GONE);
        entryHolder.check.setImageResource(entity.isCheck ? R.drawable.favorite_check_on : R.drawable.favorite_check_off);
        entryHolder.drag.setVisibility(editMode && !transferMode ? View.VISIBLE : View.GONE);
        // The listener is set again on each bind, so a recycled holder never drags a stale row.
        entryHolder.drag.setOnTouchListener(new View.OnTouchListener() {
            @Override
            public boolean onTouch(View v, MotionEvent event) {
                // Starts the drag on the first touch and returns false so the event keeps flowing;
                // with no helper set, the handle does nothing.
                if (event.getAction() == MotionEvent.ACTION_DOWN && itemTouchHelper != null) {
                    itemTouchHelper.startDrag(entryHolder);
                }
                return false;
            }
        });
        entryHolder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (editMode) {
                    // Changes the entity itself, rebinds only this row and then rescans all
                    // entities to report whether any check remains.
                    entity.isCheck = !entity.isCheck;
                    notifyItemChanged(entryHolder.getAdapterPosition());
                    if (selectionChangedListener != null) {
                        selectionChangedListener.onSelectionChanged(getCheckedEntities().size() > 0);
                    }
                } else if (itemClickListener != null) {
                    // The position includes the navigation row, so listeners must subtract it to
                    // index getData().
                    itemClickListener.onItemClick(v, entryHolder.getAdapterPosition());
                }
            }
        });
        entryHolder.itemView.setOnLongClickListener(new View.OnLongClickListener() {
            @Override
            public boolean onLongClick(View v) {
                // Returning false in edit mode or without a listener leaves the long press
                // unconsumed.
                if (editMode || itemLongClickListener == null) {
                    return false;
                }
                itemLongClickListener.onItemLongClick(v, entryHolder.getAdapterPosition());
                return true;
            }
        });
    }

    private void bindNavRow(NavHolder holder) {
        // The holder may be recycled, so old site views are removed first; otherwise each bind
        // would add duplicates.
        holder.container.removeAllViews();
        if (navItems == null) {
            return;
        }
        for (final PositionLabelEntity item : navItems) {
            TextView site = new TextView(context);
            site.setText(item.getTitle());
            site.setGravity(Gravity.CENTER);
            site.setTextSize(13);
            site.setSingleLine();
            int padding = BrowserUtils.dpToPx(10);
            site.setPadding(padding, 0, padding, 0);
            site.setOnClickListener(new View.OnClickListener() {
                @Override
                public void onClick(View v) {
                    // Sites without a URL do nothing; the URL itself is handed over as the
                    // keyword.
                    if (keywordListener != null && item.getUrl() != null) {
                        keywordListener.onKeywordSelected(item.getUrl());
                    }
                }
            });
            holder.container.addView(site, new LinearLayout.LayoutParams(ViewGroup.LayoutParams.WRAP_CONTENT, ViewGroup.LayoutParams.MATCH_PARENT));
        }
    }

    /**
     * Entry views looked up once per holder; check and drag are shown only in edit mode.
     */
    static class EntryHolder extends RecyclerView.ViewHolder {
        ImageView icon;
        TextView title;
        TextView url;
        ImageView check;
        ImageView drag;

        EntryHolder(View itemView) {
            super(itemView);
            icon = itemView.findViewById(R.id.item_favorite_icon);
            title = itemView.findViewById(R.id.item_favorite_title);
            url = itemView.findViewById(R.id.item_favorite_url);
            check = itemView.findViewById(R.id.item_favorite_check);
            drag = itemView.findViewById(R.id.item_favorite_drag);
        }
    }

    static class NavHolder extends RecyclerView.ViewHolder {
        LinearLayout container;

        NavHolder(View itemView) {
            super(itemView);
            container = itemView.findViewById(R.id.item_favorite_nav_container);
        }
    }
}
