package org.renbenex.medtracker.navigation;

import android.app.Activity;
import android.content.Intent;
import android.net.Uri;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Locale;
import java.util.Map;
import java.util.WeakHashMap;

import org.renbenex.medtracker.MTC;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.MTDrawerActivity;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.util.MTValues;

/**
 * Screen navigation. Fragments are shown in the activity's content_frame and kept on a stack per
 * activity, so Back returns to the previous one. Screens of the app itself are started by the
 * intent actions its manifest declares: package name + "." + name.
 */
public class MTNavigation {

	public static final int REQUEST_EDIT_HEALTH_DATA = 1201;

	private static final Map<Activity, List<MTFragment>> stacks = new WeakHashMap<Activity, List<MTFragment>>();

	public static void navigateToFragment(MTBaseActivity activity, MTFragment fragment, int titleResId, boolean clearStack) {
		navigateToFragment(activity, fragment, activity.getString(titleResId), clearStack);
	}

	public static void navigateToFragment(MTBaseActivity activity, MTFragment fragment, String title, boolean clearStack) {
		List<MTFragment> stack = stacks.get(activity);
		if (stack == null || clearStack) {
			stack = new ArrayList<MTFragment>();
			stacks.put(activity, stack);
		}
		stack.add(fragment);
		fragment.setTitle(title);
		showFragment(activity, fragment);
	}

	/**
	 * Returns false when nothing is left to go back to.
	 */
	public static boolean navigateBack(Activity activity) {
		List<MTFragment> stack = stacks.get(activity);
		if (stack == null || stack.size() < 2 || !(activity instanceof MTBaseActivity)) {
			return false;
		}
		stack.remove(stack.size() - 1);
		showFragment((MTBaseActivity) activity, stack.get(stack.size() - 1));
		return true;
	}

	private static void showFragment(MTBaseActivity activity, MTFragment fragment) {
		if (activity instanceof MTDrawerActivity) {
			((MTDrawerActivity) activity).closeDrawer();
		}
		activity.setTitle(fragment.getTitle());
		activity.setFragment(fragment);
		notifyScreenView(activity, fragment.getTitle());
	}

	public static void notifyScreenView(Activity activity, String title) {
		MTEasyTracker.sendEvent("screen_view", title);
	}

	public static void navigateToURL(MTBaseActivity activity, String sitePath, int titleResId, boolean clearStack) {
		navigateToURL(activity, sitePath, activity.getString(titleResId), clearStack);
	}

	/**
	 * Opens a page of the site (sitePath starts with "/") on the server of the current domain, in
	 * the browser.
	 */
	public static void navigateToURL(MTBaseActivity activity, String sitePath, String title, boolean clearStack) {
		activity.startActivity(new Intent(Intent.ACTION_VIEW, Uri.parse(MTC.url.getBaseUrl() + sitePath)));
		notifyScreenView(activity, title);
	}

	public static void showMyPosts(MTBaseActivity activity) {
		navigateToURL(activity, "/forums/my_posts", R.string.my_posts, false);
	}

	public static void showDebug(MTBaseActivity activity) {
		activity.showMessageDialog(activity.getPackageName() + " " + MTValues.getVersionName());
	}

	public static void showDayDetails(MTBaseActivity activity, Date date, MTBaseActivity.ActivityResultCallback callback) {
		Intent intent = appIntent(activity, "day_details");
		intent.putExtra("date", date.getTime());
		if (callback != null) {
			activity.startActivityForResult(intent, callback);
		} else {
			activity.startActivity(intent);
		}
	}

	/**
	 * Starts the app's form for one section (for result) for the given day.
	 */
	public static void editHealthData(Activity activity, Date date, String section) {
		Intent intent = appIntent(activity, "edit_" + section.toLowerCase(Locale.US));
		intent.putExtra("section", section);
		intent.putExtra("app_key", MTValues.getAppKey());
		intent.putExtra("title", section);
		intent.putExtra("date", date.getTime());
		activity.startActivityForResult(intent, REQUEST_EDIT_HEALTH_DATA);
	}

	private static Intent appIntent(Activity activity, String name) {
		Intent intent = new Intent(activity.getPackageName() + "." + name);
		intent.setPackage(activity.getPackageName());
		return intent;
	}
}
