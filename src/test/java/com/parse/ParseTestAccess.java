package com.parse;

import java.util.concurrent.ThreadPoolExecutor;

/** Lets tests undo Parse.initialize, which may run only once per process otherwise. */
public class ParseTestAccess {
	/** True while a request to the server runs or waits. */
	public static boolean requestsPending() {
		ThreadPoolExecutor network = (ThreadPoolExecutor) ParseRequest.NETWORK_EXECUTOR;
		return network.getActiveCount() > 0 || !network.getQueue().isEmpty();
	}

	public static void destroy() {
		Parse.destroy();
	}
}
