/*
 * A Runnable that carries one result object, set before posting; by default run does nothing.
 */
package com.normelor.beijingair.task;

/**
 * Parse result runnable
 */
public class ResultRunnable implements Runnable {

	private Object result;

	public final Object getResult() {
		return result;
	}

	public final void setResult(final Object result) {
		this.result = result;
	}

	@Override
	public void run() { }
}
