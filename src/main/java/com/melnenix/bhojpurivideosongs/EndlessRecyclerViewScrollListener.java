package com.melnenix.bhojpurivideosongs;

import androidx.annotation.NonNull;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;

/**
 * Calls onLoadMore when the last visible row comes near the end of the list. After a call it waits
 * until the list has grown before it calls again, so one page is asked for at a time.
 */
public abstract class EndlessRecyclerViewScrollListener extends RecyclerView.OnScrollListener {

    /** How many rows before the end the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 5;

    private final LinearLayoutManager layoutManager;
    /**
     * Starts at 0, so the first onLoadMore gets page 1.
     */
    private int currentPage = 0;
    private int previousTotalItemCount = 0;
    private boolean loading = false;

    public EndlessRecyclerViewScrollListener(LinearLayoutManager layoutManager) {
        this.layoutManager = layoutManager;
    }

    @Override
    public void onScrolled(@NonNull RecyclerView view, int dx, int dy) {
        int totalItemCount = layoutManager.getItemCount();
        // Loading is cleared only when the row count grows. If a load adds no rows, this listener
        // does not call onLoadMore again.
        if (loading && totalItemCount > previousTotalItemCount) {
            loading = false;
            currentPage++;
        }
        // An empty list never asks for more. With 20 rows and row 15 the last visible, 15 + 5 >=
        // 20, so it asks.
        if (!loading && totalItemCount > 0
                && layoutManager.findLastVisibleItemPosition() + VISIBLE_THRESHOLD >= totalItemCount) {
            loading = true;
            previousTotalItemCount = totalItemCount;
            onLoadMore(currentPage + 1, totalItemCount, view);
        }
    }

    public abstract void onLoadMore(int page, int totalItemsCount, RecyclerView view);
}
