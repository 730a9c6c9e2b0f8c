/*
 * Shows an editable form of health-data fields for one section, app key and day, then saves the
 * user's edits. onCreate reads those values from the launching intent (or saved state), asks
 * MTQuery for the stored entries and, when the listener delivers them, builds the adapter and adds
 * the list view. Each edit goes through onValueChanged, which updates or creates an entry in
 * dataList and records it in mChangedDataMap. Done checks the Childbirth and Miscarriage flags
 * before HealthDataSaveTask writes the changed entries in one batch and finishes the activity with
 * a result.
 */
package org.renbenex.medtracker.activity;

import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.view.ViewGroup;

import java.util.ArrayList;
import java.util.Date;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.adapter.MTDataDefinitionListAdapter;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dao.MTQuery;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.hd.MTBatch;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTConfirmationDialog;
import org.renbenex.medtracker.view.MTTrackerItemsListView;

public class MTDataDrivenInputActivity extends MTBaseActivity implements View.OnClickListener {
    /**
     * Created only when the stored data arrives, so it is null until the query listener fires.
     */
    private MTDataDefinitionListAdapter ddAdapter;
    // data loaded from the db, plus entries added by user interaction
    private List<MTHealthData> dataList = new ArrayList<MTHealthData>();

    /**
     * Day being edited, normalized to local midnight by readBundledData or onRestoreInstanceState;
     * new entries are stamped with it.
     */
    private Date mDate = null;

    private String mSection;
    private String mAppKey;
    private String mTitle;

    /**
     * Entries edited since the form opened, keyed by field key; a second edit to the same key
     * replaces the first, so each key is saved once.
     */
    private Map<String, MTHealthData> mChangedDataMap;
    private ViewGroup formContentContainer = null;
    MTConfirmationDialog mConfirmationDialog;

    private String getSection() {
        return mSection;
    }

    protected String getAppKey() {
        return mAppKey;
    }

    /**
     * Finishes with RESULT_OK in every case; the data_changed extra is added only when at least
     * one key was edited, e.g. 0 edits gives RESULT_OK without the extra.
     */
    protected void onHealthDataSaved(int savedDataCount) {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        if (savedDataCount > 0)
            resultIntent.putExtra("data_changed", true);

        finish();
    }

    protected Date getDate() {
        return mDate;
    }

