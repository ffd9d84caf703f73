// Part of the feedback SDK stand-in: a screen that holds only a feedback dialog; the text is logged, nothing is sent.
package com.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class FeedbackActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		final Context appContext = getApplicationContext();
		final EditText input = new EditText(this);
		input.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(this).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						// The real feedback SDK submits this text to its own service; this stub
						// only writes it to the log.
						Log.i("UMFeedbackService", "feedback: " + text);
						Toast.makeText(appContext, text.length() == 0 ? "反馈内容为空" : "感谢您的反馈", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null)
				.setOnDismissListener(new DialogInterface.OnDismissListener() {
					@Override
					public void onDismiss(DialogInterface dialog) {
						finish();
					}
				}).show();
	}
}
