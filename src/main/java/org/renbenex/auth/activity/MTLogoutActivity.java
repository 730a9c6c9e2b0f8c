package org.renbenex.auth.activity;

import android.app.Activity;
import android.os.Bundle;

import org.renbenex.auth.http.MTResponseCallback;
import org.renbenex.auth.manager.MTLogoutTask;

/**
 * Signs the user out (MTLogoutTask, which then has an anonymous user made) and finishes, with
 * RESULT_OK when the server took the logout.
 */
public class MTLogoutActivity extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		new MTLogoutTask(new MTResponseCallback() {

			@Override
			public void onResponse(int code) {
				setResult(code == 0 ? RESULT_OK : RESULT_CANCELED);
				finish();
			}
		}).execute();
	}
}
