/*
 * A dialog that shows the dialog_bbt layout, styled with the theme the caller passes in.
 */
package org.renbenex.mc.view;

import android.app.Dialog;
import android.content.Context;

import org.renbenex.mc.R;

public class BBTDialog extends Dialog{


	public BBTDialog(Context context, int theme) {
		super(context, theme);
		this.setContentView(R.layout.dialog_bbt);
	}
}
