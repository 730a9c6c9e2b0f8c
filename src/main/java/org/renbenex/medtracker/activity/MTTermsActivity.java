/*
 * Shows the terms layout on a base screen and titles it from a string resource.
 */
package org.renbenex.medtracker.activity;

import android.os.Bundle;

import org.renbenex.medtracker.R;

/**
 * Shows the Terms and Conditions text.
 */
public class MTTermsActivity extends MTBaseActivity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_terms);
		setTitle(getString(R.string.terms_title));
	}
}
