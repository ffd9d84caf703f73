/*
 * Wheel adapter for a range of consecutive integers, each shown with an optional format and suffix
 * label.
 */
package com.vallavex.qiye.datapicker.adapter;

import android.content.Context;

/**
 * 从 min 到 max 的数字，按 format（可为 null）格式化，后接 label，例如 "2026年"。
 */
public class NumericWheelAdapter implements WheelViewAdapter {

	private int minValue;
	private int maxValue;
	private String format;
	private String label;

	public NumericWheelAdapter(Context context, int minValue, int maxValue, String format, String label) {
		this.minValue = minValue;
		this.maxValue = maxValue;
		this.format = format;
		this.label = label;
	}

	@Override
	public int getItemsCount() {
		// Inclusive range: 2000 to 2030 gives 31 items.
		return maxValue - minValue + 1;
	}

	@Override
	public CharSequence getItemText(int index) {
		// Index 5 on a range that starts at 2000 gives 2005; with format "%02d" and label "月" the
		// value 3 is shown as "03月".
		int value = minValue + index;
		String text = format != null ? String.format(format, value) : Integer.toString(value);
		return label != null ? text + label : text;
	}
}
