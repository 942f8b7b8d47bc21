/*
 * Decodes a GIF into a Movie and paints the frame for the time passed since the first draw, scaled
 * to fill the view. Without a Movie it draws as a plain ImageView.
 */
package com.lanveria.boyaaad.widget;

import android.content.Context;
import android.content.res.TypedArray;
import android.graphics.Canvas;
import android.graphics.Movie;
import android.os.SystemClock;
import android.util.AttributeSet;
import android.widget.ImageView;

/**
 * 能播放 gif 文件的 ImageView。auto_play 为 false 时只显示第一帧。
 */
public class LanveriaGifImageView extends ImageView {

	private Movie mMovie;
	private long mMovieStart;
	private boolean mAutoPlay = true;

	public LanveriaGifImageView(Context context) {
		super(context);
	}

	public LanveriaGifImageView(Context context, AttributeSet attrs) {
		this(context, attrs, 0);
	}

	public LanveriaGifImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
		// auto_play is looked up by name in the app's package; if it is not declared, autoplay
		// stays on.
		int autoPlay = context.getResources().getIdentifier("auto_play", "attr",
				context.getPackageName());
		if (attrs != null && autoPlay != 0) {
			TypedArray a = context.obtainStyledAttributes(attrs, new int[] { autoPlay });
			mAutoPlay = a.getBoolean(0, true);
			a.recycle();
		}
	}

	/**
	 * 播放 gif 文件；文件不能解码时保持当前图片。
	 */
	public void setMovieFile(String path) {
		Movie movie = Movie.decodeFile(path);
		if (movie == null) {
			return;
		}
		mMovie = movie;
		// Zero marks the start time as unset, so the next onDraw restarts playback from the first
		// frame.
		mMovieStart = 0;
		setImageDrawable(null);
		invalidate();
	}

	public void stopMovie() {
		mMovie = null;
		invalidate();
	}

	@Override
	protected void onDraw(Canvas canvas) {
		if (mMovie == null || mMovie.width() <= 0 || mMovie.height() <= 0) {
			super.onDraw(canvas);
			return;
		}
		long now = SystemClock.uptimeMillis();
		if (mMovieStart == 0) {
			mMovieStart = now;
		}
		// A duration of 0 is treated as 1000 ms. Example: 2500 ms after start in a 1000 ms GIF
		// gives frame time 500.
		int duration = mMovie.duration() > 0 ? mMovie.duration() : 1000;
		mMovie.setTime(mAutoPlay ? (int) ((now - mMovieStart) % duration) : 0);
		canvas.save();
		// Width and height are scaled separately, so the GIF's aspect ratio is not kept.
		canvas.scale((float) getWidth() / mMovie.width(), (float) getHeight() / mMovie.height());
		mMovie.draw(canvas, 0, 0);
		canvas.restore();
		if (mAutoPlay) {
			// Invalidating from onDraw schedules the next frame, so playback continues until the
			// Movie is removed.
			invalidate();
		}
	}
}
