/*
 * A modal progress dialog whose content is dialog_loading, shown with Theme_CustomDialogWithBorder
 * unless a theme is given.
 */
package org.renbenex.medtracker.view;

import android.app.Dialog;
import android.content.Context;
import android.view.View;
import android.widget.TextView;

import org.renbenex.medtracker.R;

/**
 * Modal progress dialog: a spinner, and the title when one is set.
 */
public class MTLoadingDialog extends Dialog {

	public MTLoadingDialog(Context context) {
		this(context, R.style.Theme_CustomDialogWithBorder);
	}

	public MTLoadingDialog(Context context, int theme) {
		super(context, theme);
		// Content is set here so setTitle can find tv_title.
		setContentView(R.layout.dialog_loading);
	}

	@Override
	public void setTitle(CharSequence title) {
		super.setTitle(title);
		TextView titleView = (TextView) findViewById(R.id.tv_title);
		// The title goes into the layout's own view and is made visible, since the content
		// replaces the standard title area.
		titleView.setText(title);
		titleView.setVisibility(View.VISIBLE);
	}
}
