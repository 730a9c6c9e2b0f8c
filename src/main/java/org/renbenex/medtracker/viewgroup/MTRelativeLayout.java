package org.renbenex.medtracker.viewgroup;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.RelativeLayout;

/**
 * A RelativeLayout that fills itself from getLayoutResourceId (a merge layout) when it is
 * constructed, and draws through onDraw.
 */
public abstract class MTRelativeLayout extends RelativeLayout {

	public MTRelativeLayout(Context context) {
		super(context);
		inflateContent();
	}

	public MTRelativeLayout(Context context, AttributeSet attrs) {
		super(context, attrs);
		inflateContent();
	}

	public abstract int getLayoutResourceId();

	private void inflateContent() {
		setWillNotDraw(false);
		LayoutInflater.from(getContext()).inflate(getLayoutResourceId(), this, true);
	}
}
