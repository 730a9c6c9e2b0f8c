package org.renbenex.medtracker.util;

import android.content.Context;
import android.graphics.Bitmap;
import android.graphics.Matrix;
import android.widget.Toast;

import org.renbenex.medtracker.MTApp;

public class MTViewUtil {

	public static void showToast(Context context, String message) {
		Toast.makeText(context, message, Toast.LENGTH_SHORT).show();
	}

	public static void showToast(Context context, int resId) {
		Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
	}

	/**
	 * @return the number of pixels of the given density-independent pixels on this screen
	 */
	public static int getDensityDependentPixels(int dp) {
		return Math.round(dp * MTApp.getContext().getResources().getDisplayMetrics().density);
	}

	/**
	 * @return a new bitmap turned clockwise by the given degrees
	 */
	public static Bitmap rotateBitMap(Bitmap source, float degrees) {
		Matrix matrix = new Matrix();
		matrix.postRotate(degrees);
		return Bitmap.createBitmap(source, 0, 0, source.getWidth(), source.getHeight(), matrix, true);
	}
}
