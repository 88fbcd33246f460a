/*
 * A shared executor with numbered, named threads for running tasks in parallel. The first 5 tasks
 * get core threads and the next 10 wait in the queue. Only when the queue is full are extra
 * threads added, up to 128, and idle extra threads end after 1 second.
 */
package com.evsarel.merchants.util;

import java.util.concurrent.Executor;
import java.util.concurrent.LinkedBlockingQueue;
import java.util.concurrent.ThreadFactory;
import java.util.concurrent.ThreadPoolExecutor;
import java.util.concurrent.TimeUnit;
import java.util.concurrent.atomic.AtomicInteger;

/**
 * 并行执行 AsyncTask 的线程池
 */
public class PoolThread {

	private static final ThreadFactory sThreadFactory = new ThreadFactory() {
		private final AtomicInteger mCount = new AtomicInteger(1);

		public Thread newThread(Runnable r) {
			return new Thread(r, "PoolThread #" + mCount.getAndIncrement());
		}
	};

	/**
	 * With 128 threads busy and 10 tasks queued, the next submit is refused by the default handler
	 * with a RejectedExecutionException.
	 */
	public static final Executor THREAD_POOL_EXECUTOR = new ThreadPoolExecutor(5, 128, 1,
			TimeUnit.SECONDS, new LinkedBlockingQueue<Runnable>(10), sThreadFactory);
}
