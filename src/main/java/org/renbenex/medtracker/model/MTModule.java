/*
 * Builds one menu module from a JSON object, reading its fields with defaults and parsing nested
 * "submodules" arrays into child modules through the same constructor. The type string is mapped
 * to ModuleType, and the visibility checks combine the JSON flags with ModuleFilter and the
 * Android flag. The source JSON is kept as is and returned by toString and toJSON. The parent is
 * found by ID through the shared ModuleAPI instance, so that lookup works only after ModuleAPI has
 * loaded.
 */
package org.renbenex.medtracker.model;

import android.content.Context;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.medtracker.util.ModuleFilter;

public class MTModule 
{
    /*
     * Used to represent a single Module
     */

    public final static String dashboardIconURLKey = "dashboard_icon";
    public final static String menuIconURLKey = "menu_icon";
    public final static String nameKey = "name";
    public final static String moduleTypeKey = "type";
    public final static String identifierKey = "id";
    public final static String parentIdentifierKey = "parent_id";
    public final static String isDashboardModuleKey = "visible_in_dashboard";
    public final static String isMenuModuleKey = "visible_in_side_menu";
    public final static String parametersKey = "parameters";
    public final static String enabledForAndroidKey = "enabled_for_android";
    public final static String submodulesKey = "submodules";
    private static final String time_created_key = "created_at";

    public final static String INTERNAL_LINK_STRING = "internal_link";
    public final static String EXTERNAL_LINK_STRING = "external_link";
    public final static String EXTERNAL_APP_STRING = "external_app";
    public final static String INTERNAL_APP_STRING = "internal_app";
    public final static String EMAIL_STRING = "email";
    public final static String CALL_STRING = "click_to_call";
    public final static String TRACKER_STRING = "tracker";
    public final static String HOME_STRING = "home";
    public final static String HEADER_STRING = "header";

    public static enum ModuleType {
        INTERNAL_LINK,
        EXTERNAL_LINK,
        QR,
        APP,
        EMAIL,
        CALL,
        INTERNAL_APP,
        TRACKER,
        HOME,
        HEADER
    }

    /**
     * optString gives "" for missing keys, so all but parentIdentifier are never null.
     */
    private String dashboardIconURL, menuIconURL, name, identifier, parentIdentifier;
    private JSONObject parameters;
    private boolean isDashboardModule, isMenuModule;
    private ModuleType moduleType;
    
    /**
     * True unless the JSON sets enabled_for_android to false.
     */
    private boolean isAndroidModule;
    /**
     * The object passed to the constructor, returned unchanged rather than rebuilt from the
     * fields.
     */
    private JSONObject mJsonRepresention;
    private List<MTModule> submodules;
    /**
     * Milliseconds since the epoch, either scaled from the JSON seconds or the time of parsing.
     */
    private long timeCreated;

    public long getTimeCreated() {
        return timeCreated;
    }

    public String getMenuIconURL() {
        return menuIconURL;
    }

    public String getDashboardIconURL() {
        return dashboardIconURL;
    }
    
    public String getName() {
        return name;
    }

    public ModuleType getModuleType() {
        return moduleType;
    }

    public String getID() {
        return identifier;
    }

    public String getParentID() {
        return parentIdentifier;
    }

    public boolean getIsMenuModule() {
        // All three must hold; ModuleFilter is asked again on each call, so the result can change
        // without reparsing.
        return  isMenuModule && ModuleFilter.isAllowedModule(this) && isAndroidModule;
    }

    public boolean getIsDashboardModule() {
        return  isDashboardModule && ModuleFilter.isAllowedModule(this) && isAndroidModule;
    }

    public boolean getIsHeaderModule() {
        return moduleType == ModuleType.HEADER;
    }

    public JSONObject getParameters() {
        return parameters;    
    }

    /**
     * Returns null when ModuleAPI has not loaded yet, when no module matches, or when there is no
     * parent, because getID never returns null and so never equals a null ID.
     */
    public MTModule getParentModule(Context context) {
        ModuleAPI moduleAPI = ModuleAPI.getSingleton();
        return moduleAPI != null ? moduleAPI.getModuleForID(getParentID()) : null;
    }

    public List<MTModule> getSubmodules() {
        return submodules;
    }
    
    /**
     * Only direct children are checked, and their order is kept.
     */
    public List<MTModule> getMenuSubModules() {
        List<MTModule> menuSubModules = new ArrayList<MTModule>();
        for(MTModule module : getSubmodules()) {
            if(module.getIsMenuModule()) {
                menuSubModules.add(module);
            }
        }
        
        return menuSubModules;
    }
    
