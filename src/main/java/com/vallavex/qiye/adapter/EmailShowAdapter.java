/*
 * Adapter for the email auto-complete dropdown: each suggestion row is indented by a given pixel
 * width so its text lines up with the text in the email box.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;

import java.util.List;

/**
 * 邮箱补全列表：文字左缩进width，与邮箱输入框对齐.
 */
public class EmailShowAdapter extends ArrayAdapter<String> {

	private int width;

	public EmailShowAdapter(Context context, List<String> list, int width) {
		// Resource 0, because getView inflates its own row layout.
		super(context, 0, list);
		this.width = width;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.email_text_show, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_email_item_show);
		// Only the left padding is replaced; the layout's top, right and bottom padding are kept.
		tv.setPadding(width, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		tv.setText(getItem(position));
		return convertView;
	}
}
