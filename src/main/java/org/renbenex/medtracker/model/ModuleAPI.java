/*
 * Fetches the menu JSON for the current domain through MTDataLoader, which may serve it from a
 * one-day cache. Each response is parsed into a new ModuleAPI that is stored as the shared
 * instance and passed to the caller's callback. Queries on the instance pick tracker, menu and
 * dashboard modules or find one by ID. Except for getMenuModules, these look at the top-level
 * modules and their direct submodules only.
 */
package org.renbenex.medtracker.model;

import android.text.format.DateUtils;

import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.auth.manager.MTDomainManager;
import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.loader.MTDataLoader;
import org.renbenex.medtracker.util.Values;

public class ModuleAPI 
{    
    /**
     * Null until the first response arrives; MTModule.getParentModule depends on it being set.
     */
    private static ModuleAPI singleton = null;
    private List<MTModule> modules;
    private String home_module_identifier;

    protected static ModuleAPI getSingleton() {
        return singleton;
    }

    /**
     * Returns without calling the callback when no domain is selected.
     */
    public static void getInstance(final ModuleAPICallback callback)
    {
        MTDomain currentDomain = MTDomainManager.getInstance().getCurrentDomain();
        if(currentDomain == null)
        {
            return;
        }
        
        String hostURL = MTDomainManager.getInstance().getCurrentDomain().getHostname();
        String menuEndpoint = Values.getMenuEndpoint();

        // The endpoint is appended directly after the host, so it needs its own leading slash.
        String baseURL = String.format("https://%s%s", hostURL, menuEndpoint);

        // cached for one day
        MTDataLoader.getInstance().getJSONData(baseURL, 0, DateUtils.DAY_IN_MILLIS, new MTDataLoader.MTDataListener<JSONObject>() {
            @Override
            public void onNewDataReceived(String url, JSONObject jsonResponse) {
                // Each response replaces the shared instance before the callback sees it.
                singleton = new ModuleAPI(jsonResponse);
                callback.onModuleAPIListener(singleton);
            }
        });
    }

    /**
     * A null menu gives an empty list. A missing "data" or "modules" throws and is caught, which
     * leaves the list empty and the home ID null. A bad entry stops the loop, keeping only the
     * modules parsed before it.
     */
    private ModuleAPI(JSONObject menu)
    {
        this.modules = new ArrayList<MTModule>();

        try 
        {
            if(menu != null)
            {
                JSONObject dataDictionary = menu.getJSONObject("data");
                
                JSONArray jsonModules = dataDictionary.getJSONArray("modules");
                home_module_identifier = dataDictionary.optString("home_screen", null);

                for(int i=0; i<jsonModules.length(); i++)
                {
                    JSONObject jsonModule = jsonModules.getJSONObject(i);
                    MTModule mtModule = new MTModule(jsonModule);
                    this.modules.add(mtModule);
                }
            }
            
        } 
        catch (JSONException e)
        {
            e.printStackTrace();
        }
    }
    
    /**
     * Type alone decides here, not menu or dashboard visibility. Modules nested below the first
     * level of submodules are not reached.
     */
    public List<MTModule> getTrackerModules()
    {
        List<MTModule> trackerModules = new ArrayList<MTModule>();
        
        for (MTModule mtModule : this.modules)
        {
            if(mtModule.getModuleType() == MTModule.ModuleType.TRACKER) {
                trackerModules.add(mtModule);
            }

            for (MTModule submodule : mtModule.getSubmodules())
            {
                if(submodule.getModuleType() == MTModule.ModuleType.TRACKER) {
                    trackerModules.add(submodule);
                }
            }
        }

        return trackerModules;
    }

    /**
     * Only top-level modules are checked, unlike getDashboardModules.
     */
    public List<MTModule> getMenuModules() {
        List<MTModule> menuModules = new ArrayList<MTModule>();
        for(MTModule mtModule : this.modules) {
            if(mtModule.getIsMenuModule()) {
                menuModules.add(mtModule);
            }
        }

        return menuModules;
    }

    public List<MTModule> getDashboardModules()
    {
        List<MTModule> dashboardModules = new ArrayList<MTModule>();

        for (MTModule mtModule : this.modules)
        {
            if(mtModule.getIsDashboardModule()) {
                dashboardModules.add(mtModule);
            }

            // Visible submodules are added even when their parent is hidden.
            for(MTModule submodule : mtModule.getDashboardSubModules()) {
                dashboardModules.add(submodule);
            }
        }

        return dashboardModules;
    }

    public MTModule getModuleForID(String id) {
        return getModuleForID(id, this.modules);
    }

    /**
     * Null when the menu had no home_screen or no module has that ID.
     */
    public MTModule getHomeModule()
    {
        return getModuleForID(this.home_module_identifier);
    }

    /**
     * Checks each top-level module, then its direct submodules, before moving on; the first match
     * wins. Returns null when nothing matches, including when id is null.
     */
    public static MTModule getModuleForID(String id, List<MTModule> modules)
    {
        for(MTModule mtModule : modules) {
            if(mtModule.getID().equals(id)) {
                return mtModule;
            }

            for(MTModule submodule : mtModule.getSubmodules()) {
                if(submodule.getID().equals(id)) {
                    return submodule;
                }
            }
        }

        return null;
    }

    public static interface ModuleAPICallback {
        public void onModuleAPIListener(ModuleAPI api);
    }
}