    /**
     * Same as getMenuSubModules but with the dashboard check.
     */
    public List<MTModule> getDashboardSubModules() {
        List<MTModule> dashboardSubModules = new ArrayList<MTModule>();
        for(MTModule module : getSubmodules()) {
            if(module.getIsDashboardModule()) {
                dashboardSubModules.add(module);
            }
        }

        return dashboardSubModules;
    }

    public MTModule(JSONObject jsonModule)
    {
        this.mJsonRepresention = jsonModule;
        
        this.menuIconURL = jsonModule.optString(MTModule.menuIconURLKey);
        this.dashboardIconURL = jsonModule.optString(MTModule.dashboardIconURLKey);
        this.name = jsonModule.optString(MTModule.nameKey);
        this.moduleType = MTModule.moduleTypeForString(jsonModule.optString(MTModule.moduleTypeKey));
        this.identifier = jsonModule.optString(MTModule.identifierKey);
        // The null fallback keeps a missing parent_id as null instead of "".
        this.parentIdentifier = jsonModule.optString(MTModule.parentIdentifierKey, null);

        // A JSON null value comes back from optString as the text "null", so it is turned into a
        // real null here, the same as a missing key.
        if(this.parentIdentifier != null && this.parentIdentifier.equals("null")) {
            this.parentIdentifier = null;
        }

        this.isMenuModule = jsonModule.optBoolean(MTModule.isMenuModuleKey);
        this.isDashboardModule = jsonModule.optBoolean(MTModule.isDashboardModuleKey);
        // Null when the key is missing or is not an object.
        this.parameters = jsonModule.optJSONObject(MTModule.parametersKey);

        this.isAndroidModule = jsonModule.optBoolean(MTModule.enabledForAndroidKey, true);

        // created_at is read as seconds and scaled to milliseconds; for example 90 becomes 90000.
        // A missing or zero value falls back to the current time, so an undated module gets a new
        // timestamp on every parse.
        long time = jsonModule.optLong(MTModule.time_created_key);
        if(time != 0) {
            time *= 1000;
        } else {
            time = new Date().getTime();
        }

        this.timeCreated = time;

        JSONArray jsonSubModules = jsonModule.optJSONArray(MTModule.submodulesKey);
        // A missing array is treated as empty, so submodules is never null.
        if(jsonSubModules == null) {
            jsonSubModules = new JSONArray();
        }

        this.submodules = new ArrayList<MTModule>();
        // Each entry is parsed recursively, so nesting of any depth is built. An entry that is not
        // an object throws, is logged and skipped, and the remaining entries still load.
        for(int i=0; i<jsonSubModules.length(); i++) {
            try {
                JSONObject jsonSubModule = jsonSubModules.getJSONObject(i);
                MTModule mtModule = new MTModule(jsonSubModule);
                this.submodules.add(mtModule);
            } catch (JSONException e) {
                e.printStackTrace();
            }
        }
    }

    /**
     * Compared case-insensitively in a fixed order. external_app maps to APP, and any unmatched
     * string, including a missing type, falls through to QR.
     */
    protected static ModuleType moduleTypeForString(String str) {
        return str.equalsIgnoreCase(INTERNAL_LINK_STRING) ? ModuleType.INTERNAL_LINK :
                str.equalsIgnoreCase(TRACKER_STRING) ? ModuleType.TRACKER :
                        str.equalsIgnoreCase(EXTERNAL_LINK_STRING) ? ModuleType.EXTERNAL_LINK :
                                str.equalsIgnoreCase(EXTERNAL_APP_STRING) ? ModuleType.APP :
                                    str.equalsIgnoreCase(INTERNAL_APP_STRING) ? ModuleType.INTERNAL_APP :       
                                        str.equalsIgnoreCase(EMAIL_STRING) ? ModuleType.EMAIL :
                                                str.equalsIgnoreCase(CALL_STRING) ? ModuleType.CALL :
                                                        str.equalsIgnoreCase(HOME_STRING) ? ModuleType.HOME:
                                                                str.equalsIgnoreCase(HEADER_STRING) ? ModuleType.HEADER : ModuleType.QR;
    }
    
    @Override
    public String toString()
    {
        // Reflects the JSON as received, not the parsed fields.
        return mJsonRepresention.toString();
    }

    public JSONObject toJSON()
    {
        return mJsonRepresention;
    }
}
