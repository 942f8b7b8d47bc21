/*
 * Runs submitted tasks in two hops: a cached thread pool accepts each task and forwards it
 * straight to a network executor from ExecutorFactory. That executor is created with 5 core
 * threads, 128 maximum threads and a priority one below normal. Each instance builds its own pools
 * in the initializer.
 */
package com.lanveria.boyaaad.network.request;

import android.os.Handler;
import android.os.Looper;

import com.lanveria.boyaaad.network.ExecutorFactory;

import java.util.concurrent.Executor;
import java.util.concurrent.Executors;

/**
 * 将url请求封成runnable 提交给线程池
 */
public class ServerRequestEngine {
	private static final int CORE_POOL_SIZE = 5;
	private static final int MAXIMUM_POOL_SIZE = 128;
	private Handler mHandler;
	private final Executor taskDistributor;  
	private final Executor networkExecutor;  
	{
		mHandler = new Handler(Looper.getMainLooper());
		taskDistributor = Executors.newCachedThreadPool();
		networkExecutor = ExecutorFactory.createExecutor(CORE_POOL_SIZE,
				MAXIMUM_POOL_SIZE, Thread.NORM_PRIORITY - 1);
	}

	public void submit(final Runnable task) {
		taskDistributor.execute(new Runnable() {

			@Override
			public void run() {
				networkExecutor.execute(task);
			}
		});
	}


}
