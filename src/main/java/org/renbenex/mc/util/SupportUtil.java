/*
 * Collects problem-report material and hands it to MTSupportHelper: a list of files holding the
 * my_cycles.sqlite database path, and a JSON array containing the settings snapshot from
 * PreferenceUtil.getPreferencesJSON. startSupport builds both, passes them along with the loading
 * dialog, and starts the support process.
 */
package org.renbenex.mc.util;

import android.app.Activity;

import java.io.File;
import java.util.ArrayList;
import java.util.List;

import org.json.JSONArray;
import org.json.JSONObject;
import org.renbenex.medtracker.support.MTSupportHelper;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class SupportUtil {
    public static void startSupport(Activity activityContext, MTLoadingDialog loadingDialog) {
        MTSupportHelper supportHelper = new MTSupportHelper(activityContext, getProblemReportFiles(activityContext), getProblemReportData(), loadingDialog);
        supportHelper.startSupportProcess();
    }

    public static List<File> getProblemReportFiles(Activity context) {
        List<File> files = new ArrayList<>();
        // getDatabasePath only resolves the path; the file is added whether or not it exists on
        // disk.
        File mcDataBaseFile = context.getDatabasePath("my_cycles.sqlite");
        files.add(mcDataBaseFile);
        return files;
    }

    public static JSONArray getProblemReportData() {
        JSONArray data = new JSONArray();

        JSONObject preferences = PreferenceUtil.getPreferencesJSON();
        data.put(preferences);


        return data;
    }
}
