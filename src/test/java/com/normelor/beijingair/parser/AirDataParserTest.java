/*
 * Checks AirDataParser.parse on plain JSON strings without Android: the AQI bands and their
 * labels, the fields derived from one reading, and null for unparseable or incomplete input.
 */
package com.normelor.beijingair.parser;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;

import com.normelor.beijingair.model.AirRecord;

import org.junit.Test;

public class AirDataParserTest {

	@Test
	public void levelsSplitAtTheUpperBounds() {
		// Each pair sits on a band edge: a label covers values up to and including its upper
		// bound, so 50 is 非常好 and 51 is already 良好; anything above 300 is 有毒害.
		String[][] bands = { { "50", "非常好" }, { "51", "良好" }, { "100", "良好" }, { "101", "一般" },
				{ "150", "一般" }, { "151", "不健康" }, { "200", "不健康" }, { "201", "糟糕" }, { "300", "糟糕" },
				{ "301", "有毒害" } };
		for (String[] band : bands) {
			String source = "{\"date\":\"2012-03-05\",\"time\":\"14:00\",\"PM_high\":\"" + band[0] + "\",\"PM_low\":\"1\"}";
			// The AQI is the assertion message, so a failing band names itself.
			assertEquals(band[0], band[1], AirDataParser.parse(source).getLevel());
		}
	}

	@Test
	public void readsAnObjectOrAnArrayOfOne() {
		String object = "{\"date\":\"2012-03-05\",\"time\":\"14:00\",\"PM_high\":\"120\",\"PM_low\":\"35.8\"}";
		for (String source : new String[] { object, "[" + object + "]" }) {
			AirRecord record = AirDataParser.parse(source);
			// The date shows reordered (2012-03-05 becomes 05.2012.03), while getDateTime keeps
			// the source order joined with the time; PM 35.8 becomes 35, cut rather than rounded.
			assertEquals("05.2012.03", record.getDate());
			assertEquals("14:00", record.getTime());
			assertEquals("2012-03-05 14:00", record.getDateTime());
			assertEquals(120, record.getAqi());
			assertEquals(35, record.getPm());
		}
	}

	@Test
	public void givesNullForBadJsonOrAMissingField() {
		String[] sources = { "<html>", "{\"time\":\"14:00\",\"PM_high\":\"120\",\"PM_low\":\"35\"}",
				"{\"date\":\"2012-03-05\",\"PM_high\":\"120\",\"PM_low\":\"35\"}",
				"{\"date\":\"2012-03-05\",\"time\":\"14:00\",\"PM_low\":\"35\"}" };
		for (String source : sources) {
			assertNull(source, AirDataParser.parse(source));
		}
	}
}
