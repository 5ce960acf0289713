/*
 * Checks the history store's two limits with records built directly rather than parsed: it keeps
 * at most 25 rows, dropping the oldest, and refuses a second record with the same date-time.
 * loadAll returns rows oldest first, as the first and last rows show.
 */
package com.normelor.beijingair.db;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertTrue;

import com.normelor.beijingair.model.AirRecord;

import java.util.List;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

@RunWith(RobolectricTestRunner.class)
public class HistoryStoreTest {

	private final HistoryStore store = new HistoryStore(RuntimeEnvironment.getApplication());

	/**
	 * A reading of 14:00 on that day of March 2012, keyed as AirDataParser keys it.
	 */
	private static AirRecord reading(int day) {
		AirRecord record = new AirRecord();
		record.setDateTime(String.format("2012-03-%02d 14:00", day));
		record.setAqi(day);
		return record;
	}

	private void fill(int days) {
		for (int day = 1; day <= days; day++) {
			assertTrue(store.save(reading(day)));
		}
	}

	@Test
	public void keepsTheNewest25Rows() {
		// 26 saves into a store of 25 leave days 2 to 26; day 1, the oldest, is dropped.
		fill(26);
		List<AirRecord> rows = store.loadAll();
		assertEquals(25, rows.size());
		assertEquals("2012-03-02 14:00", rows.get(0).getDateTime());
		assertEquals("2012-03-26 14:00", rows.get(24).getDateTime());
	}

	@Test
	public void neverStoresADateTimeTwiceNorDropsARowForIt() {
		fill(25);
		// Day 25 is already stored, so save returns false, and day 1 is still first: a refused
		// save evicts nothing from a full store.
		assertFalse(store.save(reading(25)));
		List<AirRecord> rows = store.loadAll();
		assertEquals(25, rows.size());
		assertEquals("2012-03-01 14:00", rows.get(0).getDateTime());
	}
}
