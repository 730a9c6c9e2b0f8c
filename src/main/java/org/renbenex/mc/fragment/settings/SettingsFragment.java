/*
 * Supplies the app-specific parts of the shared settings menu. It returns new application and
 * notification settings fragments, switches the units, theme and application entries on and the
 * widget entry off, and provides the HTML body of the share email.
 */
package org.renbenex.mc.fragment.settings;

import android.view.View;

import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.activity.fragment.MTSettingsFragment;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

public class SettingsFragment extends MTSettingsFragment implements View.OnClickListener {

    @Override
    public MTFragment getApplicationSettingFragment() {
        return new ApplicationSettingsFragment();
    }

    @Override
    public MTFragment getNotificationSettingsFragment() {
        return new NotificationSettingsFragment();
    }

    /**
     * Required by View.OnClickListener, but it does nothing here.
     */
    @Override
    public void onClick(View v) {

    }

    /**
     * With widget settings turned off, getWidgets returns null and no widget item is offered.
     */
    @Override
    protected boolean hasWidgetSetting() {
        return false;
    }

    @Override
    protected MTBaseMenuItem getWidgets() {
        return null;
    }

    @Override
    protected boolean hasUnits() {
        return true;
    }

    @Override
    protected boolean hasThemeSetting() {
        return true;
    }

    @Override
    protected boolean hasApplicationSetting() {
        return true;
    }

    /**
     * Returns a fixed HTML message with line breaks, a download anchor and a badge image, for the
     * share-by-email action.
     */
    @Override
    public String getShareEmailBody() {
        return "<p> Hey Lady,  <br><br>Girl to girl, I found an awesome app to track my period and ovulation, My Cycles. It's free, super accurate, and simple to use. You should definitely check it out: <a href=\"http://play.google.com/store/apps/details?id=org.renbenex.mc\">Download My Cycles <img src=\"https://developer.android.com/images/brand/en_app_rgb_wo_45.png\" /></a></p>";
    }
}
