/*
 * Hooks pagination into an AbsListView by installing its own scroll listener, which passes every
 * event to the caller's listener and then checks whether the visible rows are near the end. A load
 * is requested through the callbacks only when they report neither a load in progress nor all
 * items loaded. With a loading row enabled, the list's adapter is swapped for a wrapper that adds
 * one extra row, and an observer on the original adapter keeps that row in step with its data.
 * unbind restores the original listener and adapter.
 */
package com.zallator.meddocket.cms.abslistview;

import android.database.DataSetObserver;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AbsListView;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Pagination for an AbsListView: asks the callbacks to load more when the last visible row comes
 * within the trigger threshold of the end, and, when asked to, shows a loading row after the
 * adapter's rows while more data can load.
 */
public final class AbsListViewPaginate extends Paginate {

	private final AbsListView absListView;
	private final Callbacks callbacks;
	private final AbsListView.OnScrollListener userScrollListener;
	private final int loadingTriggerThreshold;
	/**
	 * Captured once at construction, so later setAdapter calls on the list are not seen; unbind
	 * puts this adapter back.
	 */
	private final ListAdapter userAdapter;
	/**
	 * Null when no loading row was asked for or the list had no adapter; setHasMoreDataToLoad and
	 * unbind check for null, and the observer is registered only while it is set.
	 */
	private LoadingWrapperAdapter wrapperAdapter;

	/**
	 * Takes the caller's place on the list but hands each event on first, so installing pagination
	 * does not take scroll events away from the caller.
	 */
	private final AbsListView.OnScrollListener scrollListener = new AbsListView.OnScrollListener() {
		@Override
		public void onScrollStateChanged(AbsListView view, int scrollState) {
			if (userScrollListener != null) {
				userScrollListener.onScrollStateChanged(view, scrollState);
			}
		}

		@Override
		public void onScroll(AbsListView view, int firstVisibleItem, int visibleItemCount,
				int totalItemCount) {
			if (userScrollListener != null) {
				userScrollListener.onScroll(view, firstVisibleItem, visibleItemCount, totalItemCount);
			}
			// totalItemCount counts the wrapper's rows, including the loading row while it is
			// shown.
			checkEndOffset(firstVisibleItem, visibleItemCount, totalItemCount);
		}
	};

