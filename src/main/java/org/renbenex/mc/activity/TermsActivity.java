/*
 * Terms screen that adds the app's passcode check whenever it is shown and records the time it was
 * last visible each time it pauses.
 */
package org.renbenex.mc.activity;

import java.util.Calendar;

import org.renbenex.mc.MCApplication;
import org.renbenex.mc.activity.password.PasscodeAuthenticationActivity;
import org.renbenex.medtracker.activity.MTTermsActivity;

public class TermsActivity extends MTTermsActivity {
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
}
