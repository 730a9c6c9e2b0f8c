/*
 * Asks whether the user is trying to conceive. The yes and no buttons store the answer with
 * PreferenceUtil.setTTC and record which button was pressed under a "TTC Button" tracking event.
 * Either choice then opens PeriodSetupActivity and finishes this screen, so Back does not return
 * here.
 */
package org.renbenex.mc.activity.setup;

import android.content.Intent;
import android.os.Bundle;
import android.view.View;

import com.mixpanel.android.mpmetrics.MixpanelAPI;

import org.json.JSONException;
import org.json.JSONObject;
import org.renbenex.mc.R;
import org.renbenex.mc.activity.BaseActivity;
import org.renbenex.mc.analytics.MCMixpanel;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.analytics.MTMixPanel;

public class TTCSetupActivity extends BaseActivity implements View.OnClickListener {
	
	MixpanelAPI mMixPanelAPI;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.setup_ttc);

		mMixPanelAPI = MCMixpanel.getMixPanelInstance(this);
		
		findViewById(R.id.btn_yes).setOnClickListener(this);
		findViewById(R.id.btn_no).setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {

		// Built fresh on each click; only the branch for the pressed button adds a property.
		JSONObject props = new JSONObject();

		int id = v.getId();

		if (id == R.id.btn_yes) {
			try {
				props.put("Yes Button", "Yes");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PreferenceUtil.setTTC(true);
		} else if (id == R.id.btn_no) {
			try {
				props.put("No Button", "No");
			} catch (JSONException e) {
				e.printStackTrace();
			}
			PreferenceUtil.setTTC(false);
		}
		
		MTMixPanel.track(MCMixpanel.getMixPanelInstance(this), "TTC Button", props);
		
		startActivity(new Intent(this, PeriodSetupActivity.class));
		finish();
	}
}