	private final DataSetObserver dataSetObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			// The loading row is recomputed before forwarding, so the wrapper's count is already
			// right when the list reads it again.
			wrapperAdapter.displayLoadingRow(!callbacks.hasLoadedAllItems());
			wrapperAdapter.notifyDataSetChanged();
		}

		@Override
		public void onInvalidated() {
			// Forwarded because the list observes the wrapper, not the original adapter.
			wrapperAdapter.notifyDataSetInvalidated();
		}
	};

	AbsListViewPaginate(AbsListView absListView, Callbacks callbacks,
			AbsListView.OnScrollListener onScrollListener, int loadingTriggerThreshold,
			boolean addLoadingListItem, LoadingListItemCreator loadingListItemCreator) {
		this.absListView = absListView;
		this.callbacks = callbacks;
		this.userScrollListener = onScrollListener;
		this.loadingTriggerThreshold = loadingTriggerThreshold;
		// The adapter must be set on the list before pagination is built; with none, no loading
		// row is added even if one was asked for.
		this.userAdapter = absListView.getAdapter();

		// The fields are assigned first, so any scroll callback already finds the callbacks and
		// threshold set.
		absListView.setOnScrollListener(scrollListener);

		if (addLoadingListItem && userAdapter != null) {
			wrapperAdapter = new LoadingWrapperAdapter(userAdapter, loadingListItemCreator);
			wrapperAdapter.displayLoadingRow(!callbacks.hasLoadedAllItems());
			// Lets the original adapter's notifyDataSetChanged update the loading row; unbind
			// removes this observer.
			userAdapter.registerDataSetObserver(dataSetObserver);
			absListView.setAdapter(wrapperAdapter);
		}
	}

	@Override
	public void setHasMoreDataToLoad(boolean hasMoreDataToLoad) {
		// Only a real change notifies the list, so repeated calls with the same value cost no
		// relayout; without a wrapper nothing happens.
		if (wrapperAdapter != null && wrapperAdapter.isDisplayingLoadingRow() != hasMoreDataToLoad) {
			wrapperAdapter.displayLoadingRow(hasMoreDataToLoad);
			wrapperAdapter.notifyDataSetChanged();
		}
	}

	@Override
	public void unbind() {
		absListView.setOnScrollListener(userScrollListener);
		if (wrapperAdapter != null) {
			// Unregistering before clearing the wrapper keeps a late onChanged from reaching a
			// null wrapper.
			userAdapter.unregisterDataSetObserver(dataSetObserver);
			absListView.setAdapter(userAdapter);
			wrapperAdapter = null;
		}
	}

	private void checkEndOffset(int firstVisibleItem, int visibleItemCount, int totalItemCount) {
		// True when at most loadingTriggerThreshold rows lie past the visible ones, or the list is
		// empty. Example: 50 rows, 10 visible, threshold 5: 50 - 10 = 40 <= first + 5 holds from
		// first row 35, leaving rows 45 to 49 unseen.
		if (totalItemCount - visibleItemCount <= firstVisibleItem + loadingTriggerThreshold
				|| totalItemCount == 0) {
			// Scroll events keep coming, so this guard stops a second load while one runs or after
			// everything has loaded.
			if (!callbacks.isLoading() && !callbacks.hasLoadedAllItems()) {
				callbacks.onLoadMore();
			}
		}
	}

	/**
	 * Shows the wrapped adapter's rows followed, while more data can load, by one loading row.
	 */
	private static class LoadingWrapperAdapter extends BaseAdapter {

		private final ListAdapter wrapped;
		private final LoadingListItemCreator loadingListItemCreator;
		private boolean displayLoadingRow = true;

		LoadingWrapperAdapter(ListAdapter wrapped, LoadingListItemCreator loadingListItemCreator) {
			this.wrapped = wrapped;
			this.loadingListItemCreator = loadingListItemCreator;
		}

		void displayLoadingRow(boolean displayLoadingRow) {
			this.displayLoadingRow = displayLoadingRow;
		}

		boolean isDisplayingLoadingRow() {
			return displayLoadingRow;
		}

		/**
		 * The loading row sits just past the wrapped rows: with 20 wrapped rows the count is 21
		 * and position 20 is the loading row.
		 */
		private boolean isLoadingRow(int position) {
			return displayLoadingRow && position == wrapped.getCount();
		}

		@Override
		public int getCount() {
			return displayLoadingRow ? wrapped.getCount() + 1 : wrapped.getCount();
		}

		@Override
		public Object getItem(int position) {
			return isLoadingRow(position) ? null : wrapped.getItem(position);
		}

		@Override
		public long getItemId(int position) {
			return isLoadingRow(position) ? -1 : wrapped.getItemId(position);
		}

		@Override
		public boolean hasStableIds() {
			return wrapped.hasStableIds();
		}

		@Override
		public int getViewTypeCount() {
			// The loading row needs no type of its own, because getItemViewType reports it as
			// ignored and the list then does not recycle its view.
			return wrapped.getViewTypeCount();
		}

		@Override
		public int getItemViewType(int position) {
			return isLoadingRow(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE
					: wrapped.getItemViewType(position);
		}

		@Override
		public boolean areAllItemsEnabled() {
			// False because the loading row is disabled, so the list must ask isEnabled row by
			// row.
			return false;
		}

		@Override
		public boolean isEnabled(int position) {
			return !isLoadingRow(position) && wrapped.isEnabled(position);
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			if (isLoadingRow(position)) {
				// convertView is not handed to the creator, so a new loading view is built on
				// every call.
				View view = loadingListItemCreator.newView(position, parent);
				loadingListItemCreator.bindView(position, view);
				return view;
			}
			return wrapped.getView(position, convertView, parent);
		}
	}

	public static class Builder {

		private final AbsListView absListView;
		private final Callbacks callbacks;
		private AbsListView.OnScrollListener onScrollListener;
		/**
		 * Defaults: trigger five rows from the end and show a loading row.
		 */
		private int loadingTriggerThreshold = 5;
		private boolean addLoadingListItem = true;
		private LoadingListItemCreator loadingListItemCreator;

		public Builder(AbsListView absListView, Callbacks callbacks) {
			this.absListView = absListView;
			this.callbacks = callbacks;
		}

		/**
		 * The listener still receives every scroll event of the list.
		 */
		public Builder setOnScrollListener(AbsListView.OnScrollListener onScrollListener) {
			this.onScrollListener = onScrollListener;
			return this;
		}

		/**
		 * How many rows before the end of the list loading more is triggered.
		 */
		public Builder setLoadingTriggerThreshold(int threshold) {
			this.loadingTriggerThreshold = threshold;
			return this;
		}

		public Builder addLoadingListItem(boolean addLoadingListItem) {
			this.addLoadingListItem = addLoadingListItem;
			return this;
		}

		/**
		 * null uses LoadingListItemCreator.DEFAULT.
		 */
		public Builder setLoadingListItemCreator(LoadingListItemCreator creator) {
			this.loadingListItemCreator = creator;
			return this;
		}

		public Paginate build() {
			LoadingListItemCreator creator = loadingListItemCreator != null
					? loadingListItemCreator : LoadingListItemCreator.DEFAULT;
			return new AbsListViewPaginate(absListView, callbacks, onScrollListener,
					loadingTriggerThreshold, addLoadingListItem, creator);
		}
	}
}
