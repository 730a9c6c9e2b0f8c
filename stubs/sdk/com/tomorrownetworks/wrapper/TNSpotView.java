/*
 * Stand-in for Tomorrow Networks' ad spot view, which no public registry serves (stubs/, named in the README).
 * Ad services are not rebuilt: the view shows nothing; only the members the app calls.
 */
package com.tomorrownetworks.wrapper;

import android.content.Context;
import android.view.View;

public class TNSpotView extends View {
    private boolean autoupdate;

    public TNSpotView(Context context) {
        super(context);
        setVisibility(GONE);
    }

    public void resumeAutoupdate() {
        autoupdate = true;
    }

    public void stopAutoupdate() {
        autoupdate = false;
    }

    public void resetSpot() {
        stopAutoupdate();
    }
}
