/*
 * Supplies the app drawer's sections and maps each drawer position to a title and a navigation
 * action. Two private static switches keyed on the same index constants keep labels and actions in
 * step: menuTitleForIndex gives the label and menuActionForIndex runs the matching MCNavigation
 * call. The Discover list holds home, calendar, analysis and reminders, the More list holds only
 * settings, and the Community list is empty. Each click listener reads the host activity at tap
 * time and casts it to MTBaseActivity.
 */
package org.renbenex.mc.fragment;

import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.mc.R;
import org.renbenex.mc.navigation.MCNavigation;
import org.renbenex.mc.util.SupportUtil;
import org.renbenex.medtracker.MTApp;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.activity.fragment.MTAppDrawerFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.MTLoadingDialog;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class MCMenuFragment extends MTAppDrawerFragment {

    /**
     * Index keys shared by menuTitleForIndex and menuActionForIndex. Each must stay unique and
     * appear in both switches; otherwise an item gets the placeholder title, or on a tap it only
     * writes a log line.
     */
    private static final int HOME_INDEX = 0;
    private static final int CALENDAR_INDEX = 1;
    private static final int ANALYSIS_INDEX = 2;
    private static final int REMINDER_INDEX = 3;
    private static final int COMMUNITIES_INDEX = 4;
    private static final int MC_MY_POSTS = 5;
    private static final int MC_1_INDEX = 6;
    private static final int MC_2_INDEX = 7;
    private static final int MC_3_INDEX = 8;
    private static final int MC_4_INDEX = 9;
    private static final int MC_5_INDEX = 10;
    private static final int SETTINGS_INDEX = 11;
    private static final int DEBUG_INDEX = 12;

    /**
     * Resolved once when the class is loaded, through the application context. The context must
     * therefore exist by then, and these cached titles do not follow a later change of locale.
     */
    private static final String MY_POSTS_TITLE = MTApp.getContext().getResources()
            .getString(R.string.my_posts);

    /**
     * Each forum endpoint is paired with a title; menuActionForIndex passes both to navigateToURL,
     * with false as the last argument.
     */
    private static final String MC_1_ENDPOINT = "/forums/show/96";
    private static final String MC_1_TITLE = MTApp.getContext().getResources()
            .getString(R.string.fertility_infertility_ivf);
    private static final String MC_2_ENDPOINT = "/forums/show/82";
    private static final String MC_2_TITLE = MTApp
            .getContext()
            .getResources()
            .getString(
                    R.string.maternal_n_child);
    private static final String MC_3_ENDPOINT = "/forums/show/152";
    private static final String MC_3_TITLE = MTApp.getContext().getResources()
            .getString(R.string.pregnancy_18_24);
    private static final String MC_4_ENDPOINT = "/forums/show/89";
    private static final String MC_4_TITLE = MTApp.getContext().getResources()
            .getString(R.string.pregnancy_35_);
    private static final String MC_5_ENDPOINT = "/forums/show/81";
    private static final String MC_5_TITLE = MTApp.getContext().getResources()
            .getString(R.string.womens_health);

    @Override
    public void onSupportSelected(MTLoadingDialog dialog) {
        // Support is handed to SupportUtil with the host activity and the loading dialog that the
        // base class supplies.
        SupportUtil.startSupport(getActivity(), dialog);

    }

    @Override
    public String getHeaderTitle() {
        // The drawer header shows the app name from MTValues rather than a string resource of this
        // fragment.
        return MTValues.getAppName();
    }

    /**
     * Opening and closing the drawer need no extra work here.
     */
    @Override
    public void didOpen() {

    }

    @Override
    public void didClose() {

    }

    private static String menuTitleForIndex(int i) {
        String title = "TODO: " + i;

        switch (i) {
            case HOME_INDEX:
                title = MTValues.getString(R.string.home);
                break;
            case CALENDAR_INDEX:
                // Titles for the core screens are read from resources on every call, unlike the
                // forum titles, which are cached in static fields.
                title = MTApp.getContext().getResources().getString(R.string.calendar);
                break;
            case ANALYSIS_INDEX:
                title = MTApp.getContext().getResources().getString(R.string.analysis);
                break;
            case REMINDER_INDEX:
                title = MTApp.getContext().getResources().getString(R.string.Settings_Reminders);
                break;
            case COMMUNITIES_INDEX:
                title = MTApp.getContext().getResources().getString(R.string.communities);
                break;
            case MC_MY_POSTS:
                title = MY_POSTS_TITLE;
                break;
            case MC_1_INDEX:
                title = MC_1_TITLE;
                break;
            case MC_2_INDEX:
                title = MC_2_TITLE;
                break;
            case MC_3_INDEX:
                title = MC_3_TITLE;
                break;
            case MC_4_INDEX:
                title = MC_4_TITLE;
                break;
            case MC_5_INDEX:
                title = MC_5_TITLE;
                break;
            case SETTINGS_INDEX:
                title = MTApp.getContext().getResources().getString(R.string.settings);
                break;
            case DEBUG_INDEX:
                title = "Debug";
                break;
        }

        return title;
    }

    private static void menuActionForIndex(int i, MTBaseActivity activity) {
        switch (i) {
            case HOME_INDEX:
                MCNavigation.showHome(activity);
                break;
            case CALENDAR_INDEX:
                MCNavigation.showCalendar(activity);
                break;
            case ANALYSIS_INDEX:
                MCNavigation.showAnalysis(activity);
                break;
            case REMINDER_INDEX:
                MCNavigation.showReminders(activity);
                break;
            case COMMUNITIES_INDEX:
                // The communities entry opens the same forum endpoint and title as MC_5_INDEX.
                MCNavigation.navigateToURL(activity, MC_5_ENDPOINT, MC_5_TITLE, false);
                break;
            case MC_MY_POSTS:
                MCNavigation.showMyPosts(activity);
                break;
            case MC_1_INDEX:
                MCNavigation.navigateToURL(activity, MC_1_ENDPOINT, MC_1_TITLE, false);
                break;
            case MC_2_INDEX:
                MCNavigation.navigateToURL(activity, MC_2_ENDPOINT, MC_2_TITLE, false);
                break;
            case MC_3_INDEX:
                MCNavigation.navigateToURL(activity, MC_3_ENDPOINT, MC_3_TITLE, false);
                break;
            case MC_4_INDEX:
                MCNavigation.navigateToURL(activity, MC_4_ENDPOINT, MC_4_TITLE, false);
                break;
            case MC_5_INDEX:
                MCNavigation.navigateToURL(activity, MC_5_ENDPOINT, MC_5_TITLE, false);
                break;
            case SETTINGS_INDEX:
                MCNavigation.showSettings(activity);
                break;
            case DEBUG_INDEX:
                MCNavigation.showDebug(activity);
                break;
            default:
                MTDebug.log("Navigate to " + menuTitleForIndex(i));
        }
    }

    @Override
    public List<MTListView.MTMenuItem> getDiscoverMenuItems() {
        // A new list is built on every call, and each item pairs its title with a listener for the
        // same index constant.
        List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

        menuItems.add(new MTBaseMenuItem(menuTitleForIndex(HOME_INDEX), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                // getActivity is read when the item is tapped, not when the list is built. The
                // cast requires the fragment to still be attached to an MTBaseActivity.
                menuActionForIndex(HOME_INDEX, (MTBaseActivity) getActivity());
            }
        }));

        menuItems.add(new MTBaseMenuItem(menuTitleForIndex(CALENDAR_INDEX), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuActionForIndex(CALENDAR_INDEX, (MTBaseActivity) getActivity());
            }
        }));

        menuItems.add(new MTBaseMenuItem(menuTitleForIndex(ANALYSIS_INDEX), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuActionForIndex(ANALYSIS_INDEX, (MTBaseActivity) getActivity());
            }
        }));

        menuItems.add(new MTBaseMenuItem(menuTitleForIndex(REMINDER_INDEX), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuActionForIndex(REMINDER_INDEX, (MTBaseActivity) getActivity());
            }
        }));

        return menuItems;
    }

    @Override
    public List<MTListView.MTMenuItem> getCommunityMenuItems() {
        // The community section gets an empty list, so it has no entries.
        return new ArrayList<MTListView.MTMenuItem>();
    }

    @Override
    public List<MTListView.MTMenuItem> getMoreMenuItems() {
        // The More section holds only the settings entry.
        List<MTListView.MTMenuItem> menuItems = new ArrayList<MTListView.MTMenuItem>();

        menuItems.add(new MTBaseMenuItem(menuTitleForIndex(SETTINGS_INDEX), new View.OnClickListener() {

            @Override
            public void onClick(View v) {
                menuActionForIndex(SETTINGS_INDEX, (MTBaseActivity) getActivity());
            }
        }));

        return menuItems;
    }
}
