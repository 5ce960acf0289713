/*
 * Click handler tied to one AboutDialog; any click on its view cancels that dialog.
 */
package com.normelor.beijingair.view;

import android.view.View;

import com.normelor.beijingair.view.dialog.AboutDialog;

final class DismissListener implements View.OnClickListener
{
	private AboutDialog dialog;
	DismissListener( AboutDialog _dialog ){
		this.dialog = _dialog;
	}
	@Override
	public final void onClick( View v ){
		this.dialog.cancel();
	}
}
