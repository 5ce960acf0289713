/*
 * Prints instead of asserting, so it passes whenever the launch and refresh throw nothing; the
 * output is five lines in the order level, AQI, PM2.5, time, date, then the latest toast or null.
 */
package com.normelor.beijingair;

import android.content.Intent;
import android.widget.TextView;

import com.normelor.beijingair.view.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.file.Paths;

import airdata.AirDataServer;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowToast;

/**
 * The app's start (mvn -q test -Dtest=Start): the host's part under Robolectric. Starts the
 * air-data stand-in on stubs/readings.txt, launches MainActivity as the launcher would, waits for
 * the first refresh and prints the main screen's five texts and the toast.
 */
@RunWith(RobolectricTestRunner.class)
public class Start {

	@Test
	public void start() throws Exception {
		HttpServer server = AirDataServer.start(Paths.get("stubs/readings.txt"));
		try {
			Intent launch = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
			MainActivity activity = Robolectric.buildActivity(MainActivity.class, launch).setup().get();
			// Waits for the refresh the launch starts when history is empty; with rows already
			// stored, none runs and the texts show the newest stored reading.
			MainLooper.finishRefresh();
			for (int id : new int[] { R.id.main_layout_textview_airQuality, R.id.main_layout_textview_airQualityIndex,
					R.id.main_layout_textview_pm, R.id.main_layout_textview_time, R.id.main_layout_textview_date }) {
				System.out.println(((TextView) activity.findViewById(id)).getText());
			}
			System.out.println(ShadowToast.getTextOfLatestToast());
		} finally {
			// Stopping in finally frees port 80 even when a lookup or print throws, so a later run
			// can bind it again.
			server.stop(0);
		}
	}
}
