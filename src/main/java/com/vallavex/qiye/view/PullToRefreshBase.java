/*
 * Vertical container that stacks a status header, the subclass's scrollable view weighted to fill
 * the remaining height, and a status footer. It turns vertical drags into pull-to-refresh from the
 * top or load-more from the bottom. onInterceptTouchEvent records the down position and lets
 * onPull decide, once the finger passes the touch slop and the inner view is at the matching end,
 * whether to take the gesture, after which moves arrive at onTouchEvent. A release past the
 * threshold enters REFRESHING and calls the listener once. The host must then call
 * onRefreshComplete, because no new pull starts while REFRESHING.
 */
package com.vallavex.qiye.view;

import android.content.Context;
import android.content.res.TypedArray;
import android.text.format.DateFormat;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.LinearLayout;
import android.widget.TextView;

import com.vallavex.qiye.hengxin.R;

/**
 * 下拉刷新 / 上拉加载更多的容器：头部在列表之上，尾部在列表之下，都不是列表的一项。
 */
public abstract class PullToRefreshBase<T extends View> extends LinearLayout {

	public static interface OnRefreshListener {
		void onRefresh();
	}

	/**
	 * Bit flags read from the mode attribute: mode 3 allows both directions.
	 */
	public static final int MODE_PULL_DOWN_TO_REFRESH = 0x1;
	public static final int MODE_PULL_UP_TO_REFRESH = 0x2;

	/**
	 * setState only takes PULL, RELEASE or REFRESHING, which index the label arrays as state - 1;
	 * IDLE is only ever assigned directly.
	 */
	private static final int IDLE = 0, PULL = 1, RELEASE = 2, REFRESHING = 3;
	private static final int[] TOP_LABELS = { R.string.pull_to_refresh_pull_label,
			R.string.pull_to_refresh_release_label, R.string.pull_to_refresh_refreshing_label };
	private static final int[] BOTTOM_LABELS = { R.string.pull_to_more_pull_label,
			R.string.pull_to_more_release_label, R.string.pull_to_more_refreshing_label };

	private T mRefreshableView;
	private View mHeader, mFooter;
	private int mMode = MODE_PULL_DOWN_TO_REFRESH;
	private int mState = IDLE;
	private boolean mPullFromTop = true;
	private boolean mDragging;
	private float mInitialY;
	private int mTouchSlop, mThreshold;
	private OnRefreshListener mListener;

	public PullToRefreshBase(Context context) {
		this(context, null);
	}

