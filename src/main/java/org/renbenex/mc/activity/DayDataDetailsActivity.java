/*
 * Shows one calendar day's tracked entries and lets the user edit them. The date comes from the
 * launching intent or the saved state and is moved to local midnight. InitTask loads that day's
 * records on a background thread, folds in any records already held in mDayDataMap, rebuilds the
 * map keyed by field id, then fills the rows and section buttons on the main thread. Taps open a
 * single-choice dialog, a BBT entry dialog, or an editor activity; each in-place edit updates
 * mDayDataMap, saves the record in the background and may trigger a cycle recalculation. Returning
 * from an editor reloads the whole day.
 */
package org.renbenex.mc.activity;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.WindowManager.LayoutParams;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.TextView;

import java.text.DecimalFormat;
import java.text.DecimalFormatSymbols;
import java.util.ArrayList;
import java.util.Collections;
import java.util.Date;
import java.util.HashMap;
import java.util.Iterator;
import java.util.List;
import java.util.Locale;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.C;
import org.renbenex.mc.R;
import org.renbenex.mc.calculation.MCOvulationCalculator;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.mc.view.BBTDialog;
import org.renbenex.medtracker.analytics.MTEasyTracker;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.util.MTDateUtil;
import org.renbenex.medtracker.util.MTPreferenceUtil;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.util.MTViewUtil;
import org.renbenex.medtracker.view.MTLoadingDialog;

public class DayDataDetailsActivity extends BaseActivity implements View.OnClickListener {
  /**
   * Replaced by each load and only used to build mDayDataMap.
   */
  List<MTHealthData> mDayDataList = new ArrayList<MTHealthData>();
  /**
   * Keyed by field id such as "Flow" or "BBT" and shared by the dialogs and InitTask; records may
   * be flagged deleted rather than removed, so readers check isDeleted.
   */
  Map<String, MTHealthData> mDayDataMap = new HashMap<String, MTHealthData>();

  TextView mFlowValue, mMoodValue, mBBTValue, mCervicalMucousValue, mCervixPositionValue, mCervixTextureValue, mCervixOpeningValue;
  CheckBox mOvulationDayChecker;
  Button mSymptomsBtn, mEventsBtn, mTreatmentsBtn, mNotesBtn;
  AlertDialog mDialog;
  /**
   * Local midnight of the shown day; stays null when no valid date arrives.
   */
  Date date;

  /**
   * Only one loading dialog is kept, so a new load dismisses the previous one before replacing it.
   */
  MTLoadingDialog mLoadingDialog;

