/*
 * Main screen: on creation it wires the about button and three menu buttons to their listeners,
 * then shows the newest stored record or starts a refresh through RefreshController when none is
 * stored. showRecord is the shared display path: it saves the record to HistoryStore, optionally
 * toasts whether the save was new, colours the level text by AQI band and fills the labels.
 * currentRecord keeps the last shown record for ShareListener.
 */
package com.normelor.beijingair.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.Window;
import android.widget.Button;
import android.widget.ImageButton;
import android.widget.TextView;

import com.normelor.beijingair.R;
import com.normelor.beijingair.model.AirRecord;
import com.normelor.beijingair.util.AppUtils;
import com.normelor.beijingair.db.HistoryStore;
import com.normelor.beijingair.task.RefreshController;

import java.util.List;

public class MainActivity extends Activity
{
	/**
	 * Null until showRecord runs; ShareListener ignores clicks while it is null.
	 */
	AirRecord currentRecord = null;
	final void refresh(){
		new RefreshController().refresh( this );
	}
	public final void showRecord( AirRecord airRecord, boolean showRelatedToast ){
		try{
			currentRecord = airRecord;
			HistoryStore historyStore = new HistoryStore(this);
			// The returned flag picks the toast: true gives the success message, false the
			// already-latest message.
			boolean newdate = historyStore.save(airRecord);
			historyStore.close();
			if (showRelatedToast)
			{
				if(newdate){
					AppUtils.showToast(this, "更新成功！");
				}else{
					AppUtils.showToast(this, "已是最新数据！");
				}
			}
			
			TextView airQuality = (TextView) findViewById(R.id.main_layout_textview_airQuality);
			int aqi = airRecord.getAqi();
			// Six bands: up to 50, 51–100, 101–150, 151–200, 201–300 and above 300; e.g. AQI 120
			// falls in the third and gets 0xfff0702a.
			if (aqi <= 50){
				airQuality.setTextColor(0xff90fe06);// good
			}else if (aqi > 50 && aqi <= 100){
				airQuality.setTextColor(0xfff3f330);// medium
			}else if (aqi > 100 && aqi <= 150){
				airQuality.setTextColor(0xfff0702a);// light pollution
			}else if (aqi > 150 && aqi <= 200){
				airQuality.setTextColor(0xfffe0313);// medium pollution
			}else if (aqi > 200 && aqi <= 300){
				airQuality.setTextColor(0xff910000);// heavy pollution
			}else{
				airQuality.setTextColor(0xff2209fc);// serious pollution
			}
			airQuality.setText(airRecord.getLevel());
			((TextView) findViewById(R.id.main_layout_textview_airQualityIndex)).setText(airRecord.getAqi() + "");
			((TextView) findViewById(R.id.main_layout_textview_pm)).setText(airRecord.getPm() + "μg/m3");
			((TextView) findViewById(R.id.main_layout_textview_time)).setText(airRecord.getTime());
			((TextView) findViewById(R.id.main_layout_textview_date)).setText(airRecord.getDate());
		} catch (Exception e) {
			e.printStackTrace();
		}
	}
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		requestWindowFeature( Window.FEATURE_NO_TITLE );
		setContentView( R.layout.main );
		
		// 菜单栏
		((ImageButton) findViewById( R.id.main_layout_button_about )).setOnClickListener( new AboutClickListener( this ) );
		((Button) findViewById( R.id.menubar_button1 )).setOnClickListener( new RefreshClickListener( this ) );
		((Button) findViewById( R.id.menubar_button2 )).setOnClickListener( new ShareListener( this ) );
		((Button) findViewById( R.id.menubar_button3 )).setOnClickListener( new HistoryClickListener( this ) );
		// 显示最新的数据
		HistoryStore historyStore = new HistoryStore(this);
		List<AirRecord> allAirRecords = historyStore.loadAll();
		historyStore.close();
		// The last list element is taken as the newest; a null or empty store triggers a refresh,
		// and false suppresses the toast on startup.
		if( allAirRecords != null && allAirRecords.size() > 0 ){
			this.showRecord( allAirRecords.get( allAirRecords.size() - 1 ), false );	
		}else{
			this.refresh();					
		}
	}
}
