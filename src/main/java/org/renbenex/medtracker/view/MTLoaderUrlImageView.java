package org.renbenex.medtracker.view;

import android.content.Context;
import android.util.AttributeSet;

/**
 * Image view for theme images: a drawable, or a URL loaded with setURL.
 */
public class MTLoaderUrlImageView extends MTFadeUrlImageView {

	public MTLoaderUrlImageView(Context context) {
		super(context);
	}

	public MTLoaderUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTLoaderUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}
}
