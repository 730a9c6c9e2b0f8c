/*
 * Lets the user see and change which data field each of nine calendar icons shows. onCreate binds
 * the nine buttons and routes their clicks to this activity. onStart runs after onCreate and again
 * whenever the screen returns to view; it labels button i with the name of the definition whose
 * field id is stored for icon slot i. A click opens LegendCategoryPickActivity with the button's
 * tag, where a new field is chosen and saved to preferences, so the labels are current again on
 * return.
 */
package org.renbenex.mc.activity;

import android.content.Intent;
import android.content.res.Resources;
import android.os.Bundle;
import android.view.View;
import android.widget.Button;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.R;
import org.renbenex.mc.util.PreferenceUtil;

public class EditLegendActivity extends BaseActivity implements
		View.OnClickListener {

	/**
	 * Key for the icon slot extra; its value matches the key LegendCategoryPickActivity reads, so
	 * the two must stay in step.
	 */
	protected static final String EXTRA_ICON_TAG = "icon_number";

	/**
	 * Button i shows and edits icon slot i, for i from 0 to 8.
	 */
	Button btnLegend0, btnLegend1, btnLegend2, btnLegend3, btnLegend4,
			btnLegend5, btnLegend6, btnLegend7, btnLegend8;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.legend_edit);

		Resources res = getResources();
		setTitle(res.getString(R.string.legend));

		btnLegend0 = (Button) findViewById(R.id.btn_legend_0);
		btnLegend1 = (Button) findViewById(R.id.btn_legend_1);
		btnLegend2 = (Button) findViewById(R.id.btn_legend_2);
		btnLegend3 = (Button) findViewById(R.id.btn_legend_3);
		btnLegend4 = (Button) findViewById(R.id.btn_legend_4);
		btnLegend5 = (Button) findViewById(R.id.btn_legend_5);
		btnLegend6 = (Button) findViewById(R.id.btn_legend_6);
		btnLegend7 = (Button) findViewById(R.id.btn_legend_7);
		btnLegend8 = (Button) findViewById(R.id.btn_legend_8);

		// All nine buttons share this activity as their listener; onClick tells them apart by view
		// id.
		btnLegend0.setOnClickListener(this);
		btnLegend1.setOnClickListener(this);
		btnLegend2.setOnClickListener(this);
		btnLegend3.setOnClickListener(this);
		btnLegend4.setOnClickListener(this);
		btnLegend5.setOnClickListener(this);
		btnLegend6.setOnClickListener(this);
		btnLegend7.setOnClickListener(this);
		btnLegend8.setOnClickListener(this);

	}

	@Override
	public void onClick(View v) {
		int id = v.getId();

		// Any of the nine legend buttons leads to the same picker; clicks from other views do
		// nothing.
		if (id == R.id.btn_legend_0 || id == R.id.btn_legend_1
				|| id == R.id.btn_legend_2 || id == R.id.btn_legend_3
				|| id == R.id.btn_legend_4 || id == R.id.btn_legend_5
				|| id == R.id.btn_legend_6 || id == R.id.btn_legend_7
				|| id == R.id.btn_legend_8) {
			Intent i = new Intent(this, LegendCategoryPickActivity.class);
			// The slot number comes from the view's tag as a String and is passed on unparsed; the
			// picker turns it into an int with Integer.valueOf.
			String iconNumber = (String) v.getTag();
			i.putExtra(EXTRA_ICON_TAG, iconNumber);
			// Started without expecting a result; the picker writes the choice to preferences and
			// finishes, and onStart here then relabels the buttons.
			startActivity(i);
		}
	}

	@Override
	public void onStart() {
		super.onStart();

		// +Explicitly displaying field-wise selection in buttons

		MHDataDef icon0_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(0));
		// Slot 0's stored field id is looked up in MHDataDefManager, and that definition's display
		// name becomes the label; the blocks below repeat this for slots 1 to 8.
		btnLegend0.setText(icon0_datadef.getName());

		MHDataDef icon1_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(1));
		btnLegend1.setText(icon1_datadef.getName());

		MHDataDef icon2_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(2));
		btnLegend2.setText(icon2_datadef.getName());

		MHDataDef icon3_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(3));
		btnLegend3.setText(icon3_datadef.getName());

		MHDataDef icon4_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(4));
		btnLegend4.setText(icon4_datadef.getName());

		MHDataDef icon5_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(5));
		btnLegend5.setText(icon5_datadef.getName());

		MHDataDef icon6_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(6));
		btnLegend6.setText(icon6_datadef.getName());

		MHDataDef icon7_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(7));
		btnLegend7.setText(icon7_datadef.getName());

		MHDataDef icon8_datadef = MHDataDefManager.getInstance()
				.getDataDefinitionByFieldId(PreferenceUtil
						.getCalendarIconProperty(8));
		btnLegend8.setText(icon8_datadef.getName());

		// -Explicitly displaying field-wise selection in buttons
	}
}
