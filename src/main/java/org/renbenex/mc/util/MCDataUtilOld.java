/*
 * Maps symptom, treatment, event and tracker-item ids to names and back, reading the app's four
 * raw XML resources through inherited MTDataUtilOld loaders. Both lookups search the tables in the
 * same fixed order: symptoms, events, treatments, then tracker items. The first table that matches
 * supplies the answer.
 */
package org.renbenex.mc.util;

import android.content.Context;

import java.util.ArrayList;
import java.util.Properties;

import org.renbenex.mc.R;
import org.renbenex.medtracker.util.MTDataUtilOld;

public class MCDataUtilOld extends MTDataUtilOld {

	public static ArrayList<String> getSymptomIds(){
		return loadPropertyIdsFromXML(R.raw.symptoms);
	}

	public static ArrayList<String> getTreatmentIds(){
		return loadPropertyIdsFromXML(R.raw.treatments);
	}

	public static ArrayList<String> getEventIds(){
		return loadPropertyIdsFromXML(R.raw.events);
	}

	public static ArrayList<String> getTrackerItemIds(){
		return loadPropertyIdsFromXML(R.raw.tracker_items);
	}

	/**
	 * Returns a list the same length and order as propertyIds, with one name per id, so position i
	 * of the result belongs to id i.
	 */
	public static ArrayList<String> getPropertyNames(ArrayList<String> propertyIds){

		ArrayList<String> propertyNames = null;

		// A null or empty input gives back null, not an empty list.
		if(propertyIds != null && propertyIds.size() != 0) {

			propertyNames = new ArrayList<String>();

			// All four tables are loaded on every call, before the loop starts, even if the first
			// table resolves every id.
			Properties symptoms = getPropertiesIdNameWithIdAsKey(R.raw.symptoms);
			Properties events = getPropertiesIdNameWithIdAsKey(R.raw.events);
			Properties treatments = getPropertiesIdNameWithIdAsKey(R.raw.treatments);
			Properties other = getPropertiesIdNameWithIdAsKey(R.raw.tracker_items);

			String id,name;

			int propertiesSize = propertyIds.size();
			for(int i=0; i < propertiesSize; i++){

				id = propertyIds.get(i);
				
				// If an id is present in more than one table, the name from the earliest table in
				// the order symptoms, events, treatments, tracker items is used.
				name = symptoms.getProperty(id, null);
				if(name != null) {
					propertyNames.add(name);
					continue;
				}
				
				name = events.getProperty(id, null);
				if(name != null) {
					propertyNames.add(name);
					continue;
				}
				
				name = treatments.getProperty(id, null);
				if(name != null) {
					propertyNames.add(name);
					continue;
				}
				
				name = other.getProperty(id, null);
				if(name != null) {
					propertyNames.add(name);
					continue;
				}
				
				// An id missing from all four tables adds null, which keeps the result aligned
				// with the input positions.
				propertyNames.add(null);

			}
		}

		return propertyNames;
	}

	/**
	 * Does the reverse lookup, from display name to id. The context argument is not used. Each
	 * table is loaded only when the tables before it have no entry for the name.
	 */
	public static String getPropertyId(Context c,String propName){

		String id = null;

		// A null name returns null before any resource is read.
		if(propName == null){
			return null;
		}

		Properties symptoms = getPropertiesIdNameWithNameAsKey(R.raw.symptoms);
		id = symptoms.getProperty(propName, null);
		if(id != null){
			return id;
		}

		Properties events = getPropertiesIdNameWithNameAsKey(R.raw.events);
		id = events.getProperty(propName,null);
		if(id != null){
			return id;
		}

		Properties treatments = getPropertiesIdNameWithNameAsKey(R.raw.treatments);
		id = treatments.getProperty(propName, null);
		if(id != null){
			return id;
		}

		Properties other = getPropertiesIdNameWithNameAsKey(R.raw.tracker_items);
		id = other.getProperty(propName, null);
		if(id != null){
			return id;
		}

		return null;
	}

}
