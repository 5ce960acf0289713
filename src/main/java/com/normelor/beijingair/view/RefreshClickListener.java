/*
 * On click, forwards to MainActivity.refresh, which runs a new RefreshController.
 */
package com.normelor.beijingair.view;

import android.view.View;

final class RefreshClickListener implements View.OnClickListener
{
	private MainActivity activity;
	RefreshClickListener( MainActivity _activity ){
		this.activity = _activity;
	}
	@Override
	public final void onClick( View view ){
		this.activity.refresh();
	}
}
