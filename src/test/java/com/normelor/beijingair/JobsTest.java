package com.normelor.beijingair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import android.app.Dialog;
import android.widget.TextView;

import com.normelor.beijingair.db.HistoryStore;
import com.normelor.beijingair.parser.AirDataParser;
import com.normelor.beijingair.view.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.nio.charset.StandardCharsets;
import java.nio.file.Files;
import java.nio.file.Path;
import java.util.List;

import airdata.AirDataServer;

import org.junit.After;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of ../shared/JOBS.md, each through MainActivity and the app's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	private Path readings;

	private HttpServer server;

	/**
	 * Starts the air-data stand-in on a readings file of these lines.
	 */
	private void serve(String... lines) throws Exception {
		readings = Files.createTempFile("readings", ".txt");
		Files.write(readings, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		server = AirDataServer.start(readings);
	}

	@After
	public void stopServer() {
		if (server != null) {
			server.stop(0);
		}
	}

	private static String reading(String date, String time, int aqi, String pm) {
		return String.format("{\"date\":\"%s\",\"time\":\"%s\",\"PM_high\":\"%d\",\"PM_low\":\"%s\"}", date, time, aqi, pm);
	}

	private static MainActivity startWithHistory(String... readings) {
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		for (String reading : readings) {
			store.save(AirDataParser.parse(reading));
		}
		store.close2();
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	private static List<?> history() {
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		List<?> records = store.loadAll();
		store.close2();
		return records;
	}

	private static void assertScreen(MainActivity activity, String... texts) {
		int[] ids = { R.id.main_layout_textview_airQuality, R.id.main_layout_textview_airQualityIndex,
				R.id.main_layout_textview_pm, R.id.main_layout_textview_time, R.id.main_layout_textview_date };
		for (int i = 0; i < ids.length; i++) {
			assertEquals(texts[i], ((TextView) activity.findViewById(ids[i])).getText().toString());
		}
	}

	@Test
	public void startShowsTheNewestStoredReadingWithoutFetching() {
		MainActivity activity = startWithHistory(reading("2012-03-05", "14:00", 45, "20.5"),
				reading("2012-03-04", "09:00", 180, "140"));
		assertScreen(activity, "非常好", "45", "20μg/m3", "14:00", "05.2012.03");
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refreshShowsAndSavesTheServersReading() throws Exception {
		serve("2012-03-05 14:00 120 85.8");
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		activity.findViewById(R.id.menubar_button1).performClick();
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		MainLooper.finishRefresh();
		assertFalse(loading.isShowing());
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertScreen(activity, "一般", "120", "85μg/m3", "14:00", "05.2012.03");
		TextView level = activity.findViewById(R.id.main_layout_textview_airQuality);
		assertEquals(0xfff0702a, level.getCurrentTextColor());
		assertEquals(2, history().size());

		activity.findViewById(R.id.menubar_button1).performClick();
		MainLooper.finishRefresh();
		assertEquals("已是最新数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, history().size());
	}
}
