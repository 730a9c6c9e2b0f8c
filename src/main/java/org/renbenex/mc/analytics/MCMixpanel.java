/*
 * Wraps MTMixPanel and hands out the Mixpanel API instance for a context, built with this class's
 * fixed project token.
 */
package org.renbenex.mc.analytics;

import android.content.Context;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.renbenex.medtracker.analytics.MTMixPanel;

public class MCMixpanel extends MTMixPanel {

    /**
     * Passes the given context and the constant token to MixpanelAPI.getInstance and returns
     * whatever instance it gives back.
     */
    public static MixpanelAPI getMixPanelInstance(Context context) {
        return MixpanelAPI.getInstance(context, "YOUR_MIXPANEL_TOKEN");
    }
}
