/*
 * Article rows for the promotion list on the home page, with a shared image loader. loadImage
 * checks a static LruCache. On a miss it downloads on AsyncTask's thread pool, stores the bitmap
 * and posts it to the main thread. SiteArticleListAdapter uses the same loader. Subclasses change
 * only the row layout through getLayoutId.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.graphics.Bitmap;
import android.os.AsyncTask;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.util.LruCache;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.Article;
import com.vallavex.qiye.util.CommonTool;

import java.util.List;

/**
 * 首页优惠信息列表：图片在后台线程加载.
 */
public class IndexTuiguangItemImageAdapter extends ArrayAdapter<Article> {

	/**
	 * Shared by all adapters that use loadImage; without an overridden sizeOf, LruCache counts
	 * entries, so at most 32 bitmaps are kept.
	 */
	private static final LruCache<String, Bitmap> sImageCache = new LruCache<String, Bitmap>(32);
	/**
	 * Bound to the main looper so downloaded bitmaps can be set on views from the worker thread.
	 */
	private static final Handler sUiHandler = new Handler(Looper.getMainLooper());

	private Activity activity;

	public IndexTuiguangItemImageAdapter(List<Article> list, Activity activity) {
		super(activity, 0, list);
		this.activity = activity;
	}

	/** 行布局，过期优惠列表改用自己的布局 */
	protected int getLayoutId() {
		return R.layout.index_tuiguang_item;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			// Uses the layout from the overridable getLayoutId, so a subclass swaps the row layout
			// without copying getView.
			convertView = activity.getLayoutInflater().inflate(getLayoutId(), parent, false);
		}
		Article art = getItem(position);
		((TextView) convertView.findViewById(R.id.txt_tuiguang_title)).setText(art.art_title);
		((TextView) convertView.findViewById(R.id.txt_tuiguang_summary)).setText(art.art_content);
		((TextView) convertView.findViewById(R.id.txt_tuiguang_time)).setText(art.art_public_time);
		((TextView) convertView.findViewById(R.id.txt_tuiguang_views)).setText(String.valueOf(art.art_views));
		loadImage((ImageView) convertView.findViewById(R.id.image_tuiguang_img), art.art_image_url, activity);
		return convertView;
	}

	/**
	 * 后台下载图片后在UI线程显示；以url标记ImageView，行被复用后不会显示错图.
	 */
	static void loadImage(final ImageView iv, final String url, final Activity activity) {
		// The tag records which URL the view wants now; a late download for a recycled row fails
		// the check at the end and is dropped.
		iv.setTag(url);
		Bitmap cached = TextUtils.isEmpty(url) ? null : sImageCache.get(url);
		// Setting null clears a recycled row's old image while the new one is loading.
		iv.setImageBitmap(cached);
		if (cached != null || TextUtils.isEmpty(url)) {
			return;
		}
		AsyncTask.THREAD_POOL_EXECUTOR.execute(new Runnable() {
			public void run() {
				final Bitmap bmp = CommonTool.getBitmapFromUrl(url, activity);
				// A failed download is not cached, so the next bind of the row tries again.
				if (bmp == null) {
					return;
				}
				sImageCache.put(url, bmp);
				sUiHandler.post(new Runnable() {
					public void run() {
						if (url.equals(iv.getTag())) {
							iv.setImageBitmap(bmp);
						}
					}
				});
			}
		});
	}
}
