/*
 * Promotion list for expired offers; it differs from its parent only in the row layout.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;

import com.vallavex.qiye.hengxin.R;
import com.vallavex.qiye.model.Article;

import java.util.List;

/**
 * 首页过期优惠信息列表.
 */
public class IndexTuiguangOverDueItemImageAdapter extends IndexTuiguangItemImageAdapter {

	public IndexTuiguangOverDueItemImageAdapter(List<Article> list, Activity activity) {
		super(list, activity);
	}

	/**
	 * Read by the parent's getView on each inflate.
	 */
	@Override
	protected int getLayoutId() {
		return R.layout.index_tuiguang_overdue_item;
	}
}
