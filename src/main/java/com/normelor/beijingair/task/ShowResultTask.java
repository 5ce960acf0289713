/*
 * Runs on the handler's thread and passes the fetched AirRecord to MainActivity.showRecord with
 * true; the context must be a MainActivity.
 */
package com.normelor.beijingair.task;

import android.content.Context;

import com.normelor.beijingair.model.AirRecord;
import com.normelor.beijingair.view.MainActivity;

final class ShowResultTask extends ResultRunnable {

	private Context context;

	ShowResultTask(Context context) {
		super();
		this.context = context;
	}

	public final void run() {
		((MainActivity)context).showRecord((AirRecord)getResult(), true);
	}
}
