package org.renbenex.medtracker.dao;

import android.content.Context;
import android.content.Intent;
import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.Iterator;
import java.util.List;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.MTDataChangeListener;
import org.renbenex.medtracker.hd.MTHapiTracker;
import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Gets health data for a list of fields and hands it to a listener once, on the main thread.
 * Deleted records are left out.
 */
public class MTQuery {

	public interface MTHealthDataListListener {
		/** newData: the list holds records just fetched from the server. */
		public void onHealthData(List<MTHealthData> data, boolean newData);
	}

	/** The records of the fields on one local day, from the local store. */
	public static void getAllHealthData(List<String> fields, Date day, MTHealthDataListListener listener) {
		deliver(DBQuery.query(fields == null ? new ArrayList<String>() : fields, day, day), false, listener);
	}

	/**
	 * The records of the fields from start to end, both days included, once the app's query service
	 * (the service with the action "&lt;package&gt;.hapi_query") has refreshed them from the server
	 * for a logged-in user.
	 */
	public static void getAllHealthData(List<String> fields, Date start, Date end,
			final MTHealthDataListListener listener) {
		Context context = MTApp.getContext();
		Intent service = new Intent(context.getPackageName() + ".hapi_query").setPackage(context.getPackageName());
		new MTHapiTracker(context).query(start, end, fields == null ? new ArrayList<String>() : fields, service,
				new MTDataChangeListener() {
					@Override
					public void onDataChanged(Date s, Date e, ArrayList<MTHealthData> data) {
						for (Iterator<MTHealthData> it = data.iterator(); it.hasNext();) {
							if (it.next().isDeleted())
								it.remove();
						}
						deliver(data, MTAccountManager.getInstance().isLoggedIn(), listener);
					}
				});
	}

	private static void deliver(final List<MTHealthData> data, final boolean newData,
			final MTHealthDataListListener listener) {
		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onHealthData(data, newData);
			}
		});
	}
}
