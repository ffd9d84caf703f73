/*
 * Question rows for the appointment Q&A list: question text, nickname, time and reply count.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.WendaQuestion;

import java.util.List;

/**
 * 预约咨询问题列表.
 */
public class WendaQuestionListAdapter extends ArrayAdapter<WendaQuestion> {

	private Activity activity;

	public WendaQuestionListAdapter(Activity activity, List<WendaQuestion> list) {
		super(activity, 0, list);
		this.activity = activity;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Inflates through the activity's inflater and reuses convertView when the list hands
			// one back.
			convertView = activity.getLayoutInflater().inflate(R.layout.wenda_question_list_item, parent, false);
		}
		WendaQuestion q = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_question_content)).setText(q.question);
		((TextView) convertView.findViewById(R.id.txt_question_usernick)).setText(q.usernick);
		((TextView) convertView.findViewById(R.id.txt_question_time)).setText(q.question_time);
		((TextView) convertView.findViewById(R.id.txt_question_reply_conut)).setText(q.reply_total + "条回复");
		return convertView;
	}
}
