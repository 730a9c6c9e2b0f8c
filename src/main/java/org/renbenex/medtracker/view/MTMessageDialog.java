package org.renbenex.medtracker.view;

import android.app.Dialog;
import android.content.Context;
import android.widget.TextView;

import org.renbenex.medtracker.R;

/**
 * Message box with a title (tv_title), the message and an OK button (btn_ok).
 */
public class MTMessageDialog extends Dialog {

	public MTMessageDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_message);
	}

	public void setMessage(String message) {
		((TextView) findViewById(R.id.tv_message)).setText(message);
	}
}
