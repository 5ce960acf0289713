/*
 * Cancels the connect-failed message dialog when its negative button is clicked, and does nothing
 * else.
 */
package com.normelor.beijingair.task;

import android.view.View;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class ConnectFailedCancelListener implements View.OnClickListener {

	private MessageDialog dialog;

	ConnectFailedCancelListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View v) {
		dialog.cancel();
	}
}
