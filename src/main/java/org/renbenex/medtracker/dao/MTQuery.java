package org.renbenex.medtracker.dao;

import android.os.Handler;
import android.os.Looper;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.hd.MTHealthData;

/**
 * Gets health data for a list of fields and hands it to a listener on the main thread. The local
 * records are delivered once; refreshing from the server comes with the sync work.
 */
public class MTQuery {

	public interface MTHealthDataListListener {
		/** new_data: the list holds records just fetched from the server. */
		public void onHealtHData(List<MTHealthData> data, boolean new_data);
	}

	/** The records of the fields on one local day. */
	public static void getAllHealthData(List<String> fields, Date day, MTHealthDataListListener listener) {
		getAllHealthData(fields, day, day, listener);
	}

	/** The records of the fields from start to end, both days included. */
	public static void getAllHealthData(List<String> fields, Date start, Date end,
			final MTHealthDataListListener listener) {
		final List<MTHealthData> data = DBQuery.query(fields == null ? new ArrayList<String>() : fields, start, end);

		new Handler(Looper.getMainLooper()).post(new Runnable() {
			@Override
			public void run() {
				listener.onHealtHData(data, false);
			}
		});
	}
}
