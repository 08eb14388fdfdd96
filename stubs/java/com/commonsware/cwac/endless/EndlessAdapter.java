/*
 * Stand-in for com.commonsware.cwac.endless.EndlessAdapter of CommonsWare's cwac-endless: the
 * library is distributed only from CommonsWare's own repository, which this build cannot reach.
 * This is a small working replacement with the members the app's subclasses use: it wraps a
 * ListAdapter and, while there may be more data, shows getPendingView(parent) as an extra last
 * row; when that row is shown it runs cacheInBackground() off the main thread and then
 * appendCachedData() on the main thread, until cacheInBackground() returns false (or throws).
 */
package com.commonsware.cwac.endless;

import android.database.DataSetObserver;
import android.os.Handler;
import android.os.Looper;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.ListAdapter;

/**
 * Shows the wrapped adapter's rows plus, while more may come, one pending row at the end. The
 * first getView() call for that row starts cacheInBackground() on a new daemon thread. The result
 * is then posted to the main thread, which runs appendCachedData(), drops the cached pending view
 * and refreshes the list. A throw from cacheInBackground() is only logged and ends appending, with
 * no onException() hook such as the library has.
 */
public abstract class EndlessAdapter extends BaseAdapter {

	private static final String TAG = "EndlessAdapter";

	private final ListAdapter wrapped;
	private final Handler mainHandler = new Handler(Looper.getMainLooper());
	private View pendingView;
	private boolean keepOnAppending = true;
	private boolean loading;

	public EndlessAdapter(ListAdapter wrapped) {
		this.wrapped = wrapped;
		wrapped.registerDataSetObserver(new DataSetObserver() {
			@Override
			public void onChanged() {
				notifyDataSetChanged();
			}

			@Override
			public void onInvalidated() {
				notifyDataSetInvalidated();
			}
		});
	}

	/**
	 * The row shown at the end of the list while the next data loads.
	 */
	protected abstract View getPendingView(ViewGroup parent);

	/**
	 * Runs off the main thread; fetches the next data. Returns true while there may be more.
	 */
	protected abstract boolean cacheInBackground() throws Exception;

	/**
	 * Runs on the main thread after cacheInBackground(); adds the fetched data to the wrapped
	 * adapter's data.
	 */
	protected abstract void appendCachedData();

	private boolean isPendingRow(int position) {
		return keepOnAppending && position == wrapped.getCount();
	}

	@Override
	public int getCount() {
		return keepOnAppending ? wrapped.getCount() + 1 : wrapped.getCount();
	}

	@Override
	public Object getItem(int position) {
		return isPendingRow(position) ? null : wrapped.getItem(position);
	}

	@Override
	public long getItemId(int position) {
		return isPendingRow(position) ? -1 : wrapped.getItemId(position);
	}

	@Override
	public boolean hasStableIds() {
		return wrapped.hasStableIds();
	}

	@Override
	public int getViewTypeCount() {
		return wrapped.getViewTypeCount();
	}

	@Override
	public int getItemViewType(int position) {
		return isPendingRow(position) ? AdapterView.ITEM_VIEW_TYPE_IGNORE
				: wrapped.getItemViewType(position);
	}

	@Override
	public boolean areAllItemsEnabled() {
		return false;
	}

	@Override
	public boolean isEnabled(int position) {
		return !isPendingRow(position) && wrapped.isEnabled(position);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (!isPendingRow(position)) {
			return wrapped.getView(position, convertView, parent);
		}
		if (pendingView == null) {
			pendingView = getPendingView(parent);
		}
		if (!loading) {
			loading = true;
			startLoading();
		}
		return pendingView;
	}

	private void startLoading() {
		Thread thread = new Thread(new Runnable() {
			@Override
			public void run() {
				boolean more = false;
				boolean cached = false;
				try {
					more = cacheInBackground();
					cached = true;
				} catch (Exception e) {
					Log.e(TAG, "cacheInBackground failed", e);
				}
				final boolean keepGoing = more;
				final boolean append = cached;
				mainHandler.post(new Runnable() {
					@Override
					public void run() {
						if (append) {
							appendCachedData();
						}
						keepOnAppending = keepGoing;
						loading = false;
						pendingView = null;
						notifyDataSetChanged();
					}
				});
			}
		}, TAG);
		thread.setDaemon(true);
		thread.start();
	}
}
