/*
 * Splits row creation from filling: getView reuses a recycled view when one is given and calls
 * newView only otherwise, then always calls bindView, so subclasses keep inflating and binding
 * apart.
 */
package com.zallator.meddocket.cms.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;

/**
 * Adapter that splits getView into newView, called only when there is no view to recycle, and
 * bindView, called for every row.
 */
public abstract class BindableAdapter<T> extends BaseAdapter {

	private final LayoutInflater inflater;

	public BindableAdapter(Context context) {
		this.inflater = LayoutInflater.from(context);
	}

	@Override
	public abstract T getItem(int position);

	@Override
	public final View getView(int position, View view, ViewGroup container) {
		// A recycled view still shows an earlier row's data, which the bindView that always
		// follows overwrites.
		if (view == null) {
			view = newView(inflater, position, container);
		}
		bindView(getItem(position), position, view);
		return view;
	}

	/**
	 * Creates a new view for the row; it must not bind data, bindView does that.
	 */
	public abstract View newView(LayoutInflater inflater, int position, ViewGroup container);

	/**
	 * Fills the view of the row with the item.
	 */
	public abstract void bindView(T item, int position, View view);
}
