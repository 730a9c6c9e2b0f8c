/*
 * Application subclass that lets the base class start, then registers two built-in themes with
 * MTThemeManager and a drawer fragment type with the container strategy factory. Each theme is
 * described by a small JSON object wrapped in MTLocalTheme. A theme that fails to build is left
 * out of the list. If no preferred theme is stored yet, one of the two is chosen from the usage
 * count. Static fields hold the last visible activity time and two flags for other classes to
 * read.
 */
package org.renbenex.mc;

import java.util.ArrayList;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.mc.fragment.MCMenuFragment;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.container.MTContainerStrategyFactory;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.model.theme.MTLocalTheme;
import org.renbenex.medtracker.model.theme.MTTheme;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTThemeManager;

public class MCApplication extends MTApp {
    
    public static boolean isLastActivityExternalIntent = false;
    public static boolean showCommerce=false;

    /**
     * Shared across activities through the static accessors. It stays 0 until a time has been set.
     */
    private static long lastActivityVisibleTime = 0;


    public static void setLastActivityVisibleTime(long lastActivityVisibleTime) {
        MTDebug.log("Setting Activity Time: " + lastActivityVisibleTime);
        MCApplication.lastActivityVisibleTime = lastActivityVisibleTime;
    }

    public static long getLastActivityVisibleTime() {
        return lastActivityVisibleTime;
    }

    @Override
    public void onCreate() {
        // The base application is set up first, so the theme manager and factory singletons used
        // below run after it.
        super.onCreate();

        initializeDefaultLocalTheme();

        MTContainerStrategyFactory mtContainerStrategyFactory = MTContainerStrategyFactory
                .getInstance();

        mtContainerStrategyFactory
                .registerDrawerType(MCMenuFragment.class);

    }

    private void initializeDefaultLocalTheme() {

        String themeDefaultOne = "_theme-default";
        String themeDefaultTwo = "_theme-flower";

        MTLocalTheme mTLocalThemeOne = null, mTLocalThemeTwo = null;

        // indicate themes are installed
        MTThemeManager.getInstance().setHasThemes(true);

        JSONObject themeOneContent = new JSONObject();
        // creates preferred bg image theme
        JSONObject themeTwoContent = new JSONObject();

        // for first theme
        try {
            themeOneContent.put("image", "bg_account_activities");
            themeOneContent.put("thumbnail", "thumb_default");
            // Colours are stored in the JSON as hex-form strings, not as ints.
            themeOneContent.put("theme_color", "0x03979a");

            themeOneContent.put("outline_color", "0x018f92");

            mTLocalThemeOne = new MTLocalTheme(themeDefaultOne, themeOneContent);

        } catch (JSONException e) {
            MTDebug.log("Exception in creating default theme one. " + e.getMessage());
        }

        try {
            themeTwoContent.put("image", "bg_flower");
            themeTwoContent.put("thumbnail", "thumb_flower");
            themeTwoContent.put("theme_color", "0xfc6666");
            themeTwoContent.put("outline_color", "0xfc6666");

            mTLocalThemeTwo = new MTLocalTheme(themeDefaultTwo, themeTwoContent);

        } catch (JSONException e) {
            MTDebug.log("Exception in creating flower theme one. " + e.getMessage());
        }

        ArrayList<MTTheme> themeList = new ArrayList<>();
        if (mTLocalThemeOne != null){
            themeList.add(mTLocalThemeOne);}

        if (mTLocalThemeTwo != null){
            themeList.add(mTLocalThemeTwo);}

        // Setting the two least theme items
        if (themeList.size() >= 1){
            // Set only when at least one theme was built, so if both JSON steps fail the default
            // list is left untouched.
            MTThemeManager.getInstance().setDefaultLocalTheme(themeList);}

        // Runs only while no preferred theme is stored.
        if (!MTThemeManager.getInstance().hasPreferredTheme()) {

            // FOR existing users it must be theme 2, & new user must be
            // theme one
            if (MTPreferenceUtil.getUsageCount() < 2) {
                // A usage count of 0 or 1 picks the default theme and 2 or more picks the flower
                // theme. The chosen object is null if its JSON step threw.
                MTThemeManager.getInstance().setPreferredTheme(
                        mTLocalThemeOne);
            } else {
                MTThemeManager.getInstance().setPreferredTheme(
                        mTLocalThemeTwo);
            }
        }
    }
}
