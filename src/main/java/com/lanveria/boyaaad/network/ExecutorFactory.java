/*
 * Builds thread pools whose threads are named lanveria-ad-1, lanveria-ad-2 and so on, at the given
 * priority. The work queue is an unbounded LinkedBlockingQueue, so the pool does not grow beyond
 * corePoolSize; extra tasks wait in the queue instead of starting more threads.
 */
package com.lanveria.boyaaad.network;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 网络线程池
 */
public class ExecutorFactory {

	public static Executor createExecutor(int corePoolSize, int maximumPoolSize,
			final int threadPriority) {
		ThreadFactory factory = new ThreadFactory() {
			private final AtomicInteger count = new AtomicInteger(1);

			@Override
			public Thread newThread(Runnable r) {
				Thread t = new Thread(r, "lanveria-ad-" + count.getAndIncrement());
				t.setPriority(threadPriority);
				return t;
			}
		};
		return new ThreadPoolExecutor(corePoolSize, maximumPoolSize, 60L,
				TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(), factory);
	}
}
