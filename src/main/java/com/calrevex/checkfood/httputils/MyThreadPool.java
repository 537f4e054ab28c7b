/*
 * Queues network threads onto a fixed pool of five workers, skipping any whose tag is in the tag
 * list, and shuts the pool down on request.
 */
package com.calrevex.checkfood.httputils;

import java.util.ArrayList;
import java.util.List;
import java.util.concurrent.ExecutorService;
import java.util.concurrent.Executors;

/**
 * 管理线程池
 */
public class MyThreadPool {
	private int RUN_THREADS = 5;
	private List<String> TAG_LIST_SS;
	private ExecutorService fixedThreadPool = Executors.newFixedThreadPool(5);

	public MyThreadPool(int maxThreads) {
		RUN_THREADS = maxThreads;
		TAG_LIST_SS = new ArrayList<String>();
	}

	public void addThreadToPool(Thread netThread, String tag) {
		if (!TAG_LIST_SS.contains(tag)) {
			// The pool calls the Thread's run method on a worker; the Thread itself is never
			// started.
			fixedThreadPool.execute(netThread);
		}
	}

	public void closeThreadPool() {
		if (!fixedThreadPool.isShutdown()) {
			fixedThreadPool.shutdown();
			TAG_LIST_SS.clear();
		}
	}

	public void closeThreadPoolNow() {
		if (!fixedThreadPool.isShutdown()) {
			fixedThreadPool.shutdownNow();
			TAG_LIST_SS.clear();
		}
	}

}