	public PullToRefreshBase(Context context, AttributeSet attrs) {
		super(context, attrs);
		setOrientation(VERTICAL);
		mTouchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
		// 60 dp in pixels: at density 2.0 a drag must pass 120 px to reach RELEASE.
		mThreshold = (int) (60 * context.getResources().getDisplayMetrics().density);
		mHeader = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// The footer reuses the header layout, so both sides have the same view ids and setState
		// can drive either one.
		mFooter = LayoutInflater.from(context).inflate(R.layout.pull_to_refresh_header, this, false);
		// Runs inside the superclass constructor, before any subclass field initializers, so
		// createRefreshableView must not depend on subclass fields.
		mRefreshableView = createRefreshableView(context, attrs);

		TypedArray a = context.obtainStyledAttributes(attrs, R.styleable.PullToRefresh);
		mMode = a.getInteger(R.styleable.PullToRefresh_mode, MODE_PULL_DOWN_TO_REFRESH);
		for (View v : new View[] { mHeader, mFooter }) {
			if (a.hasValue(R.styleable.PullToRefresh_headerBackground)) {
				v.setBackgroundDrawable(a.getDrawable(R.styleable.PullToRefresh_headerBackground));
			}
			if (a.hasValue(R.styleable.PullToRefresh_headerTextColor)) {
				((TextView) v.findViewById(R.id.pull_to_refresh_text)).setTextColor(
						a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
				((TextView) v.findViewById(R.id.pull_to_refresh_time)).setTextColor(
						a.getColorStateList(R.styleable.PullToRefresh_headerTextColor));
			}
			// The time row stays hidden until the first completed refresh stamps it.
			v.findViewById(R.id.pull_to_refresh_time).setVisibility(View.GONE);
			v.setVisibility(View.GONE);
		}
		if (a.hasValue(R.styleable.PullToRefresh_adapterViewBackground)) {
			mRefreshableView.setBackgroundDrawable(
					a.getDrawable(R.styleable.PullToRefresh_adapterViewBackground));
		}
		a.recycle();

		addView(mHeader);
		// Height 0 with weight 1 gives the inner view whatever height the header and footer leave.
		addView(mRefreshableView, new LayoutParams(LayoutParams.MATCH_PARENT, 0, 1.0f));
		addView(mFooter);
	}

	/** 创建可刷新的内部控件 */
	protected abstract T createRefreshableView(Context context, AttributeSet attrs);

	/** 内部控件已滚到顶部 */
	protected abstract boolean isReadyForPullDown();

	/** 内部控件已滚到底部 */
	protected abstract boolean isReadyForPullUp();

	public final T getRefreshableView() {
		return mRefreshableView;
	}

	public void setOnRefreshListener(OnRefreshListener listener) {
		mListener = listener;
	}

	/** 当前刷新是否来自顶部下拉 */
	public boolean hasPullFromTop() {
		return mPullFromTop;
	}

	/** 显示正在刷新的头部，不通知监听器 */
	public void setRefreshing() {
		// The header enters REFRESHING without calling the listener, which also blocks user pulls
		// until onRefreshComplete.
		showHeadView();
	}

	public void showHeadView() {
		mPullFromTop = true;
		mFooter.setVisibility(View.GONE);
		setState(mHeader, TOP_LABELS, REFRESHING);
	}

	/** 刷新结束：隐藏头部和尾部 */
	public void onRefreshComplete() {
		// Only a refresh that actually ran stamps the time; a pull that is abandoned skips it.
		if (mState == REFRESHING) {
			for (View v : new View[] { mHeader, mFooter }) {
				TextView time = (TextView) v.findViewById(R.id.pull_to_refresh_time);
				// Month-day and 24-hour time, written on both sides so either one shows the last
				// refresh.
				time.setText(DateFormat.format("MM-dd kk:mm", System.currentTimeMillis()));
				time.setVisibility(View.VISIBLE);
			}
		}
		mState = IDLE;
		mDragging = false;
		mHeader.setVisibility(View.GONE);
		mFooter.setVisibility(View.GONE);
	}

	private void setState(View v, int[] labels, int state) {
		mState = state;
		v.setVisibility(View.VISIBLE);
		View image = v.findViewById(R.id.pull_to_refresh_image);
		// Hidden while refreshing, when the progress bar takes its place. The rotation below turns
		// the header arrow to 180 only on RELEASE and the footer arrow only off it, so during PULL
		// the footer arrow is at 180 and at RELEASE it is at 0.
		image.setVisibility(state == REFRESHING ? View.GONE : View.VISIBLE);
		// 箭头在可以松开时反转
		image.setRotation((state == RELEASE) == (v == mHeader) ? 180 : 0);
		v.findViewById(R.id.pull_to_refresh_progress).setVisibility(
				state == REFRESHING ? View.VISIBLE : View.GONE);
		((TextView) v.findViewById(R.id.pull_to_refresh_text)).setText(labels[state - 1]);
	}

	/** 处理拖动，返回是否正在下拉或上拉 */
	private boolean onPull(MotionEvent ev) {
		// Positive dy means the finger has moved down since ACTION_DOWN.
		float dy = ev.getY() - mInitialY;
		// The direction is chosen once per gesture; while dragging, later moves only update that
		// side.
		if (!mDragging && mState != REFRESHING && Math.abs(dy) > mTouchSlop) {
			if (dy > 0 && (mMode & MODE_PULL_DOWN_TO_REFRESH) != 0 && isReadyForPullDown()) {
				mDragging = mPullFromTop = true;
			} else if (dy < 0 && (mMode & MODE_PULL_UP_TO_REFRESH) != 0 && isReadyForPullUp()) {
				mDragging = true;
				mPullFromTop = false;
			}
		}
		if (mDragging) {
			boolean down = mPullFromTop && dy > 0, up = !mPullFromTop && dy < 0;
			// At density 1 the threshold is 60, so dy 40 shows PULL and dy 90 shows RELEASE.
			int state = Math.abs(dy) > mThreshold ? RELEASE : PULL;
			if (down || up) {
				setState(mPullFromTop ? mHeader : mFooter, mPullFromTop ? TOP_LABELS : BOTTOM_LABELS, state);
			} else {
				// Moving back past the start point hides the side and drops to IDLE, but mDragging
				// stays true, so the gesture stays intercepted and lifting the finger then resets
				// without refreshing.
				mState = IDLE;
				(mPullFromTop ? mHeader : mFooter).setVisibility(View.GONE);
			}
		}
		return mDragging;
	}

	@Override
	public boolean onInterceptTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			// Returning false lets the child see the down event; interception only starts once
			// onPull reports a drag.
			mInitialY = ev.getY();
			mDragging = false;
			return false;
		case MotionEvent.ACTION_MOVE:
			return onPull(ev);
		default:
			// Up and cancel are only intercepted if a drag is under way.
			return mDragging;
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent ev) {
		switch (ev.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			mInitialY = ev.getY();
			mDragging = false;
			// Claims the gesture when no child took the down event, for example over an empty
			// area, so moves still reach onPull.
			return true;
		case MotionEvent.ACTION_MOVE:
			onPull(ev);
			return true;
		case MotionEvent.ACTION_UP:
		case MotionEvent.ACTION_CANCEL:
			if (mDragging) {
				mDragging = false;
				// Only an ACTION_UP in RELEASE refreshes; a cancel, or a release in PULL, goes
				// through onRefreshComplete, which hides the side without stamping the time.
				if (mState == RELEASE && ev.getActionMasked() == MotionEvent.ACTION_UP) {
					setState(mPullFromTop ? mHeader : mFooter, mPullFromTop ? TOP_LABELS : BOTTOM_LABELS,
							REFRESHING);
					if (mListener != null) {
						mListener.onRefresh();
					}
				} else {
					onRefreshComplete();
				}
			}
			return true;
		}
		return super.onTouchEvent(ev);
	}
}
