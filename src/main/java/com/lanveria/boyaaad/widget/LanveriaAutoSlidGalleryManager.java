/*
 * Auto-advances a `LanveriaAutoSlidGallery` one item per second. `start` creates a single-thread
 * scheduler that runs `ScrollTask`, which posts to the gallery to select the next item and wraps
 * to the first after the last. Touching the gallery stops the scheduler, and lifting or cancelling
 * the touch starts a fresh one, so sliding pauses while the user's finger is down. `stop` needs a
 * prior `start`, because the executor is created only there.
 */
package com.lanveria.boyaaad.widget;

import android.view.MotionEvent;
import android.view.View;

import java.util.concurrent.Executors;
import java.util.concurrent.ScheduledExecutorService;
import java.util.concurrent.TimeUnit;

/**
 * 图片浏览器管理者
 */
public class LanveriaAutoSlidGalleryManager {
	/**
	 * Used as both the initial delay and the period, in milliseconds.
	 */
	private final static long interval = 1 * 1000;// 间隔时间
	private final int direction = 1;//滚动方向
	ScheduledExecutorService mScheduledExecutorService;
	private LanveriaAutoSlidGallery mGallery;
	ScrollTask mScrollTask;
	long currentTime = -1;// 当前时间（毫秒）
	long lastTime = 0;//上次滚动时间（毫秒）
	
	/**
	 * 初始化
	 */
    public LanveriaAutoSlidGalleryManager(LanveriaAutoSlidGallery gallery) {
        super();
        this.mGallery = gallery;
        mGallery.setOnTouchListener(new View.OnTouchListener() {
			@Override
			public boolean onTouch(View v, MotionEvent event) {
				switch (event.getAction()) {
				case MotionEvent.ACTION_DOWN:
					stop();
					break;
				case MotionEvent.ACTION_UP:
				case MotionEvent.ACTION_CANCEL:
					start();
					break;
				default:
					break;
				}
				// Returning false leaves the touch for the gallery itself to handle, for example
				// swiping.
				return false;
			}
		});
		init();
	}
	
	public void setGallery(LanveriaAutoSlidGallery gallery){
		this.mGallery = gallery;
	}

	public  void init(){
		mScrollTask = new ScrollTask();
	}
	
	/**
	 * 开始滚动
	 */
	public  void start(){
		// A new executor is made on every start, because one that has been shut down cannot
		// schedule again.
		mScheduledExecutorService = Executors.newSingleThreadScheduledExecutor();
		mScheduledExecutorService.scheduleAtFixedRate(mScrollTask, interval, interval, TimeUnit.MILLISECONDS);
	}
	
	/**
	 * 停止滚动
	 */
	public  void stop(){
		// `shutdown` cancels further periodic runs but lets a run already in progress finish.
		mScheduledExecutorService.shutdown();
	}
	
	private class ScrollTask implements Runnable{
		@Override
		public void run() {
			long timeStamp = System.currentTimeMillis();
			
			if (mGallery != null) {
				// `post` runs the selection change on the gallery's own thread rather than on the
				// scheduler thread.
				mGallery.post(new Runnable() {
					@Override
					public void run() {
						if(direction >= 0){//向右滚动
							int selected = mGallery.getSelectedItemPosition() + 1;
							// For example, with 3 items at position 2, the next position is 3,
							// which wraps to 0.
							if(selected >= mGallery.getCount()){
								selected = 0;
							}
							mGallery.setSelection(selected,false);
							
							// 更新上次和当前滚动时间
							currentTime = System.currentTimeMillis();
							lastTime = currentTime;							
						}
					}
				});
			}
		}
	}
}
