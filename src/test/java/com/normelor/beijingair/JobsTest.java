/*
 * Drives the whole app under Robolectric as a user would: each test seeds the history database,
 * builds MainActivity, clicks its menu buttons and reads back the screen texts, toasts, dialogs
 * and started intents. Fetches go to a local HTTP server on port 80 that answers with the last
 * line of a temporary readings file, or, in one test, to a raw socket the test answers by hand. A
 * refresh runs on a background thread, so every test that fetches calls MainLooper.finishRefresh
 * before checking anything. Rows are seeded and counted through separate HistoryStore instances,
 * so a count shows what the activity itself saved.
 */
package com.normelor.beijingair;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;

import static org.robolectric.Shadows.shadowOf;

import android.app.Dialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.database.Cursor;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.graphics.Matrix;
import android.net.ConnectivityManager;
import android.net.Uri;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import com.normelor.beijingair.db.HistoryStore;
import com.normelor.beijingair.parser.AirDataParser;
import com.normelor.beijingair.view.HistoryActivity;
import com.normelor.beijingair.view.MainActivity;
import com.sun.net.httpserver.HttpServer;

import java.io.BufferedReader;
import java.io.InputStreamReader;
import java.io.OutputStream;
import java.lang.reflect.Field;
import java.net.InetSocketAddress;
import java.net.ServerSocket;
import java.net.Socket;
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
import org.robolectric.annotation.GraphicsMode;
import org.robolectric.shadows.ShadowContentResolver;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/**
 * One test a job of ../shared/JOBS.md, each through MainActivity and the app's own buttons.
 */
@RunWith(RobolectricTestRunner.class)
public class JobsTest {

	/**
	 * Temp file the server reads on every request; kept so stopServer can delete it and
	 * failedFetchOffersRetry can rewrite it while the server runs.
	 */
	private Path readings;

	/**
	 * Stays null in tests that never call serve, which is how stopServer knows there is nothing to
	 * stop or delete.
	 */
	private HttpServer server;

	/**
	 * Starts the air-data stand-in on a readings file of these lines.
	 */
	private void serve(String... lines) throws Exception {
		// Lines are joined with newlines and the server answers with the last non-blank one, so
		// serve() with no lines makes every fetch get 404.
		readings = Files.createTempFile("readings", ".txt");
		Files.write(readings, String.join("\n", lines).getBytes(StandardCharsets.UTF_8));
		server = AirDataServer.start(readings);
	}

	@After
	public void stopServer() throws Exception {
		if (server != null) {
			// Stopping frees port 80 for the next test, which binds it again through AirDataServer
			// or through its own ServerSocket.
			server.stop(0);
			Files.delete(readings);
		}
	}

	/**
	 * Builds the JSON a fetch returns, with the AQI under PM_high and the PM2.5 figure under
	 * PM_low, as AirDataParser reads them; pm stays a string so a fraction such as 85.8 can be
	 * passed.
	 */
	private static String reading(String date, String time, int aqi, String pm) {
		return String.format("{\"date\":\"%s\",\"time\":\"%s\",\"PM_high\":\"%d\",\"PM_low\":\"%s\"}", date, time, aqi, pm);
	}

	private static MainActivity startWithHistory(String... readings) {
		// Seeds the same database the activity reads at start; with no readings it finds none and
		// starts a refresh by itself.
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		for (String reading : readings) {
			store.save(AirDataParser.parse(reading));
		}
		store.close();
		// setup runs create, start and resume, so whatever the activity does at start has happened
		// when this returns.
		return Robolectric.buildActivity(MainActivity.class).setup().get();
	}

