// A plain stand-in of the feedback SDK for this build: a dialog whose text is only logged, nothing is sent.
package com.feedback;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.util.Log;
import android.widget.EditText;
import android.widget.Toast;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Activity activity) {
		final Context appContext = activity.getApplicationContext();
		final EditText input = new EditText(activity);
		input.setHint("请输入您的意见或建议");
		new AlertDialog.Builder(activity).setTitle("意见反馈").setView(input)
				.setPositiveButton("发送", new DialogInterface.OnClickListener() {
					@Override
					public void onClick(DialogInterface dialog, int which) {
						String text = input.getText().toString().trim();
						Log.i("UMFeedbackService", "feedback: " + text);
						Toast.makeText(appContext, text.length() == 0 ? "反馈内容为空" : "感谢您的反馈", Toast.LENGTH_SHORT).show();
					}
				}).setNegativeButton("取消", null).show();
	}
}