    /**
     * Nothing happens when dataList is null or empty, so the screen stays open. If both Childbirth
     * and Miscarriage are set (present, not deleted, true) only a message is shown and nothing is
     * saved; if just one is set, saving waits for OK in a confirmation dialog; otherwise saving
     * starts at once.
     */
    protected void onDone(Map<String, MTHealthData> changedData) {
        mChangedDataMap = changedData;
        if (dataList != null && dataList.size() > 0) {
            boolean childBirth = false, miscarriage = false;
            Map<String, MTHealthData> dataMap = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList);

            if (dataMap.containsKey("Childbirth")
                    && !dataMap.get("Childbirth").isDeleted()
                    && dataMap.get("Childbirth").getValueAsBoolean())
                childBirth = true;

            if (dataMap.containsKey("Miscarriage")
                    && !dataMap.get("Miscarriage").isDeleted()
                    && dataMap.get("Miscarriage").getValueAsBoolean())
                miscarriage = true;

            if (childBirth && miscarriage)
                showMessageDialog(getResources().getString(R.string.childbirth_or_miscarriage_alert));
            else if (childBirth)
                showConfirmationDialog(getResources().getString(R.string.childbirth_alert), true);
            else if (miscarriage)
                showConfirmationDialog(getResources().getString(R.string.miscarriage_alert), true);
            else
                new HealthDataSaveTask().execute();
        }
    }

    protected void onCancel() {
        finish();
    }

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        setContentView(R.layout.data_driven_form);
        MTDebug.log("onCreate ");
        // Intent extras take priority; saved state is read only when the intent carries none.
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
            MTDebug.log("extras are not null");
            readBundledData(extras);
        } else if (savedInstanceState != null) {
            //Orientation change
            MTDebug.log("extras are null. Passing savedInstanceState to read bundle");
            readBundledData(savedInstanceState);
        } else {
            MTDebug.log("BOTH BUNDLES ARE NULL");
        }

        //Drawer
        getDrawerButton().setVisibility(View.GONE);
        getPreviousButton().setVisibility(View.VISIBLE);


        findViewById(R.id.btn_done).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);
        // Starts empty on every create, so edits recorded before a recreation are dropped.
        mChangedDataMap = new HashMap<String, MTHealthData>();

        formContentContainer = (ViewGroup) findViewById(R.id.formContentView);
        MHDataDefManager ddManager = MHDataDefManager.getInstance();

        // The list view is built now but added to the container only once the query listener
        // supplies data.
        final MTTrackerItemsListView trackerItemsView = new MTTrackerItemsListView(this,
                ddManager.getSectionDefinitions(getSection(), getAppKey()));

        // The query covers every field key of this section for mDate; the listener replaces
        // dataList with the returned list, which later edits then add to.
        MTQuery.getAllHealthData(MHDataDefManager.getInstance().getFieldKeys(getSection(), getAppKey()),
                mDate, new MTQuery.MTHealthDataListListener() {
                    @Override
                    public void onHealthData(List<MTHealthData> data, boolean newData) {
                        dataList = data;
                        ddAdapter = new MTDataDefinitionListAdapter(MTDataDrivenInputActivity.this,
                                getSection(), getAppKey(),
                                MTHealthDataUtil.getHealthDataMapWithLatestData(dataList),
                                new MTDataDefinitionListAdapter.OnUserInputDataChanged() {
                                    @Override
                                    public MTHealthData onUserInputDataChanged(String key, String value) {
                                        // The adapter gets back the entry it should show for the
                                        // edited key.
                                        return MTDataDrivenInputActivity.this.onValueChanged(key, value);
                                    }
                                });

                        trackerItemsView.setAdapter(ddAdapter);
                        formContentContainer.addView(trackerItemsView);
                    }
                });
        setTitle(mTitle);
    }

    private void readBundledData(Bundle bundle) {
        MTDebug.log(".");

        if (bundle != null) {
            mSection = bundle.getString("section");
            mAppKey = bundle.getString("app_key");
            mTitle = bundle.getString("title");
            // A missing or non-positive date falls back to today: with no "date" key getLong
            // returns -1, so mDate becomes today's local midnight.
            long timeInMillis = bundle.getLong("date", -1);
            if (timeInMillis > 0) {
                mDate = MTDateUtil.getLocalMidnight(timeInMillis).getTime();
            } else {
                mDate = MTDateUtil.getTodayMidnightInLocal().getTime();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();
        if (id == R.id.btn_done) {
            onDone(mChangedDataMap);
        } else if (id == R.id.btn_cancel) {
            onCancel();
        }
    }

    /**
     * Analytics events are sent only when both key and value are non-null, and "true" is matched
     * case-insensitively via toLowerCase, so "TRUE" also counts. The entry is then looked up in a
     * map built from dataList; an existing one is undeleted and given the new value, otherwise a
     * new entry for getDate() is appended to dataList so later lookups find it.
     */
    protected MTHealthData onValueChanged(String key, String value) {
        // For Basic "Add" retention report
        if (key != null && value != null) {

            // BCP Retention Report
            if (key.equals("BCP") && value.toLowerCase().equals("true")) {
                MTEasyTracker.sendEvent("BCPAdd");
            }

            if (getSection() != null) {
                MTEasyTracker.sendEvent(getSection() + "Add");

                // Sexually Active Retention Report
                if (getSection().equals("Events")
                        && key.equals("Intercourse")
                        && value.toLowerCase().equals("true")) {
                    MTEasyTracker.sendEvent("EventAdd_Intercourse");
                }
            }
        }

        Map<String, MTHealthData> dataMap = MTHealthDataUtil.getHealthDataMapWithLatestData(dataList);
        MTHealthData hd = dataMap.get(key);
        if (hd == null) {
            hd = new MTHealthData(getDate(), key, value);
            dataList.add(hd);
        } else {
            hd.setDeleted(false);
            hd.setValue(value);
        }
        mChangedDataMap.put(key, hd);
        return hd;
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Only the day is saved here; the other values come back from the intent extras when the
        // activity is recreated.
        outState.putLong("date", getDate().getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        // Runs after onCreate, so the saved day overrides the one read there, again normalized to
        // local midnight.
        mDate = MTDateUtil.getLocalMidnight(savedInstanceState.getLong("date")).getTime();
    }

    /**
     * Cancel only closes the dialog; saving happens on OK and only when saveData is true.
     */
    private void showConfirmationDialog(String text, final boolean saveData) {
        MTConfirmationDialog.Confirm(this, null, text, "OK",
                new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        if (saveData)
                            new HealthDataSaveTask().execute();
                    }
                }, "Cancel", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                    }
                });
    }

    /**
     * Saves the entries in mChangedDataMap off the main thread, then reports back through
     * onHealthDataSaved on the main thread.
     */
    private class HealthDataSaveTask extends AsyncTask<Void, Void, Void> {
        @Override
        protected void onPreExecute() {
            MTViewUtil.showToast(MTDataDrivenInputActivity.this,
                    MTDataDrivenInputActivity.this.getString(R.string.saving_data_));
        }

        @Override
        protected Void doInBackground(Void... params) {
            List<MTHealthData> changedData = MTHealthDataUtil.getHealthDataList(mChangedDataMap);
            // The bound is fixed before the loop, so rows appended below are not scanned again.
            int size = changedData.size();
            for (int i = 0; i < size; i++) {
                MTHealthData hd = changedData.get(i);

                // A deleted entry also marks every stored row for the same field and day as
                // deleted, so the batch removes all of that day's rows for the field, not just
                // one.
                if (hd.isDeleted()) {
                    //check for multiple data for today, mark them deleted if any exists
                    List<MTHealthData> currentDayItemsForField = DBQuery.queryAll(hd.getFieldId(), hd.getDate());

                    if (currentDayItemsForField.size() > 0) {
                        for (MTHealthData mtHealthData : currentDayItemsForField) {
                            mtHealthData.setDeleted(true);
                        }
                        changedData.addAll(currentDayItemsForField);
                    }
                }
            }
            MTBatch.save(changedData);
            return null;
        }

        @Override
        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            // Passes the count of edited keys, which excludes the extra rows added for deletions.
            onHealthDataSaved(mChangedDataMap.size());
        }

    }


}
