/*
 * Holds one shared ScheduledThreadPoolExecutor with two core threads, built once in the static
 * initializer and handed out through getExecutor.
 */
package com.zalteza.zapr.basesdk.net;

import java.util.concurrent.Executor;
import java.util.concurrent.ScheduledThreadPoolExecutor;

public class RequestPoolExecutor {

	private static ScheduledThreadPoolExecutor mExecutor;
	private RequestPoolExecutor() {

	}

	static {
		final int NUMBER_OF_CORES = Runtime.getRuntime().availableProcessors();
		mExecutor = new ScheduledThreadPoolExecutor(2);
		// Maximum size is the core count with a floor of 2: 8 cores give 8, 1 core gives 2.
		mExecutor.setMaximumPoolSize(NUMBER_OF_CORES >= 2 ? NUMBER_OF_CORES : 2);
	}

	public static Executor getExecutor() {
		return mExecutor;
	}

}
