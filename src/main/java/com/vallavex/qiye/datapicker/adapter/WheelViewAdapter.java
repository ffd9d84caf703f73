/*
 * Data source for WheelView: an item count and the text for each index.
 */
package com.vallavex.qiye.datapicker.adapter;

/**
 * 滚轮的数据：项数和每一项的文字。
 */
public interface WheelViewAdapter {
	int getItemsCount();

	CharSequence getItemText(int index);
}
