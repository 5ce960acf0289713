/*
 * Dialog with no title bar and a blank window background, whose body is a view handed in
 * beforehand and installed only when the dialog is created.
 */
package com.normelor.beijingair.view.dialog;

import android.app.Dialog;
import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.view.Window;

import com.normelor.beijingair.R;

public class AboutDialog extends Dialog {
	
	private View customView = null;
	
	public AboutDialog(Context context) {
		super(context);
		getWindow().setBackgroundDrawableResource(R.drawable.blank);
	}
	
	/**
	 * Only takes effect if called before the dialog is first shown, because onCreate reads the
	 * field once.
	 */
	public final void setContentLayout(View view) {
		customView = view;
	}
	
    @Override
    protected void onCreate(Bundle bundle) {
        super.onCreate(bundle);
        requestWindowFeature(Window.FEATURE_NO_TITLE);
        if (customView != null) {
        	setContentView(customView);
        }
    }

}
