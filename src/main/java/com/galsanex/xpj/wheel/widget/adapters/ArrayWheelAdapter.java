/*
 * Adapts an array to WheelAdapter, showing each element through String.valueOf; the context is not
 * kept.
 */
package com.galsanex.xpj.wheel.widget.adapters;

import android.content.Context;

import com.galsanex.xpj.wheel.widget.WheelAdapter;

/**
 * Wheel adapter over an array; each item shows as its toString().
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {

	private final T[] items;

	public ArrayWheelAdapter(Context context, T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// Out-of-range indices give null, which WheelView draws as an empty row.
		return index >= 0 && index < items.length ? String.valueOf(items[index]) : null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			// The length is in chars, so a null element counts as 4, the length of "null".
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}
}