	/**
	 * A fresh store on each call counts the rows as they are now, including any the activity's
	 * refresh wrote.
	 */
	private static List<?> history() {
		HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());
		List<?> records = store.loadAll();
		store.close();
		return records;
	}

	private static void assertScreen(MainActivity activity, String... texts) {
		// The expected texts follow this order: level, AQI, PM2.5, time, date.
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
		// Only the 05 reading shows, though it was saved first, because its date is newer; its PM
		// 20.5 shows as 20 and its date as day.year.month.
		assertScreen(activity, "非常好", "45", "20μg/m3", "14:00", "05.2012.03");
		// No toast and no dialog of any kind mean no refresh started, since no server runs here to
		// answer one.
		assertNull(ShadowToast.getTextOfLatestToast());
		assertNull(ShadowDialog.getLatestDialog());
	}

	@Test
	public void refreshShowsAndSavesTheServersReading() throws Exception {
		serve("2012-03-05 14:00 120 85.8");
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		activity.findViewById(R.id.menubar_button1).performClick();
		// The click has shown a LoadingDialog, which stays up until the fetch thread's result runs
		// on the main looper.
		Dialog loading = ShadowDialog.getLatestDialog();
		assertTrue(loading.isShowing());
		MainLooper.finishRefresh();
		// The fetch result closes the loading dialog and shows the reading: AQI 120 falls in the
		// 101..150 band, 一般, and PM 85.8 shows as 85.
		assertFalse(loading.isShowing());
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertScreen(activity, "一般", "120", "85μg/m3", "14:00", "05.2012.03");
		TextView level = activity.findViewById(R.id.main_layout_textview_airQuality);
		// The level text takes its band's colour; 0xfff0702a is the one expected for 一般.
		assertEquals(0xfff0702a, level.getCurrentTextColor());
		// The seeded 13:00 row plus the fetched 14:00 one.
		assertEquals(2, history().size());

		// The server still serves the same 14:00 reading, so the second refresh finds that
		// date-time already stored, saves nothing and says so in its toast.
		activity.findViewById(R.id.menubar_button1).performClick();
		MainLooper.finishRefresh();
		assertEquals("已是最新数据！", ShadowToast.getTextOfLatestToast());
		assertEquals(2, history().size());
	}

	/**
	 * Current platforms refuse their APN table to apps, so the WAP check must not fail the fetch.
	 */
	@Test
	public void refreshOnMobileDataWhereTheApnTableIsRefused() throws Exception {
		serve("2012-03-05 14:00 120 85.8");
		// Every query of the telephony provider, where the APN table lives, throws, as it would
		// where apps are refused that table.
		ShadowContentResolver.registerProviderInternal("telephony", new ContentProvider() {
			public boolean onCreate() { return true; }
			public Cursor query(Uri uri, String[] projection, String selection, String[] args, String order) {
				throw new SecurityException("No permission to access APN settings");
			}
			public String getType(Uri uri) { return null; }
			public Uri insert(Uri uri, ContentValues values) { return null; }
			public int delete(Uri uri, String selection, String[] args) { return 0; }
			public int update(Uri uri, ContentValues values, String selection, String[] args) { return 0; }
		});
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		ConnectivityManager connectivity = activity.getSystemService(ConnectivityManager.class);
		// Robolectric's default active network is mobile, so this refresh goes through the WAP
		// check that queries the provider above.
		assertEquals(ConnectivityManager.TYPE_MOBILE, connectivity.getActiveNetworkInfo().getType());
		activity.findViewById(R.id.menubar_button1).performClick();
		MainLooper.finishRefresh();
		// The thrown SecurityException does not stop the fetch: it still ends with the success
		// toast.
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
	}

	@Test
	public void startWithoutHistoryRefreshesByItself() throws Exception {
		serve("2012-03-05 14:00 320 250");
		// No history, so the launch itself starts a fetch; nothing is clicked before the wait.
		MainActivity activity = startWithHistory();
		MainLooper.finishRefresh();
		// AQI 320 is above 300, the 有毒害 band; PM 250 has no fraction to drop.
		assertScreen(activity, "有毒害", "320", "250μg/m3", "14:00", "05.2012.03");
		assertEquals(1, history().size());
	}

	private static Dialog refreshToDialog(MainActivity activity) throws InterruptedException {
		// Precondition: this refresh must end in an error dialog (offline or failed fetch), or the
		// dialog found is stale or null and the showing check fails.
		activity.findViewById(R.id.menubar_button1).performClick();
		MainLooper.finishRefresh();
		Dialog dialog = ShadowDialog.getLatestDialog();
		assertTrue(dialog.isShowing());
		return dialog;
	}

	private static String text(Dialog dialog, int id) {
		return ((TextView) dialog.findViewById(id)).getText().toString();
	}

	/**
	 * 取消 closes the dialog that a refresh brings, and back closes the next one.
	 */
	private static void assertCancelAndBackClose(MainActivity activity) throws InterruptedException {
		// Each of the two refreshes brings a new dialog, so back is tried on one that the cancel
		// button never touched.
		Dialog dialog = refreshToDialog(activity);
		assertEquals("取消", text(dialog, R.id.dialog_textview_button2));
		dialog.findViewById(R.id.dialog_textview_button2).performClick();
		assertFalse(dialog.isShowing());
		dialog = refreshToDialog(activity);
		// A key-down of back alone is enough to close the dialog; no key-up is sent.
		dialog.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertFalse(dialog.isShowing());
	}

	@Test
	public void offlineRefreshOffersTheNetworkSettings() throws Exception {
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		// A null active network is how the app sees no connection, so the refreshes that follow
		// stop before any fetch.
		shadowOf(activity.getSystemService(ConnectivityManager.class)).setActiveNetworkInfo(null);
		assertCancelAndBackClose(activity);
		// Neither cancel nor back may open the settings; only the first button does.
		assertNull(shadowOf(activity).getNextStartedActivity());
		Dialog dialog = refreshToDialog(activity);
		assertEquals("无网络", text(dialog, R.id.dialog_textview_title));
		assertEquals("请设置网络", text(dialog, R.id.dialog_textview_content));
		assertEquals("设置", text(dialog, R.id.dialog_textview_button1));
		dialog.findViewById(R.id.dialog_textview_button1).performClick();
		assertFalse(dialog.isShowing());
		// The first button closes the dialog and opens the wireless settings screen, the only
		// activity started in this test.
		assertEquals("android.settings.WIRELESS_SETTINGS", shadowOf(activity).getNextStartedActivity().getAction());
	}

	@Test
	public void failedFetchOffersRetry() throws Exception {
		// An empty readings file makes the server answer 404, which the app treats as a failed
		// fetch.
		serve();
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		assertCancelAndBackClose(activity);
		Dialog dialog = refreshToDialog(activity);
		assertEquals("联网失败", text(dialog, R.id.dialog_textview_title));
		assertEquals("数据获取失败，请重试！", text(dialog, R.id.dialog_textview_content));
		// The server reads the file again on each request, so writing a reading now makes the
		// retry's fetch succeed without restarting the server.
		Files.write(readings, "2012-03-05 14:00 120 85.8".getBytes(StandardCharsets.UTF_8));
		assertEquals("重试", text(dialog, R.id.dialog_textview_button1));
		// Retry closes the dialog and starts a new fetch, which finishRefresh then waits for.
		dialog.findViewById(R.id.dialog_textview_button1).performClick();
		assertFalse(dialog.isShowing());
		MainLooper.finishRefresh();
		assertEquals("更新成功！", ShadowToast.getTextOfLatestToast());
		assertScreen(activity, "一般", "120", "85μg/m3", "14:00", "05.2012.03");
	}

	@Test
	public void backOnTheLoadingDialogCancelsTheFetch() throws Exception {
		MainActivity activity = startWithHistory(reading("2012-03-05", "13:00", 95, "60"));
		Dialog loading;
		// A bare socket takes the server's place on port 80 so the test decides when the reply
		// goes out: the fetch thread waits on it while the dialog is cancelled.
		try (ServerSocket listener = new ServerSocket()) {
			listener.bind(new InetSocketAddress("127.0.0.1", 80));
			// A 10 s accept timeout makes the test fail with an exception instead of hanging if
			// the app never connects.
			listener.setSoTimeout(10000);
			activity.findViewById(R.id.menubar_button1).performClick();
			loading = ShadowDialog.getLatestDialog();
			try (Socket request = listener.accept()) {
				BufferedReader in = new BufferedReader(new InputStreamReader(request.getInputStream(), StandardCharsets.UTF_8));
				// Reads header lines up to the blank one that ends an HTTP request.
				while (!in.readLine().isEmpty()) {
					// the request is read, and left open until after the cancel
				}
				// Robolectric's dialog windows track no key state, so back is the framework's handler.
				loading.onBackPressed();
				// Idling runs the dismissal queued on the main looper; by the LoadingDialog
				// comment, its dismiss listener cancels the fetch.
				ShadowLooper.idleMainLooper();
				assertFalse(loading.isShowing());
				// A valid 200 reply goes out only after the cancel, so a toast, a screen change or
				// a new row after this would show the cancel was ignored.
				byte[] body = reading("2012-03-05", "14:00", 120, "85").getBytes(StandardCharsets.UTF_8);
				OutputStream out = request.getOutputStream();
				out.write(("HTTP/1.1 200 OK\r\nContent-Length: " + body.length + "\r\n\r\n").getBytes(StandardCharsets.UTF_8));
				out.write(body);
				out.flush();
				// Lets the cancelled thread end and runs anything it posted.
				MainLooper.finishRefresh();
			}
		}
		// No later dialog, no toast and still only the seeded 13:00 row: the cancelled fetch's
		// reading reached neither the screen nor the store.
		assertEquals(loading, ShadowDialog.getLatestDialog());
		assertNull(ShadowToast.getTextOfLatestToast());
		assertEquals(1, history().size());
	}

	@Test
	public void shareSendsTheShownReading() {
		MainActivity activity = startWithHistory();
		// The store is empty here, so share has no reading to send and starts no activity.
		activity.findViewById(R.id.menubar_button2).performClick();
		assertNull(shadowOf(activity).getNextStartedActivity());

		// A second activity, now with a stored reading, so share has something to send.
		activity = startWithHistory(reading("2012-03-05", "14:00", 120, "85.8"));
		activity.findViewById(R.id.menubar_button2).performClick();
		Intent chooser = shadowOf(activity).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("分享", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertEquals("text/plain", send.getType());
		assertEquals("分享", send.getStringExtra(Intent.EXTRA_SUBJECT));
		// The text lists level, AQI, PM2.5 (85.8 cut to 85), then date and time, each line ending
		// in a semicolon.
		assertEquals("空气质量：一般；\n空气质量指数：120；\nPM2.5颗粒物浓度：85μg/m3；\n更新时间：05.2012.03 14:00；\n来自：Beijing Air",
				send.getStringExtra(Intent.EXTRA_TEXT));
	}

	@Test
	@GraphicsMode(GraphicsMode.Mode.NATIVE)
	public void historyChartsTheStoredReadingsOldestFirst() throws Exception {
		// Saved newest first, so the chart must reverse them: the 04 reading (AQI 300, PM 50) goes
		// in the first column and the 05 reading (AQI 80, PM 200) in the second.
		MainActivity activity = startWithHistory(reading("2012-03-05", "14:00", 80, "200"),
				reading("2012-03-04", "09:00", 300, "50"));
		activity.findViewById(R.id.menubar_button3).performClick();
		Intent intent = shadowOf(activity).getNextStartedActivity();
		assertEquals(HistoryActivity.class.getName(), intent.getComponent().getClassName());
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class, intent).setup().get();
		View chart = ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
		// chartBitmap is private, so reflection reads the bitmap the chart draws into; NATIVE
		// graphics mode gives it real pixels for getPixel.
		Field field = chart.getClass().getDeclaredField("chartBitmap");
		field.setAccessible(true);
		Bitmap bitmap = (Bitmap) field.get(chart);
		// Columns 32 dp apart from a 36 dp margin; AQI 0..500 spans the axis between 48 dp margins.
		float density = history.getResources().getDisplayMetrics().density;
		float bottom = history.getWindowManager().getDefaultDisplay().getHeight() - 25 * density - 48 * density;
		float perUnit = (bottom - 48 * density) / 500;
		// Two points a column, AQI in red and then PM2.5 in blue, both on the same 0..500 scale; i
		// / 2 picks the column.
		int[][] points = { { 300, Color.RED }, { 50, Color.BLUE }, { 80, Color.RED }, { 200, Color.BLUE } };
		for (int i = 0; i < points.length; i++) {
			// At density 1, column 0 is at x 36 and column 1 at x 68; a value v sits v * perUnit
			// above bottom.
			int x = (int) (36 * density + (i / 2) * 32 * density);
			assertEquals(points[i][1], bitmap.getPixel(x, (int) (bottom - points[i][0] * perUnit)));
		}

		history.dispatchKeyEvent(new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
		assertTrue(history.isFinishing());
		// Finishing the activity recycles the chart's bitmap, so its pixel memory goes with the
		// chart.
		assertTrue(bitmap.isRecycled());
	}

	@Test
	public void chartDragStopsAtTheChartsEdges() throws Exception {
		// Twelve March days, all at AQI 100 and PM 50; only the column count matters for the drag.
		String[] readings = new String[12];
		for (int i = 0; i < readings.length; i++) {
			readings[i] = reading(String.format("2012-03-%02d", i + 1), "14:00", 100, "50");
		}
		startWithHistory(readings);
		// Built without an intent; the 12 columns the overhang counts on come from the stored
		// rows.
		HistoryActivity history = Robolectric.buildActivity(HistoryActivity.class).setup().get();
		View chart = ((ViewGroup) history.findViewById(android.R.id.content)).getChildAt(0);
		Field field = chart.getClass().getDeclaredField("matrix");
		field.setAccessible(true);
		float[] values = new float[9];
		// 12 columns of 32 dp and two 36 dp margins are wider than the screen by this much.
		float density = history.getResources().getDisplayMetrics().density;
		// For example, at density 1 on a 320-pixel-wide screen, 384 + 72 - 320 = 136, so the
		// translation can go no further left than -136.
		float overhang = 12 * 32 * density + 72 * density - history.getWindowManager().getDefaultDisplay().getWidth();
		// The first drag goes 700 px left in all, past the overhang, and must stop at -overhang;
		// the second starts from there and goes 900 px right, stopping at 0, the left edge.
		float[][] drags = { { 300, 250, 0, -10, -400 }, { 0, 50, 500, 510, 900 } };
		float[] edges = { -overhang, 0 };
		for (int d = 0; d < drags.length; d++) {
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 0, MotionEvent.ACTION_DOWN, drags[d][0], 100, 0));
			for (int i = 1; i < drags[d].length; i++) {
				chart.dispatchTouchEvent(MotionEvent.obtain(0, i, MotionEvent.ACTION_MOVE, drags[d][i], 100, 0));
			}
			// The up event repeats the last move's position, so it adds no movement.
			chart.dispatchTouchEvent(MotionEvent.obtain(0, 9, MotionEvent.ACTION_UP, drags[d][4], 100, 0));
			((Matrix) field.get(chart)).getValues(values);
			// MTRANS_X is the horizontal translation, read after each drag; the 0.01 tolerance
			// allows for float rounding.
			assertEquals(edges[d], values[Matrix.MTRANS_X], 0.01f);
		}
	}

	@Test
	public void aboutShowsTheVersion() {
		MainActivity activity = startWithHistory(reading("2012-03-05", "14:00", 120, "85.8"));
		activity.findViewById(R.id.main_layout_button_about).performClick();
		Dialog about = ShadowDialog.getLatestDialog();
		assertTrue(about.isShowing());
		assertEquals("版本号：V1.0", text(about, R.id.dialog_about_layout_version));
		// Besides its button, a touch outside the dialog may also close it.
		assertTrue(shadowOf(about).isCancelableOnTouchOutside());
		assertEquals("确定", text(about, R.id.dialog_about_button));
		about.findViewById(R.id.dialog_about_button).performClick();
		assertFalse(about.isShowing());
	}
}
