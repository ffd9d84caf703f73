package com.vallavex.qiye.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;

import java.util.List;

/**
 * 邮箱补全列表：文字左缩进width，与邮箱输入框对齐.
 */
public class EmailShowAdapter extends BaseAdapter {

	private Context context;
	private List<String> list;
	private int width;

	public EmailShowAdapter(Context context, List<String> list, int width) {
		this.context = context;
		this.list = list;
		this.width = width;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(context).inflate(R.layout.email_text_show, parent, false);
		}
		TextView tv = (TextView) convertView.findViewById(R.id.tv_email_item_show);
		tv.setPadding(width, tv.getPaddingTop(), tv.getPaddingRight(), tv.getPaddingBottom());
		tv.setText(list.get(position));
		return convertView;
	}
}
