package com.jh.mvp.common.view.wheel;

/**
 * Wheel items taken from an array; each item shows as its text (toString).
 */
public class ArrayWheelAdapter<T> implements WheelAdapter {
	private final T[] items;

	public ArrayWheelAdapter(T[] items) {
		this.items = items;
	}

	@Override
	public int getItemsCount() {
		return items.length;
	}

	@Override
	public String getItem(int index) {
		// An index outside the array gives null, and the wheel draws nothing there.
		if (index >= 0 && index < items.length) {
			return String.valueOf(items[index]);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		int max = 0;
		for (T item : items) {
			// A null element shows and measures as "null", 4 characters.
			max = Math.max(max, String.valueOf(item).length());
		}
		return max;
	}
}
