/*
 * Setup step that asks whether the user is trying to conceive. Clicks on the option rows and on
 * the radio buttons all reach setTTC, which records the answer as "Yes" or "No" in mTTC and checks
 * exactly one radio button. The Next button does nothing until an answer exists. Once one does, it
 * writes the TTC preference and finishes the step, so the preference is not saved before Next.
 */
package org.renbenex.mc.fragment.setup;

import android.os.Bundle;
import android.view.View;
import android.view.View.OnClickListener;
import android.widget.Button;
import android.widget.CompoundButton;
import android.widget.CompoundButton.OnCheckedChangeListener;
import android.widget.RadioButton;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.activity.fragment.MTSetupFragment;
import org.renbenex.medtracker.debug.MTDebug;
import org.renbenex.medtracker.util.MTValues;

public class TTCSetupFragment extends MTSetupFragment implements OnClickListener, OnCheckedChangeListener {

    RadioButton rbYes;
    RadioButton rbNo;

    Button btnNext;

    /**
     * Stays null until the user picks an option; clickNext uses the null check to block progress.
     */
    String mTTC;

    @Override
    public void onActivityCreated(Bundle savedInstanceState) {
        super.onActivityCreated(savedInstanceState);

        rbYes = (RadioButton) findViewById(R.id.rbtn_yes);
        rbNo = (RadioButton) findViewById(R.id.rbtn_no);

        btnNext = (Button) findViewById(R.id.btn_next);

        findViewById(R.id.rl_ttc_yes).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MTDebug.log(".");
                setTTCYes();
            }
        });

        findViewById(R.id.rl_ttc_no).setOnClickListener(new OnClickListener() {
            @Override
            public void onClick(View v) {
                MTDebug.log(".");
                setTTCNo();
            }
        });

        rbYes.setOnClickListener(this);
        rbNo.setOnClickListener(this);

        btnNext.setOnClickListener(this);
    }

    @Override
    public void onClick(View v) {
        MTDebug.log(".");
        switch (v.getId()) {
            case R.id.rbtn_yes:
                setTTCYes();
                break;
            case R.id.rbtn_no:
                setTTCNo();
                break;
            case R.id.btn_next:
                clickNext();
                break;
        }
    }

    @Override
    public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        MTDebug.log(".");
        // Reacts only while the fragment is visible, and only to a button becoming checked.
        // Unchecking the other button inside refreshTTCUI therefore starts no further call.
        if (isFragmentVisible()) {
            switch (buttonView.getId()) {
                case R.id.rbtn_yes:
                    if (isChecked) setTTCYes();
                    break;
                case R.id.rbtn_no:
                    if (isChecked) setTTCNo();
                    break;
            }
        }
    }

    private void setTTCYes() {
        MTDebug.log(".");
        setTTC(true);
    }

    private void setTTCNo() {
        MTDebug.log(".");
        setTTC(false);
    }

    private void setTTC(boolean ttc) {
        MTDebug.log("TTC: " + ttc);
        // The string form serves later as the JSON key prefix and in the equals("Yes") check that
        // sets the preference.
        mTTC = ttc ? "Yes" : "No";
        refreshTTCUI(ttc);
    }

    private void refreshTTCUI(boolean ttc) {
        // Sets both buttons explicitly so exactly one shows as checked.
        rbNo.setChecked(!ttc);
        rbYes.setChecked(ttc);
    }

    private void clickNext() {
        if (mTTC != null) {
            trackMixPanel();
            finish();
        }
    }

    protected void trackMixPanel() {
        JSONObject props = new JSONObject();

        try {
            // Builds a key such as "Yes Button" that maps to the value "Yes".
            props.put(mTTC + " Button", mTTC);
        } catch (JSONException e) {
            e.printStackTrace();
        }
        
        // This is the point where the answer is saved, so backing out before Next leaves the
        // stored TTC value unchanged.
        PreferenceUtil.setTTC(mTTC.equals("Yes"));
    }

    @Override
    public int getLayoutResourceId() {
        return R.layout.setup_ttc;
    }

    @Override
    public String getTitle() {
        return MTValues.getString(R.string.ttc_setup_title);
    }
}
