package com.zallator.meddocket.cms.abslistview;

import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;

import com.zallator.meddocket.cms.R;

/**
 * Creates and binds the loading list item. See {@link #DEFAULT} as an example.
 */
public interface LoadingListItemCreator {

  /**
   * Default implementation: it inflates R.layout.loading_row without attaching it to the parent,
   * because the list view attaches the view itself, and it binds nothing.
   */
  LoadingListItemCreator DEFAULT = new LoadingListItemCreator() {
    @Override public View newView(int position, ViewGroup parent) {
      // Passing false for attachToRoot lets the layout use the parent's layout params without
      // being added to the parent.
      return LayoutInflater.from(parent.getContext()).inflate(R.layout.loading_row, parent, false);
    }

    @Override public void bindView(int position, View view) {

    }
  };

  /**
   * Create new view for the loading list item.
   *
   * @param position the position of the list item.
   * @param parent the parent viewGroup
   * @return new view.
   */
  View newView(int position, ViewGroup parent);

  /**
   * Bind view. For an example see {@link #DEFAULT}.
   *
   * @param position the position of the item within the adapter's data set of the item whose view
   * we want.
   * @param view the view to bind.
   */
  void bindView(int position, View view);
}
