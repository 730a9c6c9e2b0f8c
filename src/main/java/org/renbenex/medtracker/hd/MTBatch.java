package org.renbenex.medtracker.hd;

import java.util.List;

import org.renbenex.medtracker.dao.MTClientDAO;

/**
 * Saves and deletes lists of health data. The local store is written before each call returns;
 * sending the batch to the server comes with the sync work.
 */
public class MTBatch {

	public static void save(List<MTHealthData> dataList) {
		MTClientDAO.save(dataList);
	}

	/** Marks every record deleted and stores it. */
	public static void delete(List<MTHealthData> dataList) {
		for (MTHealthData hd : dataList)
			hd.setDeleted(true);
		MTClientDAO.save(dataList);
	}
}