  @Override
  protected void onCreate(Bundle savedInstanceState) {
    super.onCreate(savedInstanceState);
    setContentView(R.layout.mc_day_data_details);

    // get date
    long dateTime = getIntent().getLongExtra("date", -1);
    // -1 means the extra is absent, so the day is read from the bundle written by
    // onSaveInstanceState.
    if (dateTime == -1) {
      dateTime = savedInstanceState.getLong("date");
    }
    // finish() does not end onCreate, so the setup below still runs; the title is guarded by the
    // null check.
    if (dateTime > 0) {
      date = MTDateUtil.getLocalMidnight(dateTime).getTime();
    } else {
      finish();
    }
    if (date != null) {
      setTitle(MTDateUtil.formatDateToLocal(date, "MMMM d, yyyy") + " - " + getResources().getString(R.string.details));
    }

    mFlowValue = (TextView) findViewById(R.id.tv_flow_value);
    mMoodValue = (TextView) findViewById(R.id.tv_mood_value);
    mBBTValue = (TextView) findViewById(R.id.tv_bbt_value);
    mCervicalMucousValue = (TextView) findViewById(R.id.tv_cervical_mucous_value);
    mCervixPositionValue = (TextView) findViewById(R.id.tv_cervix_position_value);
    mCervixTextureValue = (TextView) findViewById(R.id.tv_cervix_texture_value);
    mCervixOpeningValue = (TextView) findViewById(R.id.tv_cervix_opening_value);
    mOvulationDayChecker = (CheckBox) findViewById(R.id.cb_ovulation_day);

    findViewById(R.id.ll_flow).setOnClickListener(this);
    findViewById(R.id.ll_mood).setOnClickListener(this);
    findViewById(R.id.ll_bbt).setOnClickListener(this);
    findViewById(R.id.ll_cervical_mucous).setOnClickListener(this);
    findViewById(R.id.ll_cervix_position).setOnClickListener(this);
    findViewById(R.id.ll_cervix_texture).setOnClickListener(this);
    findViewById(R.id.ll_cervix_opening).setOnClickListener(this);

    mSymptomsBtn = (Button) findViewById(R.id.btn_symptoms);
    mEventsBtn = (Button) findViewById(R.id.btn_events);
    mTreatmentsBtn = (Button) findViewById(R.id.btn_treatments);
    mNotesBtn = (Button) findViewById(R.id.btn_notes);

    mSymptomsBtn.setOnClickListener(this);
    mEventsBtn.setOnClickListener(this);
    mTreatmentsBtn.setOnClickListener(this);
    mNotesBtn.setOnClickListener(this);
    findViewById(R.id.btn_notes).setOnClickListener(this);

    // The load runs asynchronously, so its onPostExecute runs after the checkbox listener below is
    // attached.
    new InitTask().execute();

    // Also fires when onPostExecute restores a stored ovulation value that changes the box's
    // state, which saves the record again and recalculates.
    mOvulationDayChecker.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {

      @Override
      public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
        setOvulationDay(isChecked);
      }
    });

  }

  @Override
  protected void onActivityResult(int requestCode, int resultCode, Intent data) {
    // Every returning editor causes a reload, whatever the result code; cycles are recalculated
    // only when the editor sets CYCLE_DATA_CHANGED.
    new InitTask().execute();
    if (data != null && data.getBooleanExtra(C.extras.CYCLE_DATA_CHANGED, false)) {
      calculateCycles();
    }
    super.onActivityResult(requestCode, resultCode, data);
  }

  @Override
  public void onStart() {
    super.onStart();
    // Done in onStart rather than onCreate so a change to the TTC preference shows when the user
    // comes back to this screen.
    if (PreferenceUtil.isTTC()) {
      findViewById(R.id.ll_bbt).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_cervical_mucous).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_cervix_position).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_cervix_texture).setVisibility(View.VISIBLE);
      findViewById(R.id.ll_cervix_opening).setVisibility(View.VISIBLE);
      findViewById(R.id.cb_ovulation_day).setVisibility(View.VISIBLE);
    } else {
      findViewById(R.id.ll_bbt).setVisibility(View.GONE);
      findViewById(R.id.ll_cervical_mucous).setVisibility(View.GONE);
      findViewById(R.id.ll_cervix_position).setVisibility(View.GONE);
      findViewById(R.id.ll_cervix_texture).setVisibility(View.GONE);
      findViewById(R.id.ll_cervix_opening).setVisibility(View.GONE);
      findViewById(R.id.cb_ovulation_day).setVisibility(View.GONE);
    }
  }

  @Override
  public void onSaveInstanceState(Bundle outState) {
    // Lets a recreated activity reopen the same day.
    outState.putLong("date", date.getTime());
    super.onSaveInstanceState(outState);
  }

  @Override
  public void onRestoreInstanceState(Bundle savedInstanceState) {
    super.onRestoreInstanceState(savedInstanceState);
    date = MTDateUtil.getLocalMidnight(savedInstanceState.getLong("date")).getTime();
  }

  @Override
  protected void onDestroy() {
    // Dismissing here keeps no dialog window open after the activity is gone.
    if (mDialog != null) {
      mDialog.dismiss();
    }
    if (bbtDialog != null) {
      bbtDialog.dismiss();
    }
    if (mLoadingDialog != null) {
      mLoadingDialog.dismiss();
    }
    super.onDestroy();
  }

  @Override
  public void onClick(View v) {
    int id = v.getId();
    if (id == R.id.ll_flow) {
      // Flow is the only option row whose change passes true to refreshCycles.
      displayHealthDataOptionsDialog("Flow", mFlowValue, true);
    } else if (id == R.id.ll_mood) {
      displayHealthDataOptionsDialog("Mood", mMoodValue, false);
    } else if (id == R.id.ll_bbt) {
      displayBBTDialog();
    } else if (id == R.id.ll_cervical_mucous) {
      displayHealthDataOptionsDialog("Cervical mucous", mCervicalMucousValue, false);
    } else if (id == R.id.ll_cervix_position) {
      displayHealthDataOptionsDialog("Cervix position", mCervixPositionValue, false);
    } else if (id == R.id.ll_cervix_texture) {
      displayHealthDataOptionsDialog("Cervix texture", mCervixTextureValue, false);
    } else if (id == R.id.ll_cervix_opening) {
      displayHealthDataOptionsDialog("Cervix opening", mCervixOpeningValue, false);
    } else if (id == R.id.btn_symptoms) {
      // Each section editor gets the day and the section name it should edit.
      MTNavigation.editHealthData(DayDataDetailsActivity.this, date, "Symptoms");
    } else if (id == R.id.btn_events) {
      MTNavigation.editHealthData(DayDataDetailsActivity.this, date, "Events");
    } else if (id == R.id.btn_treatments) {
      MTNavigation.editHealthData(DayDataDetailsActivity.this, date, "Treatments");
    } else if (id == R.id.btn_notes) {
      Intent notesIntent = new Intent(DayDataDetailsActivity.this, NotesEditorActivity.class);
      notesIntent.putExtra("date", date.getTime());
      // Request code 100 is not checked in onActivityResult; any result triggers a reload.
      startActivityForResult(notesIntent, 100);
    }
  }

  /**
   * Displays a dialog where user can edit flow, mood, cervical mucous etc.
   * 
   * @param dataDefId
   *          - id of the data item
   * @param dataTextView
   *          - text view to be updated
   * @param refreshCycles
   *          - should the cycles be refreshed
   */
  private void displayHealthDataOptionsDialog(final String dataDefId, final TextView dataTextView, final boolean refreshCycles) {
    // Builds a single-choice list from the definition's choices, preselects the stored value, and
    // on a tap saves or deletes the record, updates the row text and closes.
    AlertDialog.Builder builder = new AlertDialog.Builder(DayDataDetailsActivity.this);

    // dataDefId must exist in the definitions, since the result is used without a null check.
    MHDataDef dataDef = MHDataDefManager.getInstance().getDataDefinitions().get(dataDefId);

    // Stays 0 when there is no stored value or no choice matches, so the first choice is
    // preselected.
    int checkedItem = 0;

    final List<MHDataDef.MHDataDefChoice> choices = dataDef.getChoices();

    final String[] choiceValues = new String[choices.size()];

    String currentDataValue = "";

    // A record flagged deleted counts as no value.
    if (mDayDataMap.containsKey(dataDefId) && !mDayDataMap.get(dataDefId).isDeleted()) {
      currentDataValue = mDayDataMap.get(dataDefId).getValueAsStringKey();
    }

    for (int i = 0; i < choices.size(); i++) {
      choiceValues[i] = choices.get(i).getName();
      // Matches the stored choice id case-insensitively, while the list shows names; a stored id
      // equal to choices[2]'s id gives checkedItem 2.
      if (choices.get(i).getId().equalsIgnoreCase(currentDataValue)) {
        checkedItem = i;
      }
    }
    builder.setSingleChoiceItems(choiceValues, checkedItem, new DialogInterface.OnClickListener() {

      @Override
      public void onClick(DialogInterface dialog, int which) {
        MTHealthData hd;
        // An existing record, even a deleted one, is reused and undeleted so the same record is
        // updated instead of adding a second one for the field.
        if (mDayDataMap.containsKey(dataDefId)) {
          hd = mDayDataMap.get(dataDefId);
          hd.setDeleted(false);
        } else {
          hd = new MTHealthData();
          hd.setDate(date);
          hd.setFieldId(dataDefId);
        }
        String value = choiceValues[which];

        // The choice id is stored, not the display name.
        hd.setValue(choices.get(which).getId());
        mDayDataMap.put(dataDefId, hd);

        // The match is on the display name: picking the localized "none" entry deletes the record
        // instead of saving it.
        if (value.equalsIgnoreCase(MTValues.getString(R.string.none))) {
          hd.deleteInBackground();
        } else {
          hd.saveInBackground();
        }

        if (refreshCycles) {
          calculateCycles();
        }

        if (choiceValues[which].equalsIgnoreCase(getResources().getString(R.string.none))) {
          dataTextView.setText("");
        } else {
          dataTextView.setText(choiceValues[which]);
        }

        // A tap both saves and closes, so there is no OK button.
        mDialog.dismiss();

      }

    });
    builder.setTitle(getResources().getString(R.string.select) + " " + dataDef.getName());
    builder.setNegativeButton(R.string.cancel, null);
    mDialog = builder.create();
    mDialog.show();
  }

  /**
   * Held in a field so onDestroy can dismiss it.
   */
  BBTDialog bbtDialog;

  /**
   * Displays a dialog where user can enter his BBT for the selected date.
   */
  private void displayBBTDialog() {

    bbtDialog = new BBTDialog(DayDataDetailsActivity.this, R.style.Theme_CustomDialogPinkBorder);

    // Forcing '.' as separator with "#.##" prints at most two decimals: 98.456 becomes "98.46" and
    // 98.0 becomes "98".
    DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "en"));
    symbols.setDecimalSeparator('.');
    final DecimalFormat df = new DecimalFormat("#.##", symbols);

    final EditText bbtText = (EditText) bbtDialog.findViewById(R.id.et_bbt);
    final TextView unitsDisplay = (TextView) bbtDialog.findViewById(R.id.tv_units);
    // Once the field gains focus, the soft keyboard is kept visible in the dialog.
    bbtText.setOnFocusChangeListener(new View.OnFocusChangeListener() {

      @Override
      public void onFocusChange(View v, boolean hasFocus) {
        if (hasFocus) {
          bbtDialog.getWindow().setSoftInputMode(LayoutParams.SOFT_INPUT_STATE_ALWAYS_VISIBLE);
        }

      }
    });

    final String tempUnits = MTPreferenceUtil.getBBTUnits();

    // The code treats units[0] as the Fahrenheit entry; any other preference is handled as
    // Celsius.
    final String[] units = getResources().getStringArray(R.array.temperature_units);

    MTHealthData bbtData = mDayDataMap.get("BBT");
    Double bbt = (double) 0;
    if (bbtData != null) {
      // The stored value may not read as a double, so it is parsed from its string form; if that
      // also fails, bbt stays 0.
      try {
        bbt = mDayDataMap.get("BBT").getValueAsDouble();
      } catch (ClassCastException e) {
        try {
          bbt = Double.parseDouble(mDayDataMap.get("BBT").getValueAsStringValue());
        } catch (Exception e2) {

        }
      }
    }

    String unitsDisplayText = getResources().getString(R.string.deg_fahrenheit);
    // if celcius, turn the value to celcius.
    if (!tempUnits.equalsIgnoreCase(units[0])) {
      bbt = MCDataUtil.getTemperatureInCelcius(bbt);
      unitsDisplayText = getResources().getString(R.string.deg_celcius);
    }

    // Prefill the saved BBT value; leave the edit text blank when there is none or it was cleared.
    if (bbtData != null && !bbtData.isDeleted()) {
      bbtText.setText("" + df.format(bbt));
    }
    unitsDisplay.setText(unitsDisplayText);
    // Puts the cursor after the prefilled text.
    bbtText.setSelection(bbtText.getText().length());
    bbtDialog.findViewById(R.id.btn_ok).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        String text = bbtText.getText().toString();
        MTEasyTracker.sendEvent("BBT");

        // Blank input marks an existing record deleted and saves it rather than calling
        // deleteInBackground; with no record there is nothing to save, and the row is cleared
        // either way.
        if (text.trim().equalsIgnoreCase("")) {
          MTHealthData bbtData = mDayDataMap.get("BBT");
          if (bbtData != null) {
            bbtData.setDeleted(true);
            mDayDataMap.put("BBT", bbtData);
            bbtData.saveInBackground();
            calculateCycles();
          }
          bbtDialog.dismiss();
          mBBTValue.setText("");
        } else {
          double bbt;
          try {
            // Double.valueOf accepts only '.' as decimal separator, so "36,5" ends here with a
            // toast and the dialog stays open.
            bbt = Double.valueOf(text);
          } catch (NumberFormatException e) {
            e.printStackTrace();
            MTViewUtil.showToast(DayDataDetailsActivity.this, getResources().getString(R.string.invalid_number));
            return;
          }

          // The range is checked in the unit the user typed, before any conversion.
          float minBBT = C.pref.MIN_BBT_IN_FAHREINHEIT;
          float maxBBT = C.pref.MAX_BBT_IN_FAHREINHEIT;

          String unitDisplay = "\u00b0F";
          if (!tempUnits.equalsIgnoreCase(units[0])) {
            minBBT = C.pref.MIN_BBT_IN_CELCIUS;
            maxBBT = C.pref.MAX_BBT_IN_CELCIUS;

            unitDisplay = "\u00b0C";
          }
          // Both bounds are inclusive.
          if (bbt >= minBBT && bbt <= maxBBT) {
            MTHealthData bbtData = mDayDataMap.get("BBT");
            if (bbtData == null) {
              bbtData = new MTHealthData();
              bbtData.setDate(date);
              bbtData.setFieldId("BBT");
            }
            bbtData.setDeleted(false);
            // Stored in Fahrenheit whatever the unit typed, as the displays above and below expect.
            bbtData.setValue((tempUnits.equalsIgnoreCase(units[0]) ? bbt : MCDataUtil.getTemperatureInFahrenheit(bbt)) + "");
            mDayDataMap.put("BBT", bbtData);
            // The row shows the typed value in the typed unit, while the record holds Fahrenheit.
            mBBTValue.setText(df.format(bbt) + " " + unitDisplay);
            bbtData.saveInBackground();
            calculateCycles();

            bbtDialog.dismiss();
          } else {
            MTViewUtil.showToast(DayDataDetailsActivity.this, "Please choose a value between " + minBBT + unitDisplay + " and " + maxBBT + unitDisplay + ".");
          }

        }
      }
    });
    bbtDialog.findViewById(R.id.btn_cancel).setOnClickListener(new View.OnClickListener() {

      @Override
      public void onClick(View v) {
        bbtDialog.dismiss();
      }
    });
    bbtDialog.show();

  }

  /**
   * Adds/removes the selected day as a day of ovulation.
   * 
   * @param isOvulationDay
   */
  private void setOvulationDay(boolean isOvulationDay) {
    // Unchecking stores "false" without flagging the record deleted; only checking clears a
    // deleted flag.
    MTHealthData ovulationData = mDayDataMap.get("Ovulation day");
    if (ovulationData == null) {
      ovulationData = new MTHealthData();
      ovulationData.setDate(date);
      ovulationData.setFieldId("Ovulation day");
    }
    ovulationData.setValue(isOvulationDay + "");
    if (isOvulationDay) {
      ovulationData.setDeleted(false);
    }
    mDayDataMap.put("Ovulation day", ovulationData);
    ovulationData.saveInBackground();

    // Every toggle, checked or not, saves and recalculates.
    calculateCycles();
  }

  /***
   * Displays the text of list of values of a given section.
   * 
   * @param button
   *          - the button to display the values
   * @param section
   *          - the section to query the values for.
   */
  private void populateTexts(Button button, String section) {
    // Lists the "mc" definitions of the section, looks up each one's record, and turns set values
    // into sorted lines on the button.
    List<MHDataDef> sectionDefinitions = MHDataDefManager.getInstance().getSectionDefinitions(section, "mc");
    List<String> displayValues = new ArrayList<String>();
    for (MHDataDef definition : sectionDefinitions) {
      MTHealthData hd = mDayDataMap.get(definition.getId());
      if (hd != null && !hd.isDeleted()) {
        String value = hd.getValueAsStringValue();
        // Empty, "false" and "None" values are skipped; a "true" value shows just the definition
        // name, any other value shows name plus value, so a definition named X with value 5 gives
        // "X 5".
        if (!TextUtils.isEmpty(value) && !value.equalsIgnoreCase("false") && !value.equalsIgnoreCase("None")) {
          if (value.equalsIgnoreCase("true")) {
            displayValues.add(definition.getName());
          } else {
            displayValues.add(definition.getName() + " " + value);
          }
        }
      }
    }
    // Lines are sorted alphabetically and joined with newlines.
    Collections.sort(displayValues);
    String selectedItems = "";
    for (String s : displayValues) {
      if (selectedItems.length() == 0) {
        selectedItems += s;
      } else {
        selectedItems += "\n" + s;
      }
    }
    // A section with nothing set leaves the button text empty.
    button.setText(selectedItems.trim());
  }

  /**
   * Queries on a worker thread and writes views only in onPostExecute on the main thread; the
   * loading dialog blocks the screen in between.
   */
  private class InitTask extends AsyncTask<Void, Void, Void> {

    @Override
    protected void onPreExecute() {
      super.onPreExecute();
      // Not cancelable, so the screen cannot be used while the day's data loads. A load still
      // running (onCreate's, when a result arrives right after a recreate) gives up its dialog.
      if (mLoadingDialog != null) {
        mLoadingDialog.dismiss();
      }
      mLoadingDialog = new MTLoadingDialog(DayDataDetailsActivity.this, R.style.Theme_CustomDialogWithBorder);
      mLoadingDialog.setTitle(getResources().getString(R.string.loading));
      mLoadingDialog.setCancelable(false);
      mLoadingDialog.show();
    }

    @Override
    protected Void doInBackground(Void... params) {

      // When the activity is finishing the query is skipped and the map is left as it was.
      if (!isFinishing()) {
        mDayDataList = DBQuery.queryAll(null, date);

        // Records already in the map, including unsaved in-memory edits, are moved into the
        // queried list and the map is emptied, so the helper below picks from stored and in-memory
        // records alike.
        Iterator<Map.Entry<String, MTHealthData>> it = mDayDataMap.entrySet().iterator();

        while (it.hasNext()) {
          Map.Entry<String, MTHealthData> entry = it.next();
          mDayDataList.add(mDayDataMap.get(entry.getKey()));
          it.remove();
        }

        // The helper's result replaces the map, one record per field id.
        mDayDataMap = MCDataUtil.getHealthDataMapWithLatestData(mDayDataList);
      }

      return null;
    }

    @Override
    protected void onCancelled() {
      super.onCancelled();
      dismissLoadingDialog();
    }

    @Override
    protected void onPostExecute(Void result) {
      super.onPostExecute(result);
      // Views are only set here, never cleared, so a row whose record is missing or deleted keeps
      // its current text.
      if (!isFinishing()) {
        if (mDayDataMap.containsKey("Flow") && !mDayDataMap.get("Flow").isDeleted()) {
          mFlowValue.setText(mDayDataMap.get("Flow").getValueAsStringValue());
        }
        if (mDayDataMap.containsKey("Mood") && !mDayDataMap.get("Mood").isDeleted()) {
          mMoodValue.setText(mDayDataMap.get("Mood").getValueAsStringValue());
        }
        if (PreferenceUtil.isTTC()) {
          if (mDayDataMap.containsKey("BBT") && !mDayDataMap.get("BBT").isDeleted()) {

            DecimalFormatSymbols symbols = new DecimalFormatSymbols(new Locale("en", "en"));
            symbols.setDecimalSeparator('.');
            final DecimalFormat df = new DecimalFormat("#.##", symbols);

            String tempUnits = MTPreferenceUtil.getBBTUnits();

            String[] units = getResources().getStringArray(R.array.temperature_units);

            // BBT is stored in Fahrenheit and converted only for display when the preference is
            // Celsius.
            double bbt = mDayDataMap.get("BBT").getValueAsDouble();

            // if fahrenheit, show BBT value as it is
            if (tempUnits.equalsIgnoreCase(units[0])) {
              mBBTValue.setText(df.format(bbt) + " \u00b0F");
            } else {
              // if celcius, turn the value to celcius.
              mBBTValue.setText(df.format(MCDataUtil.getTemperatureInCelcius(bbt)) + " \u00b0C");
            }
          }
          if (mDayDataMap.containsKey("Cervical mucous") && !mDayDataMap.get("Cervical mucous").isDeleted()) {
            mCervicalMucousValue.setText(mDayDataMap.get("Cervical mucous").getValueAsStringValue());
          }
          if (mDayDataMap.containsKey("Cervix position") && !mDayDataMap.get("Cervix position").isDeleted()) {
            mCervixPositionValue.setText(mDayDataMap.get("Cervix position").getValueAsStringValue());
          }
          if (mDayDataMap.containsKey("Cervix texture") && !mDayDataMap.get("Cervix texture").isDeleted()) {
            mCervixTextureValue.setText(mDayDataMap.get("Cervix texture").getValueAsStringValue());
          }
          if (mDayDataMap.containsKey("Cervix opening") && !mDayDataMap.get("Cervix opening").isDeleted()) {
            mCervixOpeningValue.setText(mDayDataMap.get("Cervix opening").getValueAsStringValue());
          }
          if (mDayDataMap.containsKey("Ovulation day") && !mDayDataMap.get("Ovulation day").isDeleted()) {
            // Setting the box runs the listener attached in onCreate when the state changes.
            mOvulationDayChecker.setChecked(mDayDataMap.get("Ovulation day").getValueAsBoolean());
          }
        }
        populateTexts(mSymptomsBtn, "Symptoms");
        populateTexts(mTreatmentsBtn, "Treatments");
        populateTexts(mEventsBtn, "Events");
        // The notes button shows the note text itself.
        if (mDayDataMap.containsKey("PeriodNotes") && !mDayDataMap.get("PeriodNotes").isDeleted()) {
          mNotesBtn.setText(mDayDataMap.get("PeriodNotes").getValueAsStringValue());
        }
        dismissLoadingDialog();
      }
    }

    private void dismissLoadingDialog() {
      // Skipped when finishing; onDestroy dismisses the dialog in that case.
      if (mLoadingDialog != null && !isFinishing()) {
        mLoadingDialog.dismiss();
      }
    }

  }

  /**
   * Recalculates all the calculations
   */
  private void calculateCycles() {
    // Called after each edit that can change the cycle; the shared calculator does the work off
    // the main thread.
    MCOvulationCalculator.getInstance().refreshCalculationsInBackground(null);
  }

}
