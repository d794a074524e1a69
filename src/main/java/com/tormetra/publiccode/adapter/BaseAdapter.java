/*
 * Keeps its own copy of the rows: setData and clear replace it and refresh the whole list.
 * RecyclerView's two-argument calls inflate getLayoutId() without attaching it to the parent, pass
 * the view and the row's item to the subclass's abstract hooks, and then attach a click handler
 * that looks the row up again at tap time.
 */
package com.tormetra.publiccode.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.RecyclerView;

import java.util.ArrayList;
import java.util.List;

/**
 * RecyclerView adapter over a list of T: subclasses give the row layout, make the holder and bind a
 * row; a tap on a row goes to the OnItemClickListener.
 */
public abstract class BaseAdapter<T, VH extends RecyclerView.ViewHolder> extends RecyclerView.Adapter<VH> {

    public interface OnItemClickListener<T> {
        void onItemClick(T data, int position);
    }

    protected Context context;
    /**
     * Never null. setData copies into it rather than keeping the caller's list, so later changes
     * to that list don't show until setData runs again.
     */
    private final List<T> data = new ArrayList<>();
    private OnItemClickListener<T> onItemClickListener;

    public BaseAdapter(Context context) {
        this.context = context;
    }

    protected abstract VH onCreateViewHolder(View view);

    protected abstract void onBindViewHolder(VH holder, T item, int position);

    protected abstract int getLayoutId();

    public void setData(List<T> list) {
        data.clear();
        // A null list leaves the adapter empty, the same as clear().
        if (list != null) {
            data.addAll(list);
        }
        notifyDataSetChanged();
    }

    public List<T> getData() {
        // The live internal list; changing it directly skips the notify calls.
        return data;
    }

    public void clear() {
        data.clear();
        notifyDataSetChanged();
    }

    public void setOnItemClickListener(OnItemClickListener<T> listener) {
        onItemClickListener = listener;
    }

    @NonNull
    @Override
    public VH onCreateViewHolder(@NonNull ViewGroup parent, int viewType) {
        return onCreateViewHolder(LayoutInflater.from(context).inflate(getLayoutId(), parent, false));
    }

    @Override
    public void onBindViewHolder(@NonNull final VH holder, int position) {
        final T item = data.get(position);
        onBindViewHolder(holder, item, position);
        holder.itemView.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // Reads the holder's position at tap time instead of the bound position, so rows
                // that moved since binding report their current index. NO_POSITION, for a row
                // being removed or not yet laid out, is ignored.
                int pos = holder.getAdapterPosition();
                if (onItemClickListener != null && pos != RecyclerView.NO_POSITION) {
                    onItemClickListener.onItemClick(data.get(pos), pos);
                }
            }
        });
    }

    @Override
    public int getItemCount() {
        return data.size();
    }
}
