/*
 * Closes the connect-failed dialog and starts a fresh refresh with a new RefreshController, whose
 * new fetcher is not cancelled, using the failed task's context.
 */
package com.normelor.beijingair.task;

import android.view.View;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class RetryClickListener implements View.OnClickListener {

	private ConnectFailedTask task;

	private MessageDialog dialog;

	RetryClickListener(ConnectFailedTask task, MessageDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.cancel();
		RefreshController controller = new RefreshController();
		controller.refresh(task.context);
	}
}
