package org.renbenex.medtracker.dao;

import android.content.ContentUris;
import android.database.Cursor;
import android.database.DatabaseUtils;
import android.net.Uri;
import android.text.TextUtils;

import java.util.ArrayList;
import java.util.Arrays;
import java.util.Date;
import java.util.List;

import org.renbenex.hapi.hd.MHHealthData;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTValues;

public class MTClientDAO {
	
	public static Uri getHealthDataUri(){
		return Uri.parse(MTHealthDataProvider.URI_PREFIX + MTValues.getHealthDataAuthority() + MTHealthDataProvider.URI_HEALTHDATA_POSTFIX);
	}
	
	/**
	 * First if renbenex_id exists update
	 * Second use the clientID to update
	 * Third create a new entry and assign the created id as the clientID of the created entry
	 */
	public static synchronized void save(MHHealthData healthData){
		boolean updated = update(healthData);
		
		// A deleted record that matches no existing row is not inserted.
		if(!updated && !healthData.isDeleted()){
			//Create a new record and assign the clientID
			Uri insertedUri = MTApp.getContext().getContentResolver().insert(getHealthDataUri(), MTHealthDataUtil.getHealthDataAsContentValues(healthData));
			
			// The client id is the local prefix plus the new row id. For example, row 42 gives
			// prefix + "42", and updateUsingClientId strips the prefix to find that row again. A
			// failed insert returns no URI and leaves the client id unset.
			if(insertedUri != null)
				healthData.setClientIdWithoutFlags(MTHealthDataUtil.getHealthDataClientIDPrefix() + ContentUris.parseId(insertedUri));
		}
		
		// Touched even when nothing was written.
		MTHealthDataUtil.updateHealthDataLastUpdatedTime();
	}
	
	public static synchronized void save(List<? extends MHHealthData> healthDataList){
		for (MHHealthData healthData : healthDataList) {
			save(healthData);
		}
	}
	
	private static boolean update(MHHealthData healthData){
		// The client id is tried only when the renbenex id matched no row, because ||
		// short-circuits.
		return updateUsingRenbenexId(healthData) || updateUsingClientId(healthData);
	}
	
	private static boolean updateUsingRenbenexId(MHHealthData healthData){
		boolean updated = false;
	
		if(!TextUtils.isEmpty(healthData.getRenbenexId())){
			String selection = "renbenex_id = ?";
			String[] args = new String[]{ healthData.getRenbenexId() };
			
			if(MTApp.getContext().getContentResolver().update(getHealthDataUri(), MTHealthDataUtil.getHealthDataAsContentValues(healthData), selection, args) > 0){
				// The row is re-read so its local client id is copied onto the object. If several
				// rows share the renbenex id, the first row's id is used.
				Cursor cursor = MTApp.getContext().getContentResolver().query(getHealthDataUri(), null, selection, args, null);
				
				if(cursor.getCount() > 0){
					ArrayList<MTHealthData> mthdList = MTHealthDataUtil.getHealthDataList(cursor);
					healthData.setClientIdWithoutFlags(mthdList.get(0).getClientId());
					updated = true;
				}
			}
		}
		
		return updated;
	}
	
	private static boolean updateUsingClientId(MHHealthData healthData){
		boolean updated = false;
		
		// Only ids carrying the local prefix stand for a row _id. Others fall through to insert.
		if(!TextUtils.isEmpty(healthData.getClientId()) && healthData.getClientId().startsWith(MTHealthDataUtil.getHealthDataClientIDPrefix())){	
			String selection = "_id = ?";
			String[] args = new String[]{ healthData.getClientId().replace(MTHealthDataUtil.getHealthDataClientIDPrefix(), "") };
			
			if(MTApp.getContext().getContentResolver().update(getHealthDataUri(), MTHealthDataUtil.getHealthDataAsContentValues(healthData), selection, args) > 0)
				updated = true;
		}
		
		return updated;
	}
	
