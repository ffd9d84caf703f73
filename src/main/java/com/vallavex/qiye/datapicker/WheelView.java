/*
 * A wheel picker drawn by hand: the current item sits in a highlighted centre band, with one
 * neighbour above and one below. A WheelViewAdapter supplies the count and the text.
 * setCurrentItem is the one place where the index changes; it wraps the index in cyclic mode,
 * clamps it otherwise, and notifies the listeners. Vertical drags are turned into whole-item
 * steps, which are passed to setCurrentItem.
 */
package com.vallavex.qiye.datapicker;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.MotionEvent;
import android.view.View;

import com.vallavex.qiye.datapicker.adapter.WheelViewAdapter;

import java.util.ArrayList;
import java.util.List;

/**
 * 滚轮选择器：显示当前项及其上下各一项，上下拖动按整项切换。
 */
public class WheelView extends View {

	/**
	 * Rows drawn and measured: the current item plus one above and one below.
	 */
	private static final int VISIBLE_ITEMS = 3;

	private WheelViewAdapter adapter;
	private int currentItem;
	private boolean cyclic;
	private List<OnWheelChangedListener> changingListeners = new ArrayList<OnWheelChangedListener>();
	private Paint textPaint = new Paint(Paint.ANTI_ALIAS_FLAG);
	private Paint centerPaint = new Paint();
	/**
	 * Row height in pixels, set to twice the text size.
	 */
	private int itemHeight;
	/**
	 * Y of the last applied step; partial drags build up against it.
	 */
	private float lastY;

	public WheelView(Context context) {
		this(context, null);
	}

	public WheelView(Context context, AttributeSet attrs) {
		super(context, attrs);
		textPaint.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 18,
				getResources().getDisplayMetrics()));
		textPaint.setTextAlign(Paint.Align.CENTER);
		// Translucent fill for the centre band behind the current item.
		centerPaint.setColor(0x4000A0E0);
		// With 18sp text on a screen of density 2, the text is 36px and each row is 72px.
		itemHeight = (int) (textPaint.getTextSize() * 2);
	}

	public void setViewAdapter(WheelViewAdapter viewAdapter) {
		adapter = viewAdapter;
		int count = getItemsCount();
		// Keeps the index valid for a smaller adapter, e.g. item 40 becomes item 30 when there are
		// 31 items, or 0 when there are none; listeners are not notified.
		if (currentItem >= count) {
			currentItem = Math.max(count - 1, 0);
		}
		requestLayout();
		invalidate();
	}

	public int getCurrentItem() {
		return currentItem;
	}

	/** 循环时越界的下标绕回，否则夹在首尾之间；值变化时通知监听器 */
	public void setCurrentItem(int index) {
		int count = getItemsCount();
		// With no items any request is ignored and currentItem is left as it was.
		if (count == 0) {
			return;
		}
		// Cyclic mode wraps in both directions: with 12 items, -1 becomes 11 and 13 becomes 1.
		// Otherwise the index is clamped to the range 0 to 11.
		index = cyclic ? ((index % count) + count) % count : Math.max(0, Math.min(index, count - 1));
		// Listeners and redraw run only when the value really changes.
		if (index != currentItem) {
			int old = currentItem;
			currentItem = index;
			for (OnWheelChangedListener listener : changingListeners) {
				listener.onChanged(this, old, index);
			}
			invalidate();
		}
	}

	public void setCyclic(boolean isCyclic) {
		cyclic = isCyclic;
		invalidate();
	}

	public void addChangingListener(OnWheelChangedListener listener) {
		changingListeners.add(listener);
	}

	private int getItemsCount() {
		return adapter == null ? 0 : adapter.getItemsCount();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		int width = 0;
		for (int i = 0; i < getItemsCount(); i++) {
			width = Math.max(width, (int) textPaint.measureText(adapter.getItemText(i).toString()));
		}
		// Half a row height is added as side margin around the widest item text.
		width += itemHeight / 2 + getPaddingLeft() + getPaddingRight();
		// The preferred height fits exactly three rows plus padding; resolveSize then applies the
		// parent's limits.
		int height = itemHeight * VISIBLE_ITEMS + getPaddingTop() + getPaddingBottom();
		setMeasuredDimension(resolveSize(width, widthMeasureSpec), resolveSize(height, heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
		int count = getItemsCount();
		float centerY = getHeight() / 2f;
		canvas.drawRect(0, centerY - itemHeight / 2f, getWidth(), centerY + itemHeight / 2f, centerPaint);
		for (int offset = -1; offset <= 1; offset++) {
			int index = currentItem + offset;
			// Neighbours wrap in cyclic mode, so item 0 shows the last item above it; without
			// wrapping, out-of-range neighbours are skipped.
			if (cyclic && count > 0) {
				index = ((index % count) + count) % count;
			}
			if (index < 0 || index >= count) {
				continue;
			}
			textPaint.setColor(offset == 0 ? Color.BLACK : Color.GRAY);
			// Subtracting half of ascent plus descent centres the glyphs vertically on the row's
			// middle line.
			float baseline = centerY + offset * itemHeight - (textPaint.ascent() + textPaint.descent()) / 2;
			canvas.drawText(adapter.getItemText(index).toString(), getWidth() / 2f, baseline, textPaint);
		}
	}

	@Override
	public boolean onTouchEvent(MotionEvent event) {
		switch (event.getActionMasked()) {
		case MotionEvent.ACTION_DOWN:
			lastY = event.getY();
			if (getParent() != null) {
				// Stops a scrolling parent from taking over the vertical drag.
				getParent().requestDisallowInterceptTouchEvent(true);
			}
			// Returning true on down is needed to receive the MOVE events that follow.
			return true;
		case MotionEvent.ACTION_MOVE:
			// 手指下移显示前面的项，每移动一个项高切换一项
			int steps = (int) ((event.getY() - lastY) / itemHeight);
			if (steps != 0) {
				lastY += steps * itemHeight;
				setCurrentItem(currentItem - steps);
			}
			return true;
		default:
			return true;
		}
	}
}
