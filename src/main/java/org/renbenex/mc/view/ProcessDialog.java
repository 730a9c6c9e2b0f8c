/*
 * A dialog that shows the dialog_process layout, styled with the theme the caller passes in.
 */
package org.renbenex.mc.view;

import android.app.Dialog;
import android.content.Context;

import org.renbenex.mc.R;

public class ProcessDialog extends Dialog {
	public ProcessDialog(Context context, int theme) {
		super(context, theme);
		setContentView(R.layout.dialog_process);
	}
}
