/*
 * Edits the free-text note stored for one day as the PeriodNotes health data field. onCreate takes
 * the day from the date extra, or from the saved state if the extra is missing, then loads that
 * day's PeriodNotes records and either edits the latest live one or starts a new record for the
 * day. Save copies the text into the record and writes it on a background task, which closes the
 * screen with RESULT_OK on success or with a not-saved toast on failure. Cancel closes without
 * saving.
 */
package org.renbenex.mc.activity;

import android.content.Intent;
import android.os.AsyncTask;
import android.os.Bundle;
import android.view.View;
import android.widget.EditText;

import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.MHHapiException;
import org.renbenex.mc.R;
import org.renbenex.mc.util.MCDataUtil;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTViewUtil;

public class NotesEditorActivity extends BaseActivity implements View.OnClickListener {

    private EditText notesView;

    /**
     * Kept in the saved state so that a recreated screen reopens the same day.
     */
    private Date date = null;

    private MTHealthData notesData;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);

        setContentView(R.layout.notes_editor);


        setTitle(R.string.notes);

        notesView = (EditText) findViewById(R.id.et_notes);
        findViewById(R.id.btn_save).setOnClickListener(this);
        findViewById(R.id.btn_cancel).setOnClickListener(this);

        // -1 marks a missing extra; in that case the value comes from the state written by
        // onSaveInstanceState.
        long epocTime = getIntent().getLongExtra("date", -1);
        if (epocTime == -1) {
            epocTime = savedInstanceState.getLong("date");
        }

        // Only a positive epoch time is accepted; 0 or a negative value closes the screen.
        if (epocTime > 0) {
            date = new Date(epocTime);
        } else {
            finish();
        }

        List<MTHealthData> dayData = DBQuery.queryAll("PeriodNotes", date);
        Map<String, MTHealthData> map = MCDataUtil.getHealthDataMapWithLatestData(dayData);

        // A latest record flagged deleted is not reused, so writing after a clear starts a fresh
        // record for the same date.
        if (map.containsKey("PeriodNotes") && !map.get("PeriodNotes").isDeleted()) {
            notesData = map.get("PeriodNotes");
        } else {
            notesData = new MTHealthData();
            notesData.setFieldId("PeriodNotes");
            notesData.setDate(date);
        }

        notesView.setText(notesData.getValueAsStringValue());


    }

    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.btn_save:
                saveNotes();

                break;
            case R.id.btn_cancel:
                finish();
                break;
        }

    }

    private void saveNotes() {
        notesData.setValue(notesView.getText().toString());
        // Clearing the field marks the record deleted instead of saving an empty note; text made
        // only of spaces is not empty and is saved as it is.
        if (notesData.getValueAsStringValue().equalsIgnoreCase("")) {
            notesData.setDeleted(true);
        }

        new HealthDataSaveTask().execute(notesData);
    }

    private class HealthDataSaveTask extends AsyncTask<MTHealthData, Void, Void> {

        @Override
        protected Void doInBackground(MTHealthData... notes) {
            // A save failure cancels the task, so onCancelled says the notes were not saved.
            try {
                notes[0].save();
            } catch (MHHapiException e) {
                e.printStackTrace();
                cancel(false);
            }
            return null;
        }

        protected void onPostExecute(Void result) {
            super.onPostExecute(result);
            MTViewUtil.showToast(NotesEditorActivity.this, getResources().getString(R.string.notes_saved));
            Intent resultIntent = new Intent();
            resultIntent.putExtra("data_changed", true);
            // The caller can read "data_changed" to decide whether to refresh.
            NotesEditorActivity.this.setResult(RESULT_OK, resultIntent);
            NotesEditorActivity.this.finish();
        }

        @Override
        protected void onCancelled() {
            super.onCancelled();
            finishWhenCancelled();
        }

        protected void finishWhenCancelled() {
            MTViewUtil.showToast(NotesEditorActivity.this, getResources().getString(R.string.notes_not_saved));
            NotesEditorActivity.this.finish();
        }
    }

    ;

    @Override
    public void onSaveInstanceState(Bundle outState) {
        // Read back here and also by onCreate when the intent lacks the date extra.
        outState.putLong("date", date.getTime());
        super.onSaveInstanceState(outState);
    }

    @Override
    public void onRestoreInstanceState(Bundle savedInstanceState) {
        super.onRestoreInstanceState(savedInstanceState);
        date = new Date(savedInstanceState.getLong("date"));
    }


}
