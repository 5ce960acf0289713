/*
 * Cancels the controller's fetcher when the loading dialog is dismissed, so a running fetch stops
 * returning data.
 */
package com.normelor.beijingair.task;

import android.content.DialogInterface;

final class DismissHandler implements DialogInterface.OnDismissListener {

	private RefreshController controller;

	DismissHandler(RefreshController controller) {
		this.controller = controller;
	}

	public final void onDismiss(DialogInterface dialog) {
		controller.cancel();
	}
}
