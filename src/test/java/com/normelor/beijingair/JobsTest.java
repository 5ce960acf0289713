package com.normelor.beijingair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import android.widget.TextView;

import com.normelor.beijingair.db.HistoryStore;
import com.normelor.beijingair.parser.AirDataParser;
import com.normelor.beijingair.view.MainActivity;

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
}
