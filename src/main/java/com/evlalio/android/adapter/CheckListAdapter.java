package com.evlalio.android.adapter;

import android.content.Context;

import java.lang.reflect.Array;
import java.util.ArrayList;
import java.util.List;

/**
 * A list adapter whose items can be checked. Items that leave the list also leave the selection
 * when the adapter is told of the change.
 */
public abstract class CheckListAdapter<T> extends AbstractListAdapter<T> {

	private final List<T> selection = new ArrayList<T>();

	protected CheckListAdapter(Context ctx, List<T> data) {
		super(ctx, data);
	}

	public T get(int index) {
		return data.get(index);
	}

	public int indexOf(T item) {
		return data.indexOf(item);
	}

	public boolean isSelected(T item) {
		return selection.contains(item);
	}

	/** Returns whether the selection changed. */
	public boolean setSelected(int index, boolean selected) {
		T item = data.get(index);
		if (selected == selection.contains(item))
			return false;
		return selected ? selection.add(item) : selection.remove(item);
	}

	public boolean hasSelection() {
		return !selection.isEmpty();
	}

	public int getSelectionCount() {
		return selection.size();
	}

	/** The first checked item in list order, or null. */
	public T getSelection() {
		for (T item : data)
			if (selection.contains(item))
				return item;
		return null;
	}

	/** The checked items in list order. */
	@SuppressWarnings("unchecked")
	public T[] getSelections(Class<T> type) {
		List<T> list = new ArrayList<T>(selection.size());
		for (T item : data)
			if (selection.contains(item))
				list.add(item);
		return list.toArray((T[]) Array.newInstance(type, list.size()));
	}

	@Override
	public void notifyDataSetChanged() {
		selection.retainAll(data);
		super.notifyDataSetChanged();
	}
}
