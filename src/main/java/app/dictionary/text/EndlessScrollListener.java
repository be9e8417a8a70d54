/*
 * Triggers paging in a RecyclerView. On each scroll it compares the adapter's item count with the
 * count recorded at the last load. It calls onLoadMore with the next page number once the last
 * visible position comes within four items of the end. The loading flag blocks further calls until
 * the item count grows, so the next page is only requested after items are added or resetState is
 * called.
 */
package app.dictionary.text;

import androidx.recyclerview.widget.GridLayoutManager;
import androidx.recyclerview.widget.LinearLayoutManager;
import androidx.recyclerview.widget.RecyclerView;
import androidx.recyclerview.widget.StaggeredGridLayoutManager;

public abstract class EndlessScrollListener extends RecyclerView.OnScrollListener {
    /**
     * Last page number passed to onLoadMore; it is pre-incremented, so the first request is page
     * 1.
     */
    private int currentPage = 0;
    /**
     * Item count recorded when the last load was seen to finish.
     */
    private int previousTotal = 0;
    private boolean loading = true;
    private final int startPage;

    RecyclerView.LayoutManager layoutManager;

    public EndlessScrollListener(LinearLayoutManager layoutManager) {
        startPage = 0;
        this.layoutManager = layoutManager;
    }

    public abstract void onLoadMore(final int page, final int totalItemCount, final RecyclerView view);

    @Override
    public void onScrolled(RecyclerView view, int dx, int dy) {
        // Holds the total item count, not a visible position; the checks below compare it with
        // previousTotal.
        int firstVisibleItemIndex = layoutManager.getItemCount();
        int lastVisibleItemIndex = 0;

        if (layoutManager instanceof StaggeredGridLayoutManager) {
            // Each span of a staggered grid reports its own last visible position, and the largest
            // one is used.
            lastVisibleItemIndex = findMax(((StaggeredGridLayoutManager) layoutManager).findLastVisibleItemPositions(null));
        }
        else if (layoutManager instanceof GridLayoutManager) {
            lastVisibleItemIndex = ((GridLayoutManager) layoutManager).findLastVisibleItemPosition();
        }
        else if (layoutManager instanceof LinearLayoutManager) {
            lastVisibleItemIndex = ((LinearLayoutManager) layoutManager).findLastVisibleItemPosition();
        }

        // The list shrank, for example after being cleared, so page numbering restarts; at zero
        // items the listener waits for new items as it does at start.
        if (firstVisibleItemIndex < previousTotal) {
            this.currentPage = startPage;
            this.previousTotal = firstVisibleItemIndex;
            if (firstVisibleItemIndex == 0) {
                this.loading = true;
            }
        }
        // The count grew since the last request, so that load is treated as finished.
        if (loading && (firstVisibleItemIndex > previousTotal)) {
            loading = false;
            previousTotal = firstVisibleItemIndex;
        }

        // End has been reached
        if (!loading && (lastVisibleItemIndex + 4) > firstVisibleItemIndex) { // 4 before the end of page
            // Example with 50 items: when the last visible position is 46, 46+4=50 is not above
            // 50, so no load; at 47, 51>50, so onLoadMore(1, 50, view) fires.
            onLoadMore(++currentPage, firstVisibleItemIndex, view);
            loading = true;
        }
    }

    /**
     * The first element seeds max, so negative positions compare correctly; an empty array yields
     * 0.
     */
    public int findMax(int[] lastPositions) {
        int max = 0;
        for (int i = 0; i < lastPositions.length; i++) {
            if (i == 0) {
                max = lastPositions[i];
            }
            else if (lastPositions[i] > max) {
                max = lastPositions[i];
            }
        }
        return max;
    }

    /**
     * Call this when the list is replaced so page numbering and the count baseline start over.
     */
    public void resetState() {
        this.currentPage = this.startPage;
        this.previousTotal = 0;
        this.loading = true;
    }
}
