/*
 * Builds an ItemTouchHelper that reorders a list of URL entries by dragging and saves the new
 * order through the DAO. While dragging, onMove swaps items in the backing list and notifies the
 * adapter, and the fields record the first source and latest target positions. On drop, clearView
 * writes the net move once and resets the fields for the next drag.
 */
package com.cy.browser.utils;

import android.graphics.Color;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.ItemTouchHelper;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

import com.cy.browser.BrowserApplication;
import com.cy.browser.database.AdBlockDao;
import com.tormetra.publiccode.entity.UrlEntity;

import java.util.ArrayList;
import java.util.Collections;

/**
 * 목록 항목의 표시 순서를 드래그로 변경하는 ItemTouchHelper 생성기
 */

public class ItemDragHelperFactory {
    /**
     * State shared by every drag of helpers made from this factory instance; -1 means no position
     * recorded yet.
     */
    private boolean moved = false;
    private int fromPosition = -1;
    private int toPosition = -1;

    public ItemTouchHelper createDragHelper(final RecyclerView.Adapter adapter, final ArrayList<UrlEntity> list, final AdBlockDao dao, final long pos) {
        return new ItemTouchHelper(new ItemTouchHelper.Callback() {
            // Drags start only when the caller calls startDrag on the returned helper.
            @Override
            public boolean isLongPressDragEnabled() {
                return false; // 길게 눌러 드래그하지 않음
            }

            @Override
            public int getMovementFlags(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                int dragFlags;
                // GridLayoutManager is checked first because it extends LinearLayoutManager; grids
                // move in four directions, lists only vertically, other managers not at all, and
                // swiping is off.
                if (recyclerView.getLayoutManager() instanceof GridLayoutManager) {
                    dragFlags = ItemTouchHelper.LEFT | ItemTouchHelper.UP | ItemTouchHelper.RIGHT | ItemTouchHelper.DOWN;
                } else if (recyclerView.getLayoutManager() instanceof LinearLayoutManager) {
                    dragFlags = ItemTouchHelper.UP | ItemTouchHelper.DOWN;
                } else {
                    dragFlags = 0;
                }
                return makeMovementFlags(dragFlags, 0);
            }

            @Override
            public boolean onMove(RecyclerView recyclerView, RecyclerView.ViewHolder source, RecyclerView.ViewHolder target) {
                int position1 = source.getAdapterPosition();
                int position2 = target.getAdapterPosition();
                moved = true;

                // Keeps the drag's starting position across successive onMove calls; moves 2→3
                // then 3→4 leave fromPosition 2 and toPosition 4.
                if (fromPosition == -1) {
                    fromPosition = position1;
                }
                toPosition = position2;

                // Adjacent swaps carry the item to its target and shift those between by one;
                // moving 1 to 3 swaps (1,2) then (2,3).
                if (position1 < position2) {
                    for (int i = position1; i < position2; i++) {
                        Collections.swap(list, i, i + 1);
                    }
                } else {
                    for (int i = position1; i > position2; i--) {
                        Collections.swap(list, i, i - 1);
                    }
                }

                //  아이템 변경
                adapter.notifyItemMoved(position1, position2);
                return true;
            }

            @Override
            public void onSwiped(RecyclerView.ViewHolder viewHolder, int direction) {

            }

            @Override
            public void onSelectedChanged(RecyclerView.ViewHolder viewHolder, int actionState) {
                if (actionState != ItemTouchHelper.ACTION_STATE_IDLE) {
                    // Highlights the lifted row, gray in night mode and white otherwise, at alpha
                    // 220 of 255.
                    int color = BrowserApplication.nightMode ? Color.GRAY : Color.WHITE;
                    viewHolder.itemView.setBackgroundColor(color);
                    viewHolder.itemView.getBackground().setAlpha(220);
                }
                super.onSelectedChanged(viewHolder, actionState);
            }

            @Override
            public void clearView(RecyclerView recyclerView, RecyclerView.ViewHolder viewHolder) {
                super.clearView(recyclerView, viewHolder);
                try {
                    // Persists only a net move, so a drag back to its start writes nothing; the
                    // reset lets the next drag start clean, and the full refresh rebinds rows.
                    if (moved && fromPosition >= 0 && toPosition >= 0 && fromPosition != toPosition) {
                        RecordUtils.updateOrder(fromPosition, toPosition, dao, pos);
                    }
                    moved = false;
                    fromPosition = -1;
                    toPosition = -1;
                    viewHolder.itemView.setBackgroundColor(Color.TRANSPARENT);
                    adapter.notifyDataSetChanged();
                } catch (Exception e) {
                    e.printStackTrace();
                }
            }
        });
    }
}
