/*
 * On click, shares the record MainActivity last showed as plain text through the system chooser,
 * giving level, AQI, PM2.5, date and time, and the app name. Before any record has been shown, a
 * click does nothing.
 */
package com.normelor.beijingair.view;

import android.content.Intent;
import android.view.View;

import com.normelor.beijingair.R;

final class ShareListener implements View.OnClickListener
{
	private MainActivity activity;
	ShareListener( MainActivity _activity ){
		this.activity = _activity;
	}
	@Override
	public final void onClick( View view ){
		// set share info
		if (activity.currentRecord != null) {
			final String SHARE_CONTENT = "空气质量：" + activity.currentRecord.getLevel() + "；\n" + 
					"空气质量指数：" + activity.currentRecord.getAqi() + "；\n" +
					"PM2.5颗粒物浓度：" + activity.currentRecord.getPm() + "μg/m3；\n" +
					"更新时间：" + activity.currentRecord.getDate() + " " + activity.currentRecord.getTime() + "；\n" +
					"来自：" + activity.getString(R.string.app_name);
			
			Intent sendInt = new Intent(Intent.ACTION_SEND);
			sendInt.setType("text/plain");
			sendInt.putExtra(Intent.EXTRA_SUBJECT, "分享");
			sendInt.putExtra(Intent.EXTRA_TEXT, SHARE_CONTENT);
			activity.startActivity(Intent.createChooser(sendInt, "分享"));
		}
	}
}
