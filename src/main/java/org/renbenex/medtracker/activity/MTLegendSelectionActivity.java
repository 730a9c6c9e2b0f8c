/*
 * Lets the user assign a data definition to a numbered legend icon. onCreate takes the icon number
 * from the launching intent or from saved state, and it closes the screen when neither gives one.
 * Subclasses supply the layout, the keys already in use and a callback for the result.
 * displayDataDefinitionPicker offers the definitions not yet in use, sorted by display name, in a
 * single-choice dialog. Saving passes the icon number and the chosen definition's id to the
 * callback and then finishes the activity.
 */
package org.renbenex.medtracker.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.os.Bundle;
import android.widget.Button;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.util.MTHealthDataUtil;

public abstract class MTLegendSelectionActivity extends MTBaseActivity {
	Button btnEvents, btnBabyInfo, btnSymptoms, btnTreatments, btnWeight;
	/**
	 * Kept so onStop can dismiss the picker; it is replaced each time displayDataDefinitionPicker
	 * shows a new dialog.
	 */
	AlertDialog mDialog;
	/**
	 * Display name last tapped in the open picker; the list listener writes it and the save
	 * listener reads it.
	 */
	private String selectedItem = null;
	/**
	 * -1 means no icon number yet; a value below zero after onCreate's checks closes the activity.
	 */
	private int iconNumber = -1;
	/**
	 * Used as the intent extra key, where the value is a numeric string, and as the saved-state
	 * key, where it is an int.
	 */
	protected static final String EXTRA_ICON_TAG = "icon_number";
	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		setContentView(getLayoutResourceId());
		
		setTitle(getString(R.string.legend));
		
		String iconTag = getIntent().getStringExtra(EXTRA_ICON_TAG);
			
		// A missing extra leaves iconNumber at -1; a non-numeric extra makes Integer.valueOf throw
		// NumberFormatException.
		if(iconTag != null)
			iconNumber = Integer.valueOf(iconTag);
		
		// Example: launched without the extra and with no saved state, iconNumber stays -1 and
		// finish() is called.
		if(iconNumber < 0){
			iconNumber = savedInstanceState != null ? savedInstanceState.getInt(EXTRA_ICON_TAG) : -1;
				
			if(iconNumber < 0)
				finish();
		}
	}
	
	public abstract int getLayoutResourceId();
	public abstract List<String> getLegendIconKeys();
	public abstract void onLegendIconSelected(int iconNumber, String legendIconId);
	
	/**
	 * Builds a map from allSymptoms and drops each entry whose key is one of the selected keys, so
	 * definitions already on the legend are not offered again; selected keys absent from the map
	 * are ignored.
	 */
	private List<MHDataDef> getUnselectedDefinitions(List<MHDataDef> allSymptoms, List<String> selectedSymptomKeys){
		Map<String, MHDataDef> map = MTHealthDataUtil.getDataDefMap(allSymptoms);
		
		for (String key : selectedSymptomKeys) {
			if(map.containsKey(key))
				map.remove(key);
		}
		
		return MTHealthDataUtil.getDataDefList(map);
	}
	
	/**
	 * Names are sorted alphabetically, so the dialog order does not follow dataDefList; duplicate
	 * names are kept.
	 */
	private String[] getDataDefinitionDisplayNames(List<MHDataDef> dataDefList){
		ArrayList<String> displayNames = new ArrayList<String>();
		
		for (MHDataDef dd : dataDefList) {
			displayNames.add(dd.getName());
		}
		
		Collections.sort(displayNames);
		
		return displayNames.toArray(new String[displayNames.size()]);
	}
	
	protected void displayDataDefinitionPicker(List<MHDataDef> dataDefList, String title){
		List<MHDataDef> unselectedSymptoms =  getUnselectedDefinitions(dataDefList, getLegendIconKeys());
		final String[] properties = getDataDefinitionDisplayNames(unselectedSymptoms);
		// Lets the save handler turn the chosen display name back into a definition, because the
		// sorted names array holds no ids.
		final Map<String, MHDataDef> dataDefMap = MTHealthDataUtil.getDataDefMapWithDisplayNameAsKey(unselectedSymptoms);
			
		// When every definition is already selected, a toast is shown and no dialog opens.
		if(dataDefList == null || unselectedSymptoms.size() == 0)
			Toast.makeText(getApplicationContext(), getString(R.string.legend_selection_no_more_items), Toast.LENGTH_LONG).show();
		else{
			// Cleared so a choice from an earlier dialog cannot be saved from this one.
			selectedItem = null;

			AlertDialog.Builder builder = new AlertDialog.Builder(this);
			builder.setTitle(title);
			// -1 opens the list with nothing checked, so saving without tapping a row takes the
			// no-icon-selected branch.
			builder.setSingleChoiceItems(properties, -1, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int item) {
					selectedItem = properties[item];
				}
			});
			builder.setPositiveButton(getString(R.string.save), new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Only a non-blank choice is saved; otherwise a toast is shown, the dialog
					// closes on the button press and the activity stays open.
					if(selectedItem != null && selectedItem.trim().length() > 0){
						Toast.makeText(getApplicationContext(), getString(R.string.legend_selection_icon_saved_as_) + " " + selectedItem, Toast.LENGTH_SHORT).show();
						// The callback receives the icon number and the id of the definition whose
						// display name was picked, and then the activity finishes.
						onLegendIconSelected(iconNumber, dataDefMap.get(selectedItem).getId());
						finish();
					}
					else
						Toast.makeText(getApplicationContext(), getString(R.string.legend_selection_no_icon_selected), Toast.LENGTH_SHORT).show();
				}

			});
			// A null listener means Cancel only closes the dialog.
			builder.setNegativeButton(getString(R.string.cancel), null);
			mDialog = builder.create();
			mDialog.show();
		}
	}

	@Override
	public void onStop() {
		// Dismissing here keeps the dialog from outliving the activity's window.
		if(mDialog != null)
			mDialog.dismiss();
		
		super.onStop();
	}
	
	@Override
	public void onSaveInstanceState(Bundle outState) {
		// Stored before super so the number survives recreation; onCreate and
		// onRestoreInstanceState both read it back from this key.
		outState.putInt(EXTRA_ICON_TAG, iconNumber);
		
		super.onSaveInstanceState(outState);
	}
	
	@Override
	public void onRestoreInstanceState(Bundle savedInstanceState) {
		super.onRestoreInstanceState(savedInstanceState);
		
		iconNumber = savedInstanceState.getInt(EXTRA_ICON_TAG);
	}
}
