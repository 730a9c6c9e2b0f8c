/*
 * Shows and edits the trying-to-conceive settings. On creation it copies stored preferences into
 * the views. The TTC value opens a Yes/No dialog and the temperature label opens a unit picker;
 * both dialogs save the choice and dismiss themselves through the shared mDialog field. The three
 * checkboxes write their method flags back to preferences. A stored flag that actually changes, or
 * any pick in the TTC dialog, starts a background ovulation recalculation behind a loading dialog.
 */
package org.renbenex.mc.fragment.settings;

import android.app.AlertDialog;
import android.app.AlertDialog.Builder;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.calculation.MCOvulationCalculator.MCOvulationCalculationListener;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.util.MTPreferenceUtil;

public class TTCSettingsFragment extends MTFragment implements OnClickListener {

    /**
     * Container for the temperature and method rows; init() hides it whenever TTC is off.
     */
    LinearLayout mTTCDetails;
    TextView mTTCValue;
    TextView mTemperature;
    CheckBox mFAM;
    CheckBox mOPK;
    CheckBox mSelf;

    /**
     * Holds the dialog most recently built by onClickTTC or onClickTemperature, so that dialog's
     * item callback can dismiss it.
     */
    AlertDialog mDialog;

    @Override
    public int getLayoutResourceId() {
        return R.layout.settings_ttc;
    }

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        mTTCDetails = (LinearLayout) findViewById(R.id.ll_ttc_detail_settings);
        mTTCValue = (TextView) findViewById(R.id.tv_ttc_value);
        mTemperature = (TextView) findViewById(R.id.tv_temperature);

        mFAM = (CheckBox) findViewById(R.id.cb_fam);
        mOPK = (CheckBox) findViewById(R.id.cb_opk);
        mSelf = (CheckBox) findViewById(R.id.cb_self);

        // Each row's overlay view forwards its click to the checkbox, so tapping anywhere on the
        // row toggles the box and fires the same change listener as a direct tap.
        findViewById(R.id.v_fam).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mFAM.performClick();
            }
        });

        findViewById(R.id.v_opk).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mOPK.performClick();
            }
        });

        findViewById(R.id.v_self).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                mSelf.performClick();
            }
        });

        mTTCValue.setOnClickListener(this);
        mTemperature.setOnClickListener(this);

        mFAM.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean previousState = PreferenceUtil.isFAM();
                PreferenceUtil.setFAM(isChecked);

                // Recalculates only on a real change. For example, when init() checks a box to
                // match a stored true, the stored value already equals isChecked, so no refresh
                // starts.
                if (previousState != isChecked) {
                    refreshCalculations();
                }
            }
        });

        mOPK.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean previousState = PreferenceUtil.isOPK();
                PreferenceUtil.setOPK(isChecked);

                if (previousState != isChecked) {
                    refreshCalculations();
                }
            }
        });

        mSelf.setOnCheckedChangeListener(new OnCheckedChangeListener() {
            @Override
            public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
                boolean previousState = PreferenceUtil.isSelfSelect();
                PreferenceUtil.setSelfSelect(isChecked);

                if (previousState != isChecked) {
                    refreshCalculations();
                }
            }
        });

        init();
    }

    @Override
    public void onClick(View v) {
        int id = v.getId();

        if (id == R.id.tv_ttc_value) {
            onClickTTC();
        } else if (id == R.id.tv_temperature) {
            onClickTemperature();
        }
    }

    /**
     * Pushes stored preferences into the views. When TTC is off, only the label and visibility
     * change, and the unit label and checkboxes keep whatever they last showed.
     */
    private void init() {
        if (PreferenceUtil.isTTC()) {
            mTTCValue.setText(getResources().getText(R.string.General_Yes));
            mTTCDetails.setVisibility(View.VISIBLE);
            mTemperature.setText(MTPreferenceUtil.getBBTUnits());
            mFAM.setChecked(PreferenceUtil.isFAM());
            mOPK.setChecked(PreferenceUtil.isOPK());
            mSelf.setChecked(PreferenceUtil.isSelfSelect());
        } else {
            mTTCValue.setText(getResources().getText(R.string.General_No));
            mTTCDetails.setVisibility(View.GONE);
        }
    }

    private void onClickTTC() {
        AlertDialog.Builder builder = new Builder(getActivity());
        String[] options = {
                "Yes", "No"
        };
        
        // Index 0 is "Yes" and index 1 is "No", so the stored TTC state picks the preselected
        // option.
        int checkedItem = 0;
        if (!PreferenceUtil.isTTC()) checkedItem = 1;

        builder.setSingleChoiceItems(options, checkedItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // Saves first so init() redraws from the new value, then dismisses and
                        // recalculates. The recalculation runs even when the already-selected
                        // option is picked again.
                        PreferenceUtil.setTTC(which == 0);
                        init();
                        mDialog.dismiss();
                        refreshCalculations();
                    }
                });

        builder.setTitle("Trying to conceive?");
        builder.setNegativeButton("Cancel", null);
        mDialog = builder.create();
        mDialog.show();
    }

    private void onClickTemperature() {
        AlertDialog.Builder builder = new Builder(getActivity());
        final String[] temperatureUnits = getResources().getStringArray(R.array.temperature_units);
        
        int checkedItem = 0;
        // Any stored unit that does not match the first array entry, ignoring case, preselects
        // index 1.
        if (!MTPreferenceUtil.getBBTUnits().equalsIgnoreCase(temperatureUnits[0])) checkedItem = 1;

        builder.setSingleChoiceItems(R.array.temperature_units, checkedItem,
                new DialogInterface.OnClickListener() {
                    public void onClick(DialogInterface dialog, int which) {
                        // The dialog is built from the same resource array, so which indexes
                        // temperatureUnits directly. Changing units starts no recalculation.
                        String unitsSelected = temperatureUnits[which];
                        MTPreferenceUtil.setBBTUnits(unitsSelected);
                        mTemperature.setText(unitsSelected);
                        mDialog.dismiss();
                    }
                });

        builder.setTitle("Select Units");
        builder.setNegativeButton("Cancel", null);
        mDialog = builder.create();
        mDialog.show();
    }

    private void refreshCalculations() {
        // The loading dialog stays up until the calculator calls calculationsDidFinish on the
        // listener.
        showLoadingDialog();
        MCOvulationCalculator.getInstance().refreshCalculationsInBackground(new MCOvulationCalculationListener() {
            @Override
            public void calculationsDidFinish() {
                hideLoadingDialog();
            }
        });
    }
}
