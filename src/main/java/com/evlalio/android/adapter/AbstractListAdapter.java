/*
 * Backs a BaseAdapter with a List; each position doubles as its item id, and a null list counts as
 * zero items.
 */
package com.evlalio.android.adapter;

import android.content.Context;
import android.widget.BaseAdapter;

import java.util.List;

/**
 * An adapter over a live list of items; subclasses make the views.
 */
public abstract class AbstractListAdapter<T> extends BaseAdapter {

	protected final Context ctx;
	protected List<T> data;

	protected AbstractListAdapter(Context ctx, List<T> data) {
		this.ctx = ctx;
		this.data = data;
	}

	public void setData(List<T> data) {
		// Only swaps the reference. The attached view shows the new data after
		// notifyDataSetChanged.
		this.data = data;
	}

	@Override
	public int getCount() {
		return data == null ? 0 : data.size();
	}

	@Override
	public T getItem(int position) {
		return data.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}
}
