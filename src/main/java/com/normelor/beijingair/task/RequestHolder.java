/*
 * Holds the single HttpFetcher shared by a RefreshController's refreshes and its cancel.
 */
package com.normelor.beijingair.task;

public final class RequestHolder {

	public HttpFetcher fetcher = new HttpFetcher();
}
