/*
 * Article rows for site lists: title, summary, and an image loaded through
 * IndexTuiguangItemImageAdapter's shared cache.
 */
package com.vallavex.qiye.adapter;

import android.content.Context;
import android.text.TextUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.Article;

import java.util.ArrayList;

/**
 * 站点文章列表：标题、摘要，有图片地址时显示图片.
 */
public class SiteArticleListAdapter extends ArrayAdapter<Article> {

	public SiteArticleListAdapter(Context context, ArrayList<Article> list) {
		// Resource 0, because getView inflates its own row layout.
		super(context, 0, list);
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = LayoutInflater.from(getContext()).inflate(R.layout.baike_site_article_list_item, parent, false);
		}
		Article art = getItem(position);
		((TextView) convertView.findViewById(R.id.art_list_title)).setText(art.art_title);
		((TextView) convertView.findViewById(R.id.art_list_summary)).setText(art.art_summary);
		ImageView iv = (ImageView) convertView.findViewById(R.id.art_list_img);
		// Rows without an image URL hide the ImageView, so the text takes its space.
		iv.setVisibility(TextUtils.isEmpty(art.art_image_url) ? View.GONE : View.VISIBLE);
		// Still called when the URL is empty, so the view's tag is reset and a recycled row's old
		// bitmap is cleared.
		IndexTuiguangItemImageAdapter.loadImage(iv, art.art_image_url, null);
		return convertView;
	}
}
