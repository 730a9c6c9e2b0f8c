package org.renbenex.medtracker.view;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.util.AttributeSet;
import android.view.animation.AlphaAnimation;
import android.widget.ImageView;

import java.io.InputStream;
import java.net.URL;

import org.renbenex.medtracker.debug.MTDebug;

/**
 * An image view that loads its image from a URL in the background and fades it in. Only the
 * image of the latest URL is shown.
 */
public class MTFadeUrlImageView extends ImageView {

	private String url;

	public MTFadeUrlImageView(Context context) {
		super(context);
	}

	public MTFadeUrlImageView(Context context, AttributeSet attrs) {
		super(context, attrs);
	}

	public MTFadeUrlImageView(Context context, AttributeSet attrs, int defStyle) {
		super(context, attrs, defStyle);
	}

	/**
	 * Set-up hook for subclasses, which call it from their constructors; the constructors here
	 * do not, so it runs once.
	 */
	protected void init(Context context, AttributeSet attrs) {
	}

	public void setURL(final String url) {
		this.url = url;
		new AsyncTask<Void, Void, Bitmap>() {
			@Override
			protected Bitmap doInBackground(Void... params) {
				try {
					InputStream in = new URL(url).openStream();
					try {
						return BitmapFactory.decodeStream(in);
					} finally {
						in.close();
					}
				} catch (Exception e) {
					MTDebug.log("Image not loaded: " + url + " " + e.getMessage());
					return null;
				}
			}

			@Override
			protected void onPostExecute(Bitmap bitmap) {
				if (bitmap != null && url.equals(MTFadeUrlImageView.this.url)) {
					setImageBitmap(bitmap);
					AlphaAnimation fadeIn = new AlphaAnimation(0f, 1f);
					fadeIn.setDuration(300);
					startAnimation(fadeIn);
				}
			}
		}.execute();
	}
}
