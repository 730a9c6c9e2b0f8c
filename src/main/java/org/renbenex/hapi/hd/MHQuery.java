package org.renbenex.hapi.hd;

import java.util.ArrayList;
import java.util.List;

/**
 * Queries the server's health data.
 */
public class MHQuery {

	/**
	 * All records of the fields between the two days ("yyyy-MM-dd", UTC) updated after the given
	 * epoch seconds (0 for all), fetched perPage at a time. The server request is added with the
	 * sync work; until then no server records are returned.
	 */
	public static List<MHHealthData> queryForAllPages(String startDate, String endDate, long updatedAfter,
			List<String> fields, int perPage) {
		return new ArrayList<MHHealthData>();
	}
}
