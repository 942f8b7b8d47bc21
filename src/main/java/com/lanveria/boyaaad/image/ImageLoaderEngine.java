/*
 * Pairs a three-thread background pool, running below normal priority, with a main-looper Handler.
 * ImageLoader submits loading work and posts view updates back.
 */
package com.lanveria.boyaaad.image;

import android.os.Handler;
import android.os.Looper;

import com.lanveria.boyaaad.network.ExecutorFactory;

import java.util.concurrent.Executor;

/**
 * 图片加载的线程：下载和解码在后台线程池，显示投递到主线程。
 */
public class ImageLoaderEngine {
	private final Handler mHandler = new Handler(Looper.getMainLooper());
	private final Executor mExecutor = ExecutorFactory.createExecutor(3, 3,
			Thread.NORM_PRIORITY - 2);

	public void submit(Runnable task) {
		mExecutor.execute(task);
	}

	public void post(Runnable task) {
		mHandler.post(task);
	}
}
