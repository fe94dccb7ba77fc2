/*
 * Shows the entries of a fixed array on a WheelView, one row per entry.
 */
package com.zalravo.component.wheelview.adapter;

import android.content.Context;

/**
 * The given items, shown by their toString().
 */
public class ArrayWheelAdapter<T> extends WheelViewAdapter {
	private T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		super(context);
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Calls toString on the entry, so a null entry throws here.
		return items[index].toString();
	}
}