    /**
     * Arguments are added in placeholder order: start and end (each only when given; a null date
     * leaves that side open), the optional updatedAfter, then one per field. The date bounds are
     * inclusive, updated_at is strictly greater, and results are sorted by date.
     */
    public static ArrayList<MTHealthData> query(Date startDate, Date endDate, Date updatedAfter, List<String> fields){
        ArrayList<String> args = new ArrayList<String>();
        if(startDate != null)
            args.add(startDate.getTime() + "");

        if(endDate != null)
            args.add(endDate.getTime() + "");

        if(updatedAfter != null)
            args.add(updatedAfter.getTime() + "");

        String fieldsSelection = "";

        for (String field : fields) {
            DatabaseUtils.sqlEscapeString(field);

            // Three fields give " AND field_id IN (?, ?, ? )". An empty list adds no field filter.
            if(fieldsSelection.length() == 0)
                fieldsSelection += " AND field_id IN (?";
            else
                fieldsSelection += ", ?";

            args.add(field);
        }

        if(!TextUtils.isEmpty(fieldsSelection))
            fieldsSelection += " )";

        String selection = (startDate != null ? "date >= ? " : "1 ") + (endDate != null ? "AND date <= ? " : "") + (updatedAfter != null ? " AND updated_at > ?" : "") + fieldsSelection;
        // Converts the Object[] from toArray into the String[] the resolver expects.
        String[] selectionArgs = Arrays.copyOf(args.toArray(), args.toArray().length, String[].class);

        Cursor cursor = MTApp.getContext().getContentResolver().query(getHealthDataUri(), null, selection, selectionArgs, "date");
        return MTHealthDataUtil.getHealthDataList(cursor);
    }
	
	/**
	 * Returns up to limit unsynced rows (synced = 0) in _id order. The limit rides on the
	 * sort-order string because this resolver query takes no limit argument.
	 */
	public static ArrayList<MTHealthData> getDirtyData(int limit){
		String selection = "synced = ?";
		String[] selectionArgs = new String[]{ "0" };
		
		Cursor cursor = MTApp.getContext().getContentResolver().query(getHealthDataUri(), null, selection, selectionArgs, "_id LIMIT " + limit);
		
		return MTHealthDataUtil.getHealthDataList(cursor);
	}
	
	/**
	 * Same as above, restricted to the given field ids, which are bound after the "0".
	 */
	public static ArrayList<MTHealthData> getDirtyData(int limit, List<String> fields){
		ArrayList<String> argList = new ArrayList<String>();
		argList.add("0");
		
		String fieldsSelection = "";
		
		for (String field : fields) {
			DatabaseUtils.sqlEscapeString(field);
			
			if(fieldsSelection.length() == 0)
				fieldsSelection += " AND field_id IN (?";
			else
				fieldsSelection += ", ?";
			
			argList.add(field);
		}
		
		if(!TextUtils.isEmpty(fieldsSelection))
			fieldsSelection += " )";
		
		String selection = "synced = ? " + fieldsSelection;
		String[] selectionArgs = Arrays.copyOf(argList.toArray(), argList.toArray().length, String[].class);
		
		Cursor cursor = MTApp.getContext().getContentResolver().query(getHealthDataUri(), null, selection, selectionArgs, "_id LIMIT " + limit);
		
		return MTHealthDataUtil.getHealthDataList(cursor);
	}
	
	/**
	 * Returns -1 when no cursor or no row comes back.
	 */
	public synchronized static long getDataCount(){
		Cursor cursor = MTApp.getContext().getContentResolver().query(getHealthDataUri(), new String[]{ "count(*) as count" }, null, null, null);
		
		long count = -1;
		
		if(cursor != null){
			if(cursor.moveToFirst()){
				count = cursor.getLong(cursor.getColumnIndex("count"));
			}
			
			cursor.close();
		}
		
		return count;
	}
}
