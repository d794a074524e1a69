/*
 * Calls onLoadMore when a RecyclerView with a LinearLayoutManager comes to rest with its last item
 * fully visible after a downward scroll. onScrolled keeps a flag from the latest scroll delta, and
 * onScrollStateChanged reads that flag once scrolling stops.
 */
package com.tormetra.publiccode.interfaces;

import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    private boolean scrolledDown = false;

    @Override
    public void onScrollStateChanged(RecyclerView recyclerView, int newState) {
        super.onScrollStateChanged(recyclerView, newState);

        // Any layout manager that is not a LinearLayoutManager makes this cast throw.
        LinearLayoutManager layoutManager = (LinearLayoutManager) recyclerView.getLayoutManager();
        if (newState == RecyclerView.SCROLL_STATE_IDLE && layoutManager.findLastCompletelyVisibleItemPosition() == layoutManager.getItemCount() - 1) {
            if (scrolledDown) {
                onLoadMore();
            }
        }
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);

        // Only the latest delta counts: an upward or zero move clears the flag.
        if (dy > 0) {
            scrolledDown = true;
        } else {
            scrolledDown = false;
        }
    }

    public abstract void onLoadMore();

}
