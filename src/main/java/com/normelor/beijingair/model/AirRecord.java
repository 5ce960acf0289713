/*
 * Mutable holder for one air reading: date, time, a combined date-time key, level text, AQI and
 * PM2.5 values, each starting as an empty string or zero until set.
 */
package com.normelor.beijingair.model;

public final class AirRecord
{
	/**
	 * ChartView splits this at its first '.' into two label lines, so a date without '.' stops the
	 * chart drawing at that record.
	 */
	private String date = ""; // 日期
	private String time = ""; // 时间
	private String dateTime = ""; // 日期时间，历史记录的键
	private String level = ""; // 空气质量等级
	private int aqi = 0; // 空气质量指数
	private int pm = 0; // PM25颗粒物指数
	public final String getDate(){
		return date;
	}
	public final void setPm( int pm ){
		this.pm = pm;
	}
	public final void setDate( String date ){
		this.date = date;
	}
	public final String getTime(){
		return time;
	}
	public final void setAqi( int aqi ){
		this.aqi = aqi;
	}
	public final void setTime( String time ){
		this.time = time;
	}
	public final int getPm(){
		return pm;
	}
	public final void setLevel( String level ){
		this.level = level;
	}
	public final int getAqi(){
		return aqi;
	}
	public final void setDateTime( String dateTime ){
		this.dateTime = dateTime;
	}
	public final String getLevel(){
		return level;
	}
	public final String getDateTime(){
		return dateTime;
	}
}
