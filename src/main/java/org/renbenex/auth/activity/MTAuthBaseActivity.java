/*
 * Shows an e-mail and password form and signs in through MTAccountManager without blocking the UI
 * thread. onCreate binds the views and wires the button to signIn, so signIn relies on those
 * fields being set first. A loading dialog covers the blocking login. A 0 result calls
 * finishWithSuccessResult; any other result shows a failure message and leaves the form open for
 * another try.
 */
package org.renbenex.auth.activity;

import android.os.AsyncTask;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;

import org.renbenex.auth.manager.MTAccountManager;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

/**
 * The sign-in screen (action "<package>.authentication"): e-mail and password, signed in through
 * MTAccountManager. Finishes with RESULT_OK once signed in; Back cancels.
 */
public class MTAuthBaseActivity extends MTBaseActivity {

	/**
	 * Where the authentication was started from.
	 */
	public enum MTAuthenticationTrigger {
		viaOnboarding
	}

	/**
	 * Key of the extra that carries the trigger's enum name, as MTAuthRouter puts it.
	 */
	public static final String EXTRA_TRIGGER = "trigger";

	private EditText mEmail;
	private EditText mPassword;
	private TextView mError;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.auth_sign_in);
		setTitle(getString(R.string.auth_sign_in));

		mEmail = (EditText) findViewById(R.id.auth_et_email);
		mPassword = (EditText) findViewById(R.id.auth_et_password);
		mError = (TextView) findViewById(R.id.auth_tv_error);
		findViewById(R.id.auth_btn_sign_in).setOnClickListener(new View.OnClickListener() {

			@Override
			public void onClick(View v) {
				signIn();
			}
		});
	}

	protected void signIn() {
		// Trimming makes a blank e-mail count as empty; the password is sent exactly as typed.
		final String email = mEmail.getText().toString().trim();
		final String password = mPassword.getText().toString();
		// Only the e-mail is checked here, so an empty password still goes to the server.
		if (TextUtils.isEmpty(email)) {
			mError.setText(R.string.auth_email_required);
			return;
		}
		// Clears the previous attempt's error before the new one starts.
		mError.setText("");
		showLoadingDialog();

		new AsyncTask<Void, Void, Integer>() {

			@Override
			protected Integer doInBackground(Void... params) {
				// Runs on a worker thread because login blocks on the network.
				return MTAccountManager.getInstance().login(email, password);
			}

			@Override
			protected void onPostExecute(Integer result) {
				hideLoadingDialog();
				if (result == 0)
					finishWithSuccessResult();
				else
					mError.setText(R.string.auth_sign_in_failed);
			}
		}.execute();
	}
}
