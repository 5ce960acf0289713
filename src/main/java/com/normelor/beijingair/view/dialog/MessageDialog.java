/*
 * Message dialog with a title, message text and two buttons, built from a fixed layout. The
 * constructor shows the dialog at once, which runs onCreate and looks up the four views, so the
 * setters work right after construction. Until then the view fields are null and each setter does
 * nothing.
 */
package com.normelor.beijingair.view.dialog;

import android.content.Context;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import com.normelor.beijingair.R;

public final class MessageDialog extends AboutDialog {

	private TextView titleView;
	private TextView contentView;
	private Button button1;
	private Button button2;

	public MessageDialog(Context context) {
		super(context);
		// Showing here triggers onCreate, which fills the view fields the setters depend on.
		show();
	}
	
	public final void setTitle(String title) {
		if (titleView != null) {
			titleView.setText(title);
		}
	}
	
	@Override
	public final void setTitle(int resId) {
		if (titleView != null) {
			titleView.setText(resId);
		}
	}
	
	public final void setMessage(String content) {
		if (contentView != null) {
			contentView.setText(content);
		}
	}
	
	public final void setPositiveButton(String text, View.OnClickListener listener) {
		if (button1 != null) {
			button1.setText(text);
			button1.setOnClickListener(listener);
		}
	}
	
	public final void setNegativeButton(String text, View.OnClickListener listener) {
		if (button2 != null) {
			button2.setText(text);
			button2.setOnClickListener(listener);
		}
	}
	
	@Override
	protected final void onCreate(Bundle savedInstanceState) {
		// Calling the parent first requests the no-title feature, which must happen before the
		// setContentView below.
		super.onCreate(savedInstanceState);
		setContentView(R.layout.dialog_textview_layout);
		titleView = (TextView) findViewById(R.id.dialog_textview_title);
		contentView = (TextView) findViewById(R.id.dialog_textview_content);
		button1 = (Button) findViewById(R.id.dialog_textview_button1);
		button2 = (Button) findViewById(R.id.dialog_textview_button2);
	}
}
