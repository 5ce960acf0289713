/*
 * Closes the no-network dialog and opens the system wireless settings screen through
 * startActivityForResult with request code 0, so the task's context must be an Activity.
 */
package com.normelor.beijingair.task;

import android.app.Activity;
import android.content.Intent;
import android.provider.Settings;
import android.view.View;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class SettingsClickListener implements View.OnClickListener {

	private NoNetworkTask task;

	private MessageDialog dialog;

	SettingsClickListener(NoNetworkTask task, MessageDialog dialog) {
		this.task = task;
		this.dialog = dialog;
	}

	public final void onClick(View view) {
		dialog.cancel();
		Intent intent = new Intent(Settings.ACTION_WIRELESS_SETTINGS);
		((Activity)task.context).startActivityForResult(intent, 0);
	}
}
