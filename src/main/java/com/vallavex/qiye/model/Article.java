/*
 * Serializable article or home-page promotion, filled from JSON and passed between screens inside
 * AppParcelable.
 */
package com.vallavex.qiye.model;

import java.io.Serializable;

/**
 * 文章（及首页推广）数据.
 */
public class Article implements Serializable {

	private static final long serialVersionUID = 1L;

	/** 推广唯一标识 */
	public String id;
	/** 推广类型（0为文章） */
	public int type;
	/**
	 * SiteCategoryArticleListActivity does not open rows whose art_id is -1.
	 */
	public int art_id;
	/** 推广跳转链接 */
	public String advertise_url;
	public String art_title;
	public String art_content;
	public String art_public_time;
	public long art_views;
	public String art_image_url;
	public String art_summary;
	/** 是否显示收藏标记 */
	public int art_is_fav_show;

	public int getArt_id() {
		return art_id;
	}

	public void setArt_id(int art_id) {
		this.art_id = art_id;
	}

	public void setArt_title(String art_title) {
		this.art_title = art_title;
	}

	public void setArt_summary(String art_summary) {
		this.art_summary = art_summary;
	}

	public void setArt_image_url(String art_image_url) {
		this.art_image_url = art_image_url;
	}

	public void setArt_is_fav_show(int art_is_fav_show) {
		this.art_is_fav_show = art_is_fav_show;
	}
}
