/*
 * On click, opens HistoryActivity from the main screen, which then loads and charts every stored
 * record.
 */
package com.normelor.beijingair.view;

import android.content.Intent;
import android.view.View;

final class HistoryClickListener implements View.OnClickListener
{
	private MainActivity activity;
	HistoryClickListener( MainActivity _activity ){
		this.activity = _activity;
	}
	@Override
	public final void onClick( View v ){
		Intent historyIntent = new Intent( activity, HistoryActivity.class );
		activity.startActivity( historyIntent );
	}
}
