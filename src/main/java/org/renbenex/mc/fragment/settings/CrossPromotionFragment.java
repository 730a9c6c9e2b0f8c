/*
 * Shows two promotion rows for other apps. Tapping one launches that app by package name through
 * MTAuthRouter, sends an analytics click event, and then finishes this screen. Clicks reach
 * onClick through the listeners set in onActivityCreated and are routed by view id to the per-app
 * handler.
 */
package org.renbenex.mc.fragment.settings;

import android.os.Bundle;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.auth.route.MTAuthRouter;
import org.renbenex.mc.R;
import org.renbenex.medtracker.activity.fragment.MTFragment;
import org.renbenex.medtracker.analytics.MTInternalEventManager;
import org.renbenex.medtracker.model.analytics.googleanalytics.GoogleAnalyticsEvent;

public class CrossPromotionFragment extends MTFragment implements View.OnClickListener {
	
	@Override
	public int getLayoutResourceId() {
		return R.layout.other_renbenex_apps;
	}
	
	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);
		
		findViewById(R.id.ll_promo_ie).setOnClickListener(this);
		findViewById(R.id.ll_promo_mdd).setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		int id = v.getId();	
		
		if (id == R.id.ll_promo_ie) {
			onClickPromoIE();
		} else if (id == R.id.ll_promo_mdd) {
			onClickPromoMDD();
		}
	}
	
	private void launchApp(String packageName) {
		MTAuthRouter.fireLauncherActivity(getActivity(), packageName);
	}
	
	/**
	 * Launches first, then sends the click event, then finishes; the event label is the only part
	 * that differs between the two rows.
	 */
	private void onClickPromoIE() {
		launchApp("org.renbenex.iamexpecting");
		
        sendEvent("ui_action", "click", "other_apps_i_am_expecting");
        finish();
	}
	
	private void onClickPromoMDD() {
		launchApp("org.renbenex.mydiet");
		
        sendEvent("ui_action", "click", "other_apps_my_diet_diary");
        finish();
	}
	
	/**
	 * Wraps a single GoogleAnalyticsEvent in a list because sendInternalEvent takes a list of
	 * event data; every event here goes out under GA_MC_OTHER_APP_PROMOTE, with category, action
	 * and label telling them apart.
	 */
	private void sendEvent(String category, String action, String label) {
        List<Object> eventData = new ArrayList<Object>();
        eventData.add(new GoogleAnalyticsEvent(category, action, label));
        MTInternalEventManager.getInstance().sendInternalEvent(MTInternalEventManager.EVENT_NAME.GA_MC_OTHER_APP_PROMOTE, eventData);
    }
}
