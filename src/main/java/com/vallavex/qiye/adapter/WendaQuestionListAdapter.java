package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.WendaQuestion;

import java.util.List;

/**
 * 预约咨询问题列表.
 */
public class WendaQuestionListAdapter extends BaseAdapter {

	private Activity activity;
	private List<WendaQuestion> list;

	public WendaQuestionListAdapter(Activity activity, List<WendaQuestion> list) {
		this.activity = activity;
		this.list = list;
	}

	/** 清空列表数据并刷新 */
	public void clear() {
		list.clear();
		notifyDataSetChanged();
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
			convertView = activity.getLayoutInflater().inflate(R.layout.wenda_question_list_item, parent, false);
		}
		WendaQuestion q = list.get(position);
		((TextView) convertView.findViewById(R.id.txt_question_content)).setText(q.question);
		((TextView) convertView.findViewById(R.id.txt_question_usernick)).setText(q.usernick);
		((TextView) convertView.findViewById(R.id.txt_question_time)).setText(q.question_time);
		((TextView) convertView.findViewById(R.id.txt_question_reply_conut)).setText(q.reply_total + "条回复");
		return convertView;
	}
}
