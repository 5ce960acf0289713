/*
 * Cancels the no-network message dialog when its negative button is clicked.
 */
package com.normelor.beijingair.task;

import android.view.View;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class CancelClickListener implements View.OnClickListener {
	
	private MessageDialog dialog;

	CancelClickListener(MessageDialog dialog) {
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.cancel();
	}
}
