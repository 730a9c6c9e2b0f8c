package org.renbenex.auth.route;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;

import org.renbenex.auth.activity.MTAuthBaseActivity;
import org.renbenex.auth.activity.MTAuthConstants;
import org.renbenex.medtracker.activity.MTBaseActivity;

/**
 * Opens the screens of the authentication flow, and other apps.
 */
public class MTAuthRouter {

	/**
	 * Opens the app's authentication screen (the activity declaring the action
	 * "<package>.authentication") for a result: RESULT_OK once signed in.
	 */
	public static void fireAuthenticationIntent(MTBaseActivity activity, MTAuthBaseActivity.MTAuthenticationTrigger trigger,
			MTBaseActivity.ActivityResultCallback callback) {
		Intent intent = new Intent(activity.getPackageName() + "." + MTAuthConstants.intentNames.AUTHENTICATION);
		intent.setPackage(activity.getPackageName());
		intent.putExtra(MTAuthBaseActivity.EXTRA_TRIGGER, trigger.name());
		activity.startActivityForResult(intent, MTAuthConstants.requestCodes.AUTHENTICATION, callback);
	}

	/**
	 * Opens the app with the given package, or its store page when it is not installed.
	 */
	public static void fireLauncherActivity(Activity activity, String packageName) {
		Intent intent = activity.getPackageManager().getLaunchIntentForPackage(packageName);
		if (intent == null)
			intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://details?id=" + packageName));
		try {
			activity.startActivity(intent);
		} catch (ActivityNotFoundException e) {
			activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse("https://play.google.com/store/apps/details?id=" + packageName)));
		}
	}
}
