/*
 * Runs on the UI thread to show a message dialog after a failed fetch. The positive button starts
 * a new refresh with this task's context, while Cancel and Back only close the dialog.
 */
package com.normelor.beijingair.task;

import android.content.Context;

import com.normelor.beijingair.view.dialog.MessageDialog;

final class ConnectFailedTask extends ResultRunnable {

	final Context context;

	ConnectFailedTask(Context context) {
		super();
		this.context = context;
	}

	@Override
	public final void run() {
		MessageDialog dialog = new MessageDialog(context);
		dialog.setTitle("联网失败");
		dialog.setMessage("数据获取失败，请重试！");
		dialog.setPositiveButton("重试", new RetryClickListener(this, dialog));
		dialog.setNegativeButton("取消", new ConnectFailedCancelListener(dialog));	
		dialog.setOnKeyListener(new ConnectFailedKeyListener());
		dialog.show();
	}
}
