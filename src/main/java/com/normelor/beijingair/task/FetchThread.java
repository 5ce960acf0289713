/*
 * Runs one refresh off the UI thread. It checks connectivity, fetches and parses the data, then
 * either posts the result task to the handler or shows a no-network or connect-failed dialog. The
 * context must be an Activity.
 */
package com.normelor.beijingair.task;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;

import com.normelor.beijingair.model.AirRecord;
import com.normelor.beijingair.util.AppUtils;
import com.normelor.beijingair.parser.AirDataParser;
import com.normelor.beijingair.view.dialog.LoadingDialog;

final class FetchThread extends Thread {

	private RefreshController controller;

	private Context context;

	private LoadingDialog dialog;

	private ResultRunnable task;

	private Handler handler;

	FetchThread(
			RefreshController controller, Context context, LoadingDialog dlg, 
			ResultRunnable task, Handler handler) {
		super();
		this.controller = controller;
		this.context = context;
		this.dialog = dlg;
		this.task = task;
		this.handler = handler;
	}

	public final void run() {
		if (AppUtils.getNetworkState(context).isEnabled()) {
			AirRecord record = 
				AirDataParser.parse(
					controller.holder.fetcher.fetch(context, "http://airdata.example/air/beijing.html", "")
				);
			if (record != null) {
				// Dismissing fires DismissHandler, which cancels the fetcher; the fetch has
				// already finished, so the result still goes out.
				dialog.dismiss();
				task.setResult(record);
				handler.post(task);
			} else {
				// When the fetcher was cancelled, for instance by dismissing the loading dialog,
				// no failure dialog is shown.
				if (!controller.isFetchCancelled()) {
					dialog.dismiss();
					((Activity)context).runOnUiThread(
						new ConnectFailedTask(context)
					);
				}
			}
		} else {
			if (!controller.isFetchCancelled()) {
				dialog.dismiss();
				((Activity)context).runOnUiThread(
					new NoNetworkTask(context)
				);
			}
		}
	}
}
