/*
 * Builds, shows and returns an AlertDialog in one call, so callers can dismiss it later. The short
 * form passes no cancel text, which gives a dialog with only the positive button.
 */
package org.renbenex.medtracker.view;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;

/**
 * Confirmation dialogs with one or two buttons. A null title shows none.
 */
public class MTConfirmationDialog {

	public static AlertDialog Confirm(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener) {
		return Confirm(context, title, message, okText, okListener, null, null);
	}

	public static AlertDialog Confirm(Context context, String title, String message, String okText,
			DialogInterface.OnClickListener okListener, String cancelText, DialogInterface.OnClickListener cancelListener) {
		AlertDialog.Builder builder = new AlertDialog.Builder(context)
				.setTitle(title)
				.setMessage(message)
				.setPositiveButton(okText, okListener);
		// With no cancel text no negative button is added, and cancelListener is not used.
		if (cancelText != null) {
			builder.setNegativeButton(cancelText, cancelListener);
		}
		// show creates the dialog and displays it; the returned dialog is already on screen.
		return builder.show();
	}
}
