/*
 * Draws the given UrlEntity list as rows, each with its title and a check mark that follows
 * isCheck. The adapter keeps the caller's list, so changing which folder is checked is done on
 * those entities, followed by a notify call for the rows to redraw. The listener gets only a
 * position and the tapped view, and must look the folder up itself.
 */
package com.cy.browser.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ImageView;
import android.widget.TextView;

import androidx.recyclerview.widget.RecyclerView;

import com.tormetra.publiccode.entity.UrlEntity;

import java.util.List;

import org.adblockplus.libadblockplus.R;

/**
 * List of bookmark folders to choose from; the folder whose isCheck is set shows a check mark. A
 * tap reports the row position to the listener.
 */
public class ChoseFolderAdapter extends RecyclerView.Adapter<ChoseFolderAdapter.FolderHolder> {

    public interface OnFolderClickListener {
        void onFolderClick(View view, int position);
    }

    /**
     * The same list object the caller passed; a null list counts as empty in getItemCount.
     */
    private List<UrlEntity> folders;
    private Context context;
    private OnFolderClickListener listener;

    public ChoseFolderAdapter(List<UrlEntity> folders, Context context) {
        this.folders = folders;
        this.context = context;
    }

    public void setOnFolderClickListener(OnFolderClickListener listener) {
        this.listener = listener;
    }

    @Override
    public FolderHolder onCreateViewHolder(ViewGroup parent, int viewType) {
        View view = LayoutInflater.from(context).inflate(R.layout.item_chose_folder, parent, false);
        return new FolderHolder(view);
    }

    @Override
    public void onBindViewHolder(final FolderHolder holder, int position) {
        UrlEntity folder = folders.get(position);
        holder.title.setText(folder.getTitle());
        // GONE rather than INVISIBLE, so an unchecked row keeps no space for the mark; both cases
        // are set because holders are recycled.
        holder.check.setVisibility(folder.isCheck ? View.VISIBLE : View.GONE);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                if (listener != null) {
                    // The position is read at tap time, not taken from this bind, so it stays
                    // right after rows move. During a pending layout change it can be
                    // RecyclerView.NO_POSITION (-1), which is passed on as it is.
                    listener.onFolderClick(v, holder.getAdapterPosition());
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return folders == null ? 0 : folders.size();
    }

    static class FolderHolder extends RecyclerView.ViewHolder {
        TextView title;
        ImageView check;

        FolderHolder(View itemView) {
            super(itemView);
            title = itemView.findViewById(R.id.item_folder_title);
            check = itemView.findViewById(R.id.item_folder_check);
        }
    }
}
