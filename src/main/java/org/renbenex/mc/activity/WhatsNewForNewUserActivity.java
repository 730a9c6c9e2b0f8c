/*
 * Full-screen "what's new" notice for new users, without an action bar; tapping anywhere on its
 * container closes it.
 */
package org.renbenex.mc.activity;

import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;
import android.widget.TextView;

import org.renbenex.mc.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class WhatsNewForNewUserActivity extends MTBaseActivity {
	private TextView termsText;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);
		setContentView(R.layout.whats_new_for_new_user);
		
		this.removeActionBar();
		
		LinearLayout container = (LinearLayout) findViewById(R.id.whats_new_for_new_user_container);

		container.setOnClickListener(new View.OnClickListener() {
			@Override
			public void onClick(View v)
			{
				// Finishing returns to HomeActivity, which started this screen.
				WhatsNewForNewUserActivity.this.finish();
			}
		});
	}
}
