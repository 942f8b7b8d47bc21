/*
 * Places all adapter items side by side and scrolls by shifting that row. Data changes and
 * setAdapter only set mDataChanged and request a layout. onLayout then rebuilds the children if
 * needed, measures them, derives mMaxOffset and lays them out starting at -mScrollOffset. Touches
 * go to the children first and then to the detector, whose callbacks move the offset or fire item
 * clicks.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.database.DataSetObserver;
import android.graphics.Rect;
import android.util.AttributeSet;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListAdapter;

/**
 * 横向列表：各项从左到右排开，手指拖动左右滚动，点击一项回调 OnItemClickListener。
 */
public class HorizontialListView extends AdapterView<ListAdapter> {

	private ListAdapter mAdapter;
	private boolean mDataChanged;
	/** 已向左滚过的像素 */
	private int mScrollOffset;
	/**
	 * Largest value of mScrollOffset: the row width minus the view width, never below 0. It is 0
	 * until the first layout, so any scroll before then clamps to 0.
	 */
	private int mMaxOffset;
	private final GestureDetector mGesture;

	private final DataSetObserver mDataObserver = new DataSetObserver() {
		@Override
		public void onChanged() {
			mDataChanged = true;
			requestLayout();
		}

		@Override
		public void onInvalidated() {
			mDataChanged = true;
			requestLayout();
		}
	};

	public HorizontialListView(Context context, AttributeSet attrs) {
		super(context, attrs);
		mGesture = new GestureDetector(context, new GestureDetector.SimpleOnGestureListener() {
			@Override
			public boolean onDown(MotionEvent e) {
				// Claiming the down event keeps the rest of the gesture coming to this view.
				return true;
			}

			@Override
			public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX, float distanceY) {
				// distanceX is the old x minus the new x, so dragging left gives a positive value
				// and shows later items.
				scrollToOffset(mScrollOffset + (int) distanceX);
				return true;
			}

			@Override
			public boolean onSingleTapConfirmed(MotionEvent e) {
				Rect rect = new Rect();
				for (int i = 0; i < getChildCount(); i++) {
					View child = getChildAt(i);
					child.getHitRect(rect);
					if (rect.contains((int) e.getX(), (int) e.getY())) {
						// The child index is used as the adapter position because onLayout adds
						// one child per item, in order.
						performItemClick(child, i, mAdapter.getItemId(i));
						return true;
					}
				}
				return false;
			}
		});
	}

	@Override
	public ListAdapter getAdapter() {
		return mAdapter;
	}

	@Override
	public void setAdapter(ListAdapter adapter) {
		if (mAdapter != null) {
			mAdapter.unregisterDataSetObserver(mDataObserver);
		}
		mAdapter = adapter;
		if (mAdapter != null) {
			mAdapter.registerDataSetObserver(mDataObserver);
		}
		removeAllViewsInLayout();
		mScrollOffset = 0;
		mDataChanged = true;
		requestLayout();
	}

	@Override
	public View getSelectedView() {
		return null;
	}

	/** 滚到第 position 项靠左 */
	@Override
	public void setSelection(int position) {
		if (position >= 0 && position < getChildCount()) {
			// getLeft already includes the shift, so adding mScrollOffset gives the item's start
			// in the row.
			scrollToOffset(getChildAt(position).getLeft() + mScrollOffset);
		}
	}

	/** 向前滚动一屏 */
	public void moveTofront() {
		scrollToOffset(mScrollOffset + getWidth());
	}

	private void scrollToOffset(int offset) {
		// Example: a 900 px row in a 600 px view gives mMaxOffset 300, so a request for 500
		// becomes 300 and one for -20 becomes 0.
		mScrollOffset = Math.max(0, Math.min(offset, mMaxOffset));
		requestLayout();
	}

	@Override
	protected void onLayout(boolean changed, int left, int top, int right, int bottom) {
		super.onLayout(changed, left, top, right, bottom);
		if (mAdapter == null) {
			return;
		}
		int height = bottom - top;
		if (mDataChanged) {
			View[] old = new View[getChildCount()];
			for (int i = 0; i < old.length; i++) {
				old[i] = getChildAt(i);
			}
			removeAllViewsInLayout();
			for (int i = 0; i < mAdapter.getCount(); i++) {
				// The old child at the same index is passed as the convert view. Right after
				// setAdapter there are none, because it removed them all.
				View child = mAdapter.getView(i, i < old.length ? old[i] : null, this);
				LayoutParams params = child.getLayoutParams();
				if (params == null) {
					params = new LayoutParams(LayoutParams.WRAP_CONTENT, LayoutParams.MATCH_PARENT);
				}
				addViewInLayout(child, -1, params, true);
			}
			mDataChanged = false;
		}
		int total = 0;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.measure(MeasureSpec.makeMeasureSpec(right - left, MeasureSpec.AT_MOST),
					MeasureSpec.makeMeasureSpec(height, MeasureSpec.AT_MOST));
			total += child.getMeasuredWidth();
		}
		mMaxOffset = Math.max(0, total - (right - left));
		// Clamped again because fewer items or a wider view can lower the maximum.
		mScrollOffset = Math.min(mScrollOffset, mMaxOffset);
		int x = -mScrollOffset;
		for (int i = 0; i < getChildCount(); i++) {
			View child = getChildAt(i);
			child.layout(x, 0, x + child.getMeasuredWidth(), child.getMeasuredHeight());
			x += child.getMeasuredWidth();
		}
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		boolean handled = super.dispatchTouchEvent(ev);
		return mGesture.onTouchEvent(ev) || handled;
	}
}
