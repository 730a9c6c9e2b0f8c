package org.renbenex.mc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;

/**
 * Lets the user pick one field from the symptoms, treatments or events section and assign it to
 * the icon slot passed in EXTRA_ICON_TAG.
 */
public class LegendCategoryPickActivity extends BaseActivity implements
        View.OnClickListener {

    protected static final String EXTRA_ICON_TAG = "icon_number";

    Button btnSymptoms, btnTreatments, btnEvents, btnOther;
    AlertDialog mDialog;

    /**
     * The value -1 means no slot is known. onCreate finishes the activity when none can be found.
     */
    private int iconNumber = -1;

    /**
     * Position in the open dialog's list. It stays -1 until an item is tapped and is reset
     * whenever a picker opens.
     */
    int selectedItem = -1;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.edit_legend_categories);

        Resources res = getResources();
        setTitle(res.getString(R.string.legend));

        findViewById(R.id.btn_symptoms).setOnClickListener(this);
        findViewById(R.id.btn_treatments).setOnClickListener(this);
        findViewById(R.id.btn_events).setOnClickListener(this);

        String iconTag = getIntent().getStringExtra(EXTRA_ICON_TAG);
        if (iconTag != null) {
            // Integer.valueOf throws NumberFormatException on a tag that is not a decimal number.
            iconNumber = Integer.valueOf(iconTag);
        }

        // Fall back to the saved icon number if none was passed in
        if (iconNumber < 0) {
            // Bundle.getInt returns 0 for a missing key, so this finishes only when -1 itself was
            // saved.
            iconNumber = savedInstanceState.getInt(EXTRA_ICON_TAG);

            if (iconNumber < 0) {
                finish();
            }
        }
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.btn_symptoms) {
            // Ids and names are added in the same loop, so index k in both lists refers to the
            // same field.
            List<MHDataDef> symptomDefs = MHDataDefManager.getInstance()
                    .getSectionDefaultDefinitions(
                            "Symptoms",
                            MTValues.getAppKey());

            // +Explicitly getting fields names and field ids from MHDataDef
            ArrayList<String> symptomIds = new ArrayList<String>();
            ArrayList<String> symptomNames = new ArrayList<String>();

            for (MHDataDef mhDataDef : symptomDefs) {
                symptomIds.add(mhDataDef.getId());
                symptomNames.add(mhDataDef.getName());
            }
            // -Explicitly getting fields names and field ids from MHDataDef

            removeCurrentProperties(symptomIds, symptomNames);
            displayPropertyPicker(getStringArray(symptomNames),
                    getStringArray(symptomIds), getResources().getString(
                            R.string.select_symptom));

        } else if (id == R.id.btn_treatments) {
            List<MHDataDef> treatmentDefs = MHDataDefManager.getInstance()
                    .getSectionDefaultDefinitions(
                            "Treatments",
                            MTValues.getAppKey());

            // +Explicitly getting fields names and field ids from MHDataDef
            ArrayList<String> treatmentIds = new ArrayList<String>();
            ArrayList<String> treatmentNames = new ArrayList<String>();

            for (MHDataDef mhDataDef : treatmentDefs) {
                treatmentIds.add(mhDataDef.getId());
                treatmentNames.add(mhDataDef.getName());
            }
            // -Explicitly getting fields names and field ids from MHDataDef

            removeCurrentProperties(treatmentIds, treatmentNames);
            displayPropertyPicker(getStringArray(treatmentNames),
                    getStringArray(treatmentIds),
                    getResources().getString(R.string.select_treatment));

        } else if (id == R.id.btn_events) {
            List<MHDataDef> eventDefs = MHDataDefManager.getInstance()
                    .getSectionDefaultDefinitions(
                            "Events",
                            MTValues.getAppKey());

            // +Explicitly getting fields names and field ids from MHDataDef
            ArrayList<String> eventIds = new ArrayList<String>();
            ArrayList<String> eventNames = new ArrayList<String>();

            for (MHDataDef mhDataDef : eventDefs) {
                eventIds.add(mhDataDef.getId());
                eventNames.add(mhDataDef.getName());
            }
            // -Explicitly getting fields names and field ids from MHDataDef

            removeCurrentProperties(eventIds, eventNames);
            displayPropertyPicker(getStringArray(eventNames),
                    getStringArray(eventIds),
                    getResources().getString(R.string.select_event));
        }

    }

    /**
     * Remove property names and ids from list if it is already assigned to
     * calendar icons which can be displayed directly. If a property is not
     * removed then that would mean that the selected property name is assigned
     * to more than one icon
     * 
     * @param properties
     *            ArrayList of ids of properties in respective section
     * @param names
     *            the names of the same properties, pruned alongside the ids
     * @return the same list with the assigned properties removed
     */
    private ArrayList<String> removeCurrentProperties(
            ArrayList<String> properties, ArrayList<String> names) {

        ArrayList<String> currentLegendItems = new ArrayList<String>();

        // Nine slots, 0 to 8, one for each legend button.
        for (int i = 0; i < 9; i++) {
            currentLegendItems.add(PreferenceUtil.getCalendarIconProperty(i));
        }

        for (int i = 0; i < 9; i++) {
            String item = currentLegendItems.get(i);
            // size is read once, but remove shortens the list. The break right after remove stops
            // j from running past the new end. At most one match is removed per slot, and the
            // comparison ignores case.
            for (int j = 0, size = properties.size(); j < size; j++) {
                if (item.equalsIgnoreCase(properties.get(j))) {
                    properties.remove(j);
                    names.remove(j);
                    break;
                }
            }
        }

        return properties;
    }

    /**
     * Convert ArrayList of string to string array
     * 
     * @param list
     *            ArrayList of string
     * @return string array which has same element as arraylist
     */
    private String[] getStringArray(ArrayList<String> list) {
        // Passing an array of exactly the list's size lets toArray fill it in place.
        return list.toArray(new String[list.size()]);
    }

    /**
     * Display property selection list. Save the icon-property selection
     * if user selects a property and clicks on "Save".
     * 
     * @param propertyNames
     *            The array of property names
     * @param propertyIds
     *            The array of property ids
     * @param title
     *            The title of dialog
     */
    private void displayPropertyPicker(final String[] propertyNames,
            final String[] propertyIds, final String title) {
        // With an empty list, a toast is shown instead of an empty dialog.
        if (propertyNames != null && propertyNames.length != 0) {
            selectedItem = -1;

            AlertDialog.Builder builder = new AlertDialog.Builder(this);
            builder.setTitle(title);

            // The value -1 opens the list with nothing checked. Tapping only records the position,
            // and saving happens on the positive button.
            builder.setSingleChoiceItems(propertyNames, -1,
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int item) {
                            selectedItem = item;
                        }
                    });

            builder.setPositiveButton(getResources().getString(R.string.save),
                    new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            // Pressing Save with nothing chosen only shows a toast and leaves the
                            // slot unchanged.
                            if (selectedItem != -1) {

                                MTViewUtil.showToast(
                                        LegendCategoryPickActivity.this,
                                        getResources().getString(
                                                R.string.icon_saved_as)
                                                + " " + propertyNames[selectedItem]);

                                // The position comes from propertyNames, so propertyIds must be in
                                // the same order.
                                String selectedItemId = propertyIds[selectedItem];

                                PreferenceUtil.setCalendarIconProperty(
                                        iconNumber, selectedItemId);
                                
                                // Finishing returns to EditLegendActivity, whose onStart relabels
                                // the buttons with the new choice.
                                finish();

                            } else {
                                MTViewUtil
                                        .showToast(
                                                LegendCategoryPickActivity.this,
                                                getResources()
                                                        .getString(
                                                                R.string.no_item_selected));
                            }
                        }
                    });

            // A null listener means Cancel just dismisses the dialog.
            builder.setNegativeButton(
                    getResources().getString(R.string.cancel), null);

            mDialog = builder.create();
            mDialog.show();
        } else {
            MTViewUtil.showToast(
                    this,
                    getResources().getString(
                            R.string.all_items_in_category_assigned_to_other_icons));
        }
    }

    @Override
    public void onStop() {
        // Dismissing here keeps the dialog from outliving the activity's window.
        if (mDialog != null) {
            mDialog.dismiss();
        }
        super.onStop();
    }

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Stores the slot so onCreate and onRestoreInstanceState can recover it after recreation.
        outState.putInt(EXTRA_ICON_TAG, iconNumber);
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        iconNumber = savedInstanceState.getInt(EXTRA_ICON_TAG);
    }
}
