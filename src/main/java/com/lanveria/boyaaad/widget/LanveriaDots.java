/*
 * Draws a centred row of bitmaps. The setters store values and request a layout or a redraw.
 * onMeasure and onDraw both derive the row width from the dot count, the unselected bitmap width
 * and the margin in pixels.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Canvas;
import android.util.AttributeSet;
import android.view.View;

/**
 * 海报的页码圆点：一排 dotCount 个点，当前页用选中图。
 */
public class LanveriaDots extends View {

	private Bitmap mSelected;
	private Bitmap mUnselected;
	private int mDotCount;
	private int mSelectIndex;
	/** 点间距，dp */
	private int mMargin;

	public LanveriaDots(Context context) {
		super(context);
	}

	public LanveriaDots(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public void setDot(Bitmap selected, Bitmap unselected) {
		mSelected = selected;
		mUnselected = unselected;
		requestLayout();
		invalidate();
	}

	public void setDotcount(int count) {
		mDotCount = count;
		requestLayout();
		invalidate();
	}

	public void setMarginPs(int marginDp) {
		mMargin = marginDp;
		requestLayout();
		invalidate();
	}

	public void setSelectIndex(int index) {
		mSelectIndex = index;
		invalidate();
	}

	/**
	 * Converts the dp margin to pixels, e.g. 5 dp at density 2 gives 10 px.
	 */
	private int marginPx() {
		return (int) (mMargin * getResources().getDisplayMetrics().density);
	}

	private int dotWidth() {
		return mUnselected == null ? 0 : mUnselected.getWidth();
	}

	@Override
	protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
		// Example: 3 dots 20 px wide with a 10 px margin need 3*20 + 2*10 = 80 px; with no dots
		// the width is 0.
		int w = mDotCount == 0 ? 0 : mDotCount * dotWidth() + (mDotCount - 1) * marginPx();
		int h = mUnselected == null ? 0 : mUnselected.getHeight();
		setMeasuredDimension(resolveSize(w + getPaddingLeft() + getPaddingRight(), widthMeasureSpec),
				resolveSize(h + getPaddingTop() + getPaddingBottom(), heightMeasureSpec));
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mSelected == null || mUnselected == null || mDotCount == 0) {
			return;
		}
		int total = mDotCount * dotWidth() + (mDotCount - 1) * marginPx();
		// In a 100 px wide view the 80 px row starts at x = 10. An index outside 0..count-1 leaves
		// every dot unselected.
		float x = (getWidth() - total) / 2f;
		for (int i = 0; i < mDotCount; i++) {
			Bitmap dot = i == mSelectIndex ? mSelected : mUnselected;
			canvas.drawBitmap(dot, x, (getHeight() - dot.getHeight()) / 2f, null);
			x += dotWidth() + marginPx();
		}
	}
}
