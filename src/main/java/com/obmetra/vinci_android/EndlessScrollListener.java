package com.obmetra.vinci_android;

import android.widget.AbsListView;

/**
 * Calls onLoadMore when the visible end of a list comes within visibleThreshold items of its last
 * item. Waits again until the item count changes.
 */
public abstract class EndlessScrollListener implements AbsListView.OnScrollListener {
	// The minimum amount of items to have below your current loaded content
	// before the loading mode is triggered.
	private int visibleThreshold = 5;
	// The current offset index of data you have loaded
	private int currentPage = 0;
	// The total number of items in the dataset after the last load
	private int previousTotalItemCount = 0;
	// True if we are still waiting for the last set of data to load.
	private boolean loading = true;
	// Starting page index of the results
	private int startingPageIndex = 0;

	public EndlessScrollListener() {
	}

	@Override
	public void onScrollStateChanged(AbsListView view, int scrollState) {
	}

	/**
	 * Runs on every scroll callback, so all checks are cheap comparisons.
	 */
	@Override
	public void onScroll(AbsListView view, int firstVisibleItem,
						 int visibleItemCount, int totalItemCount) {
		// The dataset shrank (a new list): take the new count and go back to the starting page.
		if (totalItemCount < previousTotalItemCount) {
			this.loading = false;
			this.previousTotalItemCount = totalItemCount;
			this.currentPage = this.startingPageIndex;
		}
		// If it is still loading, we check to see if the dataset count has
		// changed, if so we conclude it has finished loading and update the
		// current page number.
		if (loading && (totalItemCount > previousTotalItemCount)) {
			loading = false;
			previousTotalItemCount = totalItemCount;
			currentPage++;
		}

		// If not loading and the end of the list is within the threshold,
		// ask for more items.
		if (!loading
				&& (totalItemCount - visibleItemCount) <= (firstVisibleItem + visibleThreshold)) {
			onLoadMore(currentPage + 1, totalItemCount);
			// If onLoadMore adds nothing, loading stays true. No further calls happen until the
			// count grows or shrinks.
			loading = true;
		}
	}

	// Defines the process for getting more data from the data source
	public abstract void onLoadMore(int page, int totalItemCount);

}
