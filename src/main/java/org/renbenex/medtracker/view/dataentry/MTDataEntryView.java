/*
 * Shows and edits one field's value as its definition describes. The constructor picks the control
 * by type. Every edit, whether a check box change, a choice pick or OK in the text dialog, goes
 * through setValue. setValue stores the value in mValue, redraws it with showValue and then tells
 * the listener. For types other than "boolean" a tap on the row reaches onClick, which builds a
 * fresh dialog from mValue each time, so it always opens on the last value set. Cancel closes it
 * without calling setValue.
 */
package org.renbenex.medtracker.view.dataentry;

import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.text.InputType;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;

import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;

/**
 * The entry row of one field, by the definition's value kind: a check box for "boolean", a choice
 * dialog for "choice", a number or text dialog otherwise. Every change goes to the listener as the
 * raw value: the choice id, "true"/"false", or the typed text ("" when cleared).
 */
public class MTDataEntryView extends LinearLayout implements View.OnClickListener {

	public interface OnValueChangedListener {
		void onValueChanged(MHDataDef dataDef, String value);
	}

	private final MHDataDef mDataDef;
	private final OnValueChangedListener mListener;
	private String mValue;
	private TextView mValueView;

	public MTDataEntryView(Context context, MHDataDef dataDef, String value, boolean showTitle, OnValueChangedListener listener) {
		super(context);
		mDataDef = dataDef;
		mValue = value;
		mListener = listener;
		setOrientation(HORIZONTAL);
		setBackgroundResource(R.drawable.mt_row_background);
		LayoutInflater.from(context).inflate(R.layout.mt_data_entry_view, this);

		TextView title = (TextView) findViewById(R.id.tv_data_entry_title);
		title.setText(dataDef.getName());
		title.setVisibility(showTitle ? VISIBLE : GONE);
		mValueView = (TextView) findViewById(R.id.tv_data_entry_value);
		final CheckBox checkBox = (CheckBox) findViewById(R.id.cb_data_entry_value);

		// Only the exact lower-case type "boolean" gets the check box; any other type, including
		// unknown ones, gets the dialog path.
		if ("boolean".equals(dataDef.getType())) {
			mValueView.setVisibility(GONE);
			// Any case of "true" checks the box; null or any other text leaves it unchecked.
			checkBox.setChecked("true".equalsIgnoreCase(value));
			// The listener is attached after setChecked, so the starting value does not reach the
			// change listener.
			checkBox.setOnCheckedChangeListener(new CompoundButton.OnCheckedChangeListener() {
				@Override
				public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
					// Gives "true" or "false", the same text that the constructor reads back with
					// equalsIgnoreCase.
					setValue(isChecked + "");
				}
			});
			setOnClickListener(new OnClickListener() {
				@Override
				public void onClick(View v) {
					// Tapping anywhere on the row toggles the box, which fires the change listener
					// above.
					checkBox.toggle();
				}
			});
		} else {
			checkBox.setVisibility(GONE);
			mValueView.setHint("choice".equals(dataDef.getType()) ? R.string.mt_data_entry_select : R.string.mt_data_entry_enter);
			setOnClickListener(this);
			// Fills the value text once at start-up; later changes redraw it through setValue.
			showValue();
		}
	}

	private void setValue(String value) {
		mValue = value;
		showValue();
		if (mListener != null) {
			mListener.onValueChanged(mDataDef, value);
		}
	}

	/** A choice shows its name; "None" and no value show the hint. */
	private void showValue() {
		String text = mValue;
		// Ids are compared ignoring case, and the loop does not stop at a match, so the last
		// matching choice decides the text; a value matching no choice, such as typed text, is
		// shown as is.
		for (MHDataDef.MHDataDefChoice choice : mDataDef.getChoices()) {
			if (choice.getId().equalsIgnoreCase(mValue)) {
				text = choice.getId().equalsIgnoreCase("None") ? null : choice.getName();
			}
		}
		mValueView.setText(text);
	}

	@Override
	public void onClick(View v) {
		AlertDialog.Builder builder = new AlertDialog.Builder(getContext());
		builder.setTitle(mDataDef.getName());
		builder.setNegativeButton(R.string.cancel, null);
		if ("choice".equals(mDataDef.getType())) {
			final List<MHDataDef.MHDataDefChoice> choices = mDataDef.getChoices();
			String[] names = new String[choices.size()];
			// Stays -1, meaning no item is preselected, when mValue matches no choice id.
			int checked = -1;
			for (int i = 0; i < names.length; i++) {
				names[i] = choices.get(i).getName();
				if (choices.get(i).getId().equalsIgnoreCase(mValue)) {
					checked = i;
				}
			}
			builder.setSingleChoiceItems(names, checked, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// A pick closes the dialog at once, since choices have no OK button, and is
					// stored as the choice's id, not its shown name.
					dialog.dismiss();
					setValue(choices.get(which).getId());
				}
			});
		} else {
			final boolean number = "number".equals(mDataDef.getType());
			final EditText input = new EditText(getContext());
			// Number fields allow a decimal point; text fields allow several lines.
			input.setInputType(number ? InputType.TYPE_CLASS_NUMBER | InputType.TYPE_NUMBER_FLAG_DECIMAL
					: InputType.TYPE_CLASS_TEXT | InputType.TYPE_TEXT_FLAG_MULTI_LINE);
			input.setText(mValue);
			builder.setView(input);
			builder.setPositiveButton(R.string.ok, new DialogInterface.OnClickListener() {
				@Override
				public void onClick(DialogInterface dialog, int which) {
					// Surrounding spaces are dropped, so text of only spaces is stored as "".
					String text = input.getText().toString().trim();
					try {
						// Empty text skips the check and clears the value. "12.5" passes. "12,5"
						// fails the parse, shows the toast and leaves mValue unchanged.
						if (number && text.length() > 0) {
							// The parsed number is thrown away; the check only decides whether the
							// typed text is kept.
							Double.parseDouble(text);
						}
						setValue(text);
					} catch (NumberFormatException e) {
						Toast.makeText(getContext(), R.string.invalid_number, Toast.LENGTH_SHORT).show();
					}
				}
			});
		}
		builder.show();
	}
}
