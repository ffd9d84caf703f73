/*
 * Shows one image full screen from the URL in the "imgURL" extra, and closes on a tap. The URL
 * rides on the ImageView's tag into ArtImageDownloadTask, which fetches the bitmap in the
 * background with CommonTool.getBitmapFromUrl. A spinner replaces the image while it loads. A
 * missing URL or a failed download shows a toast and finishes the activity.
 */
package com.vallavex.qiye.activity;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.View;
import android.view.View.OnClickListener;
import android.view.Window;
import android.widget.ImageView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.util.CommonTool;
import com.mobclick.android.MobclickAgent;

/**
 * 文章图片显示
 * 
 */
public class SiteArticleImageShowActivity extends Activity {

	View pb;
	ImageView iv;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// 不显示标题栏
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.common_image_show);
		pb = findViewById(R.id.art_show_iv_loading_pb);
		iv = ((ImageView) findViewById(R.id.art_show_iv));
		iv.setOnClickListener(new OnClickListener() {
			@Override
			public void onClick(View v) {
				finish();
			}
		});
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			String imgURL = bundle.getString("imgURL");
			if (imgURL != null) {
				// The tag is the only way the task receives the URL.
				iv.setTag(imgURL);
				new ArtImageDownloadTask().execute(iv);
				// The return skips the error toast below, which is reached only when there are no
				// extras or no imgURL.
				return;
			}
		}
		CommonTool.showToastTip(this, "读取图片出错,请稍后再试:(");
		finish();
	}

	public class ArtImageDownloadTask extends
			AsyncTask<ImageView, Void, Bitmap> {

		private ImageView view;

		public ArtImageDownloadTask() {
		}

		@Override
		protected Bitmap doInBackground(ImageView... views) {
			// start progress
			publishProgress();

			Bitmap bmp = null;

			ImageView view = views[0];

			Activity activity = (Activity) view.getContext();

			if (view.getTag() != null) {
				String imgURL = (String) view.getTag();
				bmp = CommonTool.getBitmapFromUrl(imgURL, activity);
			}
			// The view is kept for onPostExecute and cleared there after use.
			this.view = view;
			return bmp;
		}

		@Override
		protected void onPostExecute(Bitmap result) {
			// end progress
			pb.setVisibility(View.GONE);

			// set to image
			if (result != null) {
				view.setImageBitmap(result);
				iv.setVisibility(View.VISIBLE);
			} else {
				CommonTool.showToastTip(SiteArticleImageShowActivity.this,
						"读取图片出错,请稍后再试:(");
				// A null bitmap closes the viewer instead of leaving an empty screen.
				finish();
			}

			view = null;

		}

		@Override
		protected void onProgressUpdate(Void... values) {
			pb.setVisibility(View.VISIBLE);
			iv.setVisibility(View.GONE);
		}

	}

	@Override
	public void onResume() {
		super.onResume();
		// 友盟统计
		MobclickAgent.onResume(this);
	}

	@Override
	public void onPause() {
		super.onPause();
		// 友盟统计
		MobclickAgent.onPause(this);
	}

	@Override
	public boolean onKeyDown(int keyCode, KeyEvent event) {
		// Back finishes here, and the event is still passed to super.onKeyDown.
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			finish();
		}
		return super.onKeyDown(keyCode, event);
	}
}
