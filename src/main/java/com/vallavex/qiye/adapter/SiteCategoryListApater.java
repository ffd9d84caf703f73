/*
 * Two-level adapter for an ExpandableListView of article categories. groups holds the top-level
 * nodes. children holds one list per group at the same index. A null or missing child list counts
 * as zero children. Each group's arrow shows only when the group has children and points down
 * while it is expanded.
 */
package com.vallavex.qiye.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseExpandableListAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;

import java.util.List;

/**
 * 文章分类二级列表；子分类列表为null表示该组没有子分类.
 */
public class SiteCategoryListApater extends BaseExpandableListAdapter {

	/** 分类节点 */
	public static class TreeNode {
		/**
		 * Category name shown in both group and child rows.
		 */
		public String catname;
		public int baikeId;
		public int id;
		public int parentId;
		public int status;
	}

	private Activity activity;
	private List<TreeNode> groups;
	/**
	 * Parallel to groups: entry i holds the children of group i, or null.
	 */
	private List<List<TreeNode>> children;

	public SiteCategoryListApater(Activity activity, Context context, List<TreeNode> groups,
			List<List<TreeNode>> children) {
		this.activity = activity;
		this.groups = groups;
		this.children = children;
	}

	@Override
	public int getGroupCount() {
		return groups.size();
	}

	@Override
	public int getChildrenCount(int groupPosition) {
		// Guards against a children list shorter than groups or a null entry; either case gives 0.
		List<TreeNode> child = groupPosition < children.size() ? children.get(groupPosition) : null;
		return child == null ? 0 : child.size();
	}

	@Override
	public TreeNode getGroup(int groupPosition) {
		return groups.get(groupPosition);
	}

	@Override
	public TreeNode getChild(int groupPosition, int childPosition) {
		return children.get(groupPosition).get(childPosition);
	}

	@Override
	public long getGroupId(int groupPosition) {
		// Ids are plain positions, which is why hasStableIds returns false.
		return groupPosition;
	}

	@Override
	public long getChildId(int groupPosition, int childPosition) {
		return childPosition;
	}

	@Override
	public boolean hasStableIds() {
		return false;
	}

	@Override
	public View getGroupView(int groupPosition, boolean isExpanded, View convertView, ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_group, parent, false);
		}
		((TextView) convertView.findViewById(R.id.groupText)).setText(getGroup(groupPosition).catname);
		ImageView indicator = (ImageView) convertView.findViewById(R.id.groupIndicator);
		// INVISIBLE rather than GONE keeps the space, so group titles stay aligned whether or not
		// they have an arrow.
		if (getChildrenCount(groupPosition) == 0) {
			indicator.setVisibility(View.INVISIBLE);
		} else {
			indicator.setVisibility(View.VISIBLE);
			indicator.setImageResource(isExpanded ? R.drawable.arrow_blue_down : R.drawable.arrow_blue_right);
		}
		return convertView;
	}

	@Override
	public View getChildView(int groupPosition, int childPosition, boolean isLastChild, View convertView,
			ViewGroup parent) {
		if (convertView == null) {
			convertView = activity.getLayoutInflater().inflate(R.layout.baike_site_category_list_child, parent, false);
		}
		((TextView) convertView.findViewById(R.id.childText)).setText(getChild(groupPosition, childPosition).catname);
		return convertView;
	}

	@Override
	public boolean isChildSelectable(int groupPosition, int childPosition) {
		// Child rows accept clicks, so the list's child click listener can fire.
		return true;
	}
}
