/*
 * Runs on the UI thread to show a no-network dialog. The positive button opens the system wireless
 * settings, while Cancel and Back only close the dialog.
 */
package com.normelor.beijingair.task;

import android.content.Context;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class NoNetworkTask extends ResultRunnable {

	final Context context;

	NoNetworkTask(Context context) {
		super();
		this.context = context;
	}

	public final void run() {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle("无网络");
		dialog.setMessage("请设置网络");
		dialog.setPositiveButton("设置", new SettingsClickListener(this, dialog));
		dialog.setNegativeButton("取消", new CancelClickListener(dialog));
		dialog.setOnKeyListener(new CancelKeyListener());
		dialog.show();
	}
}
