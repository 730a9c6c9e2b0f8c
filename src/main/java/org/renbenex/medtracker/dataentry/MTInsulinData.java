/*
 * Wraps an insulin health-data entry whose values sit in a JSON object under the keys "units" and
 * "type", read and written through the MTHealthData value helpers. Each constructor also sets the
 * insulin-user preference to true.
 */
package org.renbenex.medtracker.dataentry;

import java.util.Date;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class MTInsulinData extends MTHealthData {

    private interface jsonKeys {
        public static final String INSULIN      = "units";
        public static final String INSULIN_TYPE = "type";
    }

    public MTInsulinData( MTHealthData data ) throws JSONException {
        super(data.toJSONObject());
        MTPreferenceUtil.setIsInsulinUser(true);
    }

    public MTInsulinData( Date date ) {
        // Starts with an empty JSON object labelled "Insulin"; units and type are absent until the
        // setters run.
        super(date, "Insulin", new JSONObject());
        MTPreferenceUtil.setIsInsulinUser(true);
    }

    public void setInsulinValue( float insulin ) {
        setValue(jsonKeys.INSULIN, insulin);
    }

    public float getInsulinValue() {
        return getValueAsFloat(jsonKeys.INSULIN);
    }

    public void setInsulinType( String insulinType ) {
        setValue(jsonKeys.INSULIN_TYPE, insulinType);
    }

    public String getInsulinType() {
        return getValue(jsonKeys.INSULIN_TYPE);
    }

}
