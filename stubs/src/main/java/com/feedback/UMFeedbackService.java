// A plain stand-in of the feedback SDK for this build: it opens the stand-in's own feedback screen, nothing is sent.
package com.feedback;

import android.app.Activity;
import android.content.Intent;

public class UMFeedbackService {

	public static void openUmengFeedbackSDK(Activity activity) {
		activity.startActivity(new Intent(activity, FeedbackActivity.class));
	}
}
