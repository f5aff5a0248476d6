package com.norrotra.jihequan.ui.message;

import android.support.v7.widget.LinearLayoutManager;
import android.support.v7.widget.RecyclerView;

/**
 * Asks for the next page when a scroll brings the last rows of the list into view. Page 1 is
 * the one loaded before any scrolling, so the first call asks for page 2. After a call no further
 * page is asked for until the item count changes, i.e. until the asked page has arrived.
 */
public abstract class EndlessRecyclerOnScrollListener extends RecyclerView.OnScrollListener {

    /** Rows left below the last visible one when the next page is asked for. */
    private static final int VISIBLE_THRESHOLD = 2;

    private final LinearLayoutManager linearLayoutManager;
    private int currentPage = 1;
    /** Item count when the last page was asked for; -1 before any. */
    private int countAtLastLoad = -1;

    public EndlessRecyclerOnScrollListener(LinearLayoutManager linearLayoutManager) {
        this.linearLayoutManager = linearLayoutManager;
    }

    @Override
    public void onScrolled(RecyclerView recyclerView, int dx, int dy) {
        super.onScrolled(recyclerView, dx, dy);
        // Only scrolling down towards the end asks for more.
        if (dy <= 0) {
            return;
        }
        int totalItemCount = linearLayoutManager.getItemCount();
        int lastVisibleItem = linearLayoutManager.findLastVisibleItemPosition();
        // The asked page has not changed the count yet (or was empty, at the end of the list).
        boolean waiting = totalItemCount == countAtLastLoad;
        if (!waiting && lastVisibleItem + VISIBLE_THRESHOLD >= totalItemCount - 1) {
            countAtLastLoad = totalItemCount;
            currentPage++;
            onLoadMore(currentPage);
        }
    }

    /** For a list that starts again from page 1, e.g. the result of a new search. */
    public void reset() {
        currentPage = 1;
        countAtLastLoad = -1;
    }

    public abstract void onLoadMore(int current_page);
}
