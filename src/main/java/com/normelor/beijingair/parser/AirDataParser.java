/*
 * Turns one air-quality response into an AirRecord by reading date, time, PM_high and PM_low from
 * the first object of a JSON array. Any failure in the JSON or in a required field yields null.
 */
package com.normelor.beijingair.parser;

import com.normelor.beijingair.model.AirRecord;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;

/**
 * Air Data Parser
 */
public final class AirDataParser {

	public static AirRecord parse(String source) {
		AirRecord record = null;
		try {
			record = new AirRecord();
			JSONArray jsonArray = toJsonArray(source);
			JSONObject jsonObject = jsonArray.getJSONObject(0);
			String date = jsonObject.getString("date");
			String time = jsonObject.getString("time");
			// dateTime keeps the date as received; HistoryStore matches and sorts on this string.
			record.setDateTime(date + " " + time);
			try {
				String[] dateParts = date.split("-");
				// Example: "a-b-c" becomes "c.a.b"; with fewer than three parts the index throws
				// and the received date is kept.
				date = dateParts[2] + "." + dateParts[0] + "." + dateParts[1];
			} catch (Exception e) {
				e.printStackTrace();
			}
			record.setDate(date);
			record.setTime(time);
			record.setAqi(Integer.parseInt(jsonObject.getString("PM_high")));
			int aqi = record.getAqi();
			// Bands are up to 50, 51 to 100, 101 to 150, 151 to 200, 201 to 300, and above 300;
			// for example, 150 gets the third label.
			if (aqi <= 50) {
				record.setLevel("非常好");
			} else if (aqi > 50 && aqi <= 100) {
				record.setLevel("良好");
			} else if (aqi > 100 && aqi <= 150) {
				record.setLevel("一般");
			} else if (aqi > 150 && aqi <= 200) {
				record.setLevel("不健康");
			} else if (aqi > 200 && aqi <= 300) {
				record.setLevel("糟糕");
			} else {
				record.setLevel("有毒害");
			}
			String pm = jsonObject.getString("PM_low");
			try {
				// Example: "37.8" becomes 37; text that still fails to parse leaves pm unset by
				// this method but keeps the record.
				int dotIndex = pm.indexOf(".");
				if (dotIndex != -1) {
					pm = pm.substring(0, dotIndex);
					record.setPm(Integer.parseInt(pm));
				} else {
					record.setPm(Integer.parseInt(pm));
				}
			} catch (Exception e) {
				e.printStackTrace();
			}
		} catch (Exception e) {
			e.printStackTrace();
			record = null;
		}
		return record;
	}

	private static JSONArray toJsonArray(String source) {
		JSONArray jsonArray = null;
		try {
			// A null source throws NullPointerException, which this catch does not handle, so
			// parse's catch returns null.
			if (source.startsWith("[")) {
				jsonArray = new JSONArray(source);
			} else {
				String jsonStr = "[" + source + "]";
				jsonArray = new JSONArray(jsonStr);
			}
		} catch (JSONException e) {
			e.printStackTrace();
			jsonArray = null;
		}
		return jsonArray;
	}
}
