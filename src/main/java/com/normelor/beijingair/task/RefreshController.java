/*
 * Each refresh call builds a loading dialog whose dismissal cancels this controller's fetcher, a
 * Handler on the calling thread, and a ShowResultTask, then starts a FetchThread with them. All
 * refreshes on one controller share a single HttpFetcher, so once it is cancelled they stay
 * cancelled.
 */
package com.normelor.beijingair.task;

import android.content.Context;
import android.os.Handler;

import com.normelor.beijingair.view.dialog.LoadingDialog;

/**
 * Refresh controller
 */
public final class RefreshController {

	RequestHolder holder = new RequestHolder();

	public final void cancel() {
		holder.fetcher.cancel();
	}

	public final void refresh(Context context) {
		LoadingDialog dlg = new LoadingDialog(context);
		dlg.setOnDismissListener(new DismissHandler(this));
		Handler handler = new Handler();
		ResultRunnable task = new ShowResultTask(context);
		FetchThread fetchThread = new FetchThread(this, context, dlg, task, handler);
		fetchThread.start();
	}

	public final boolean isFetchCancelled() {
		return holder.fetcher.isCancelled();
	}
}
