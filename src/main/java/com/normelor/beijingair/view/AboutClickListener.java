/*
 * Builds and shows the about dialog on click: it inflates the about layout, writes the version
 * label from AppUtils, wires the close button to a DismissListener that cancels this same dialog,
 * and also lets a tap outside the dialog close it.
 */
package com.normelor.beijingair.view;

import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normelor.beijingair.R;
import com.normelor.beijingair.util.AppUtils;
import com.normelor.beijingair.view.dialog.AboutDialog;

final class AboutClickListener implements View.OnClickListener
{
	private MainActivity activity;
	AboutClickListener( MainActivity _activity ){
		activity = _activity;
	}
	@Override
	public final void onClick( View v ){
		AboutDialog aboutDialog = new AboutDialog( activity );
		View layout = View.inflate( activity, R.layout.dialog_about_layout, null );
		TextView versionTextView = (TextView) layout.findViewById( R.id.dialog_about_layout_version );
		versionTextView.setText( "版本号：V" + AppUtils.getVersionName( activity ) );
		Button closeButton = (Button) layout.findViewById( R.id.dialog_about_button );
		closeButton.setText( "确定" );
		closeButton.setOnClickListener( new DismissListener( aboutDialog ) );
		aboutDialog.setContentLayout( layout );
		aboutDialog.setCanceledOnTouchOutside( true );
		aboutDialog.show();
	}
}
