package com.zallator.meddocket.cms.abslistview;

import android.widget.AbsListView;

public abstract class Paginate {

  /**
   * Entry point: it returns a builder that attaches pagination to the given list view, and the
   * callbacks decide when to load more.
   */
  public static AbsListViewPaginate.Builder with(AbsListView absListView, Callbacks callbacks) {
    return new AbsListViewPaginate.Builder(absListView, callbacks);
  }

  public interface Callbacks {
    /**
     * When loading more is triggered.
     */
    void onLoadMore();

    /**
     * If the data is currently loading.
     *
     * @return true if data is loading.
     */
    boolean isLoading();

    /**
     * If all data has been loaded
     *
     * @return true if all data has been loaded.
     */
    boolean hasLoadedAllItems();
  }

  /**
   * Lets the caller turn pagination back on or off after it has been set up.
   */
  public abstract void setHasMoreDataToLoad(boolean hasMoreDataToLoad);

  /**
   * Unbind the pagination from the list view.
   */
  public abstract void unbind();

}
