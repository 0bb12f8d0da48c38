/*
 * Supplies one wheel row per integer from minValue to maxValue inclusive, each passed through
 * String.format; any index outside 0 to count minus 1 yields null.
 */
package com.jh.mvp.common.view.wheel;

/**
 * Wheel items for the numbers minValue to maxValue, each written with the format, e.g. "%d年".
 */
public class NumericWheelAdapter implements WheelAdapter {
	private final int minValue;
	private final int maxValue;
	private final String format;

	public NumericWheelAdapter(int minValue, int maxValue, String format) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
	}

	@Override
	public int getItemsCount() {
		return maxValue - minValue + 1;
	}

	@Override
	public String getItem(int index) {
		if (index >= 0 && index < getItemsCount()) {
			return String.format(format, minValue + index);
		}
		return null;
	}

	@Override
	public int getMaximumLength() {
		// Both ends are measured because the minimum can format wider than the maximum, e.g. -10
		// against 5.
		return Math.max(String.format(format, maxValue).length(), String.format(format, minValue).length());
	}
}
