/*
 * Lays out up to three children: left and right panels, each three quarters of the width and
 * pinned to their own edge, and the full-width main view drawn over them and shifted to uncover
 * one panel. nowState chooses the shift and which panel is visible. Every change goes through
 * setState, which lays out again and then notifies the listener. initScreenSize adds the views, so
 * clearChild must come before calling it a second time.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

/**
 * 侧滑布局：左侧菜单、主页面和可选的右侧面板。主页面向右或向左平移，露出一侧。
 */
public class SlidingView extends ViewGroup {

	/** 状态变化监听 */
	public interface onStateChangeListener {
		/**
		 * Called after each real state change; its result is not used here.
		 */
		boolean stateChange();
	}

	public static final int STATE_RIGHT = 0; // 右侧面板展开
	public static final int STATE_LEFT = 1; // 左侧菜单展开
	public static final int STATE_MAIN = -1; // 显示主页面

	private int width;
	private int height;
	private View mainView, leftView, rightView;
	private int nowState = STATE_MAIN;
	private onStateChangeListener mListener;

	public SlidingView(Context context, int width, int height) {
		super(context);
		this.width = width;
		this.height = height;
	}

	public void initScreenSize(View main, View left, View right) {
		initScreenSize(main, left, right, STATE_MAIN);
	}

	/**
	 * state 为 1 时打开时显示左侧菜单，否则显示主页面。
	 */
	public void initScreenSize(View main, View left, View right, int state) {
		mainView = main;
		leftView = left;
		rightView = right;
		// 主页面最后加入，位于两侧之上
		for (View v : new View[] { left, right, main }) {
			if (v != null) {
				addView(v);
			}
		}
		// Any state other than STATE_LEFT, including STATE_RIGHT, starts on the main view.
		nowState = state == STATE_LEFT ? STATE_LEFT : STATE_MAIN;
		updateSides();
	}

	public void clearChild() {
		removeAllViews();
		// nowState is left as it was; the next initScreenSize sets it again.
		mainView = leftView = rightView = null;
	}

	public void showMain() {
		setState(STATE_MAIN);
	}

	public void showLeftOrMain() {
		// Toggles: from main it opens the left panel if there is one, and from either panel it
		// returns to main, so in STATE_RIGHT this goes to main, not to the left panel.
		setState(nowState == STATE_MAIN && leftView != null ? STATE_LEFT : STATE_MAIN);
	}

	public void showRightOrMain() {
		setState(nowState == STATE_MAIN && rightView != null ? STATE_RIGHT : STATE_MAIN);
	}

	public boolean getIsMoved() {
		return nowState != STATE_MAIN;
	}

	public int getNowState() {
		return nowState;
	}

	public void setOnStateChangeListener(onStateChangeListener listener) {
		mListener = listener;
	}

	private void setState(int state) {
		// Unchanged states return early, so the listener only hears real changes.
		if (state == nowState) {
			return;
		}
		nowState = state;
		updateSides();
		if (mListener != null) {
			mListener.stateChange();
		}
	}

	private void updateSides() {
		if (leftView != null) {
			leftView.setVisibility(nowState == STATE_LEFT ? View.VISIBLE : View.GONE);
		}
		if (rightView != null) {
			rightView.setVisibility(nowState == STATE_RIGHT ? View.VISIBLE : View.GONE);
		}
		requestLayout();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// An UNSPECIFIED parent gets the constructor's width and height; in any other mode the
		// given size is used as is.
		int w = MeasureSpec.getMode(widthMeasureSpec) == MeasureSpec.UNSPECIFIED ? width
				: MeasureSpec.getSize(widthMeasureSpec);
		int h = MeasureSpec.getMode(heightMeasureSpec) == MeasureSpec.UNSPECIFIED ? height
				: MeasureSpec.getSize(heightMeasureSpec);
		int hSpec = MeasureSpec.makeMeasureSpec(h, MeasureSpec.EXACTLY);
		int sideSpec = MeasureSpec.makeMeasureSpec(sideWidth(w), MeasureSpec.EXACTLY);
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			// Main gets the full width, both panels get the side width, and all get the full
			// height.
			child.measure(child == mainView ? MeasureSpec.makeMeasureSpec(w, MeasureSpec.EXACTLY)
					: sideSpec, hSpec);
		}
		setMeasuredDimension(w, h);
	}

	@Override
	protected void onLayout(boolean changed, int l, int t, int r, int b) {
		int w = r - l, h = b - t, side = sideWidth(w);
		// For width 800 the side is 600: STATE_LEFT puts main at 600..1400 and uncovers the left
		// panel at 0..600, while STATE_RIGHT puts main at -600..200 and uncovers the right panel
		// at 200..800.
		int offset = nowState == STATE_LEFT ? side : nowState == STATE_RIGHT ? -side : 0;
		if (leftView != null) {
			leftView.layout(0, 0, side, h);
		}
		if (rightView != null) {
			rightView.layout(w - side, 0, w, h);
		}
		if (mainView != null) {
			mainView.layout(offset, 0, offset + w, h);
		}
	}

	/** 侧边宽度为屏幕宽度的四分之三 */
	private int sideWidth(int w) {
		// Integer division rounds down: a width of 801 also gives 600.
		return w * 3 / 4;
	}
}
