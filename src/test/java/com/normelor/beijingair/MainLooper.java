/*
 * Joins every live thread whose class name ends in .FetchThread, up to 10 s each, and only then
 * drains the main looper, so the results they posted exist before they run.
 */
package com.normelor.beijingair;

import org.robolectric.shadows.ShadowLooper;

/**
 * A refresh runs on the app's FetchThread, which posts its result to the main looper.
 */
public final class MainLooper {

	/**
	 * Waits for every running FetchThread to end, then runs what it posted.
	 */
	public static void finishRefresh() throws InterruptedException {
		for (Thread thread : Thread.getAllStackTraces().keySet()) {
			if (thread.getClass().getName().endsWith(".FetchThread")) {
				thread.join(10000);
			}
		}
		ShadowLooper.idleMainLooper();
	}
}
