package org.renbenex.medtracker.dao;

import java.util.Date;
import java.util.List;

import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;

/**
 * Keeps stored health data valid: every record's day must be a UTC midnight.
 */
public class MTHealthDataValidationMigrationHelper {

	/**
	 * Moves records stored with another instant (such as a local midnight) to the UTC midnight of
	 * their local calendar day. Finds nothing to do once the data is valid.
	 */
	public static void healthDataValidationMigration() {
		List<MTHealthData> invalid = MTHealthDataUtil.getHealthDataList(MTApp.getContext().getContentResolver()
				.query(MTClientDAO.getHealthDataUri(), null, "date % ? != 0", new String[] { "86400000" }, null));

		for (MTHealthData hd : invalid) {
			hd.setDate(new Date(hd.getDateUTC()));
		}
		MTClientDAO.save(invalid);
	}
}
