/*
 * Cancels the no-network dialog on the Back key and reports it handled; any other key returns
 * false.
 */
package com.normelor.beijingair.task;

import android.content.DialogInterface;
import android.view.KeyEvent;

final class CancelKeyListener implements DialogInterface.OnKeyListener {
	
	public final boolean onKey(DialogInterface dialog, int keyCode, KeyEvent event) {
		boolean handled = false;
		if (keyCode == KeyEvent.KEYCODE_BACK) {
			dialog.cancel();
			handled = true;
		}
		return handled;
	}
}
