/*
 * Adds a passcode check and last-visible-time tracking to the shared data-driven input screen. On
 * save it returns RESULT_OK to the caller and sets cycle_data_changed only when at least one
 * record was saved.
 */
package org.renbenex.mc.activity;

import android.content.Intent;

import java.util.Calendar;

import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.medtracker.activity.MTDataDrivenInputActivity;

public class MCDataDrivenInputActivity extends MTDataDrivenInputActivity {
    @Override
    public void onStart() {
        super.onStart();
        PasscodeAuthenticationActivity.displayPasscodeActivity(this);
    }

    @Override
    public void onPause() {
        MCApplication.setLastActivityVisibleTime(Calendar.getInstance().getTimeInMillis());
        super.onPause();
    }

    @Override
    protected void onHealthDataSaved(int savedDataCount) {
        Intent resultIntent = new Intent();
        setResult(RESULT_OK, resultIntent);
        // A save count of 0 still returns RESULT_OK, just without the cycle_data_changed extra.
        if (savedDataCount > 0) {
            resultIntent.putExtra("cycle_data_changed", true);
        }
        finish();
    }

    protected String getAppKey() {
        return "mc";
    }
}
