/*
 * Full-screen, title-less screen whose only content is a ChartView built in onCreate. Back frees
 * the chart bitmap, requests garbage collection and finishes; other keys fall through to the
 * default handling.
 */
package com.normelor.beijingair.view;

import android.app.Activity;
import android.os.Bundle;
import android.view.KeyEvent;
import android.view.Window;

public class HistoryActivity extends Activity
{
	private ChartView chartView;
	@Override
	public void onCreate( Bundle savedInstanceState ){
		super.onCreate( savedInstanceState );
		this.requestWindowFeature( Window.FEATURE_NO_TITLE );
		chartView = new ChartView( this );
		this.setContentView( chartView );
	}

	@Override
	public boolean onKeyDown( int keyCode,
			KeyEvent event ){
		if( keyCode == KeyEvent.KEYCODE_BACK ){
			try{
				chartView.recycleBitmap();
				System.gc();
				finish();
			} catch( Throwable e ){
				e.printStackTrace();
			}
			return true;
		}
		return super.onKeyDown( keyCode, event );
	}
}
