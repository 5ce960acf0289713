/*
 * Spinner-only dialog: the constructor puts a ProgressBar into AboutDialog's content area and
 * shows it at once, so building one displays it.
 */
package com.normelor.beijingair.view.dialog;

import android.content.Context;
import android.widget.ProgressBar;

/**
 * Shown while a refresh fetches. Closing it, by back, a touch outside or the fetch thread, fires
 * the dismiss listener that cancels the fetch.
 */
public final class LoadingDialog extends AboutDialog {

	public LoadingDialog(Context context) {
		super(context);
		setContentLayout(new ProgressBar(context));
		// Nothing else shows it, so it shows itself as MessageDialog does.
		show();
	}
}
