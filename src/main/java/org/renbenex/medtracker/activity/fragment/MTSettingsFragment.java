/*
 * Builds the settings list once the activity exists. Each row is a label paired with a click
 * action, added in a fixed order: application, notifications, units, theme, widgets, share. Only
 * the notifications and share rows are always present; the others depend on the app's has… hooks.
 * The application and notification rows ask the app for a new fragment on every tap. The units and
 * theme rows use the framework's own screens. All of them are pushed through MTNavigation via
 * show.
 */
package org.renbenex.medtracker.activity.fragment;

import android.content.Intent;
import android.os.Bundle;
import android.text.Html;
import android.view.View;

import java.util.ArrayList;
import java.util.List;

import org.renbenex.medtracker.R;
import org.renbenex.medtracker.activity.MTBaseActivity;
import org.renbenex.medtracker.navigation.MTNavigation;
import org.renbenex.medtracker.view.MTListView;
import org.renbenex.medtracker.view.listview.MTBaseMenuItem;

/**
 * The settings menu. The app supplies its own screens and says which of the framework's rows it
 * has; Share sends getShareEmailBody() (HTML) to an e-mail or share app.
 */
public abstract class MTSettingsFragment extends MTFragment {

	public abstract MTFragment getApplicationSettingFragment();

	public abstract MTFragment getNotificationSettingsFragment();

	protected abstract boolean hasWidgetSetting();

	protected abstract MTBaseMenuItem getWidgets();

	protected abstract boolean hasUnits();

	protected abstract boolean hasThemeSetting();

	protected abstract boolean hasApplicationSetting();

	public abstract String getShareEmailBody();

	@Override
	public int getLayoutResourceId() {
		return R.layout.mt_settings;
	}

	@Override
	public void onActivityCreated(Bundle savedInstanceState) {
		super.onActivityCreated(savedInstanceState);

		// With every has… hook returning false, the list holds exactly two rows: notifications,
		// then share.
		List<MTBaseMenuItem> items = new ArrayList<MTBaseMenuItem>();
		if (hasApplicationSetting()) {
			items.add(new MTBaseMenuItem(getString(R.string.settings_application), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					// The fragment is requested at tap time, not when the list is built, so each
					// visit gets whatever the app returns then.
					show(getApplicationSettingFragment(), R.string.settings_application);
				}
			}));
		}
		items.add(new MTBaseMenuItem(getString(R.string.settings_notifications), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				show(getNotificationSettingsFragment(), R.string.settings_notifications);
			}
		}));
		if (hasUnits()) {
			items.add(new MTBaseMenuItem(getString(R.string.settings_units), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(new MTUnitSettingFragment(), R.string.settings_units);
				}
			}));
		}
		if (hasThemeSetting()) {
			items.add(new MTBaseMenuItem(getString(R.string.settings_theme), new View.OnClickListener() {
				@Override
				public void onClick(View v) {
					show(new MTThemeSettingFragment(), R.string.settings_theme);
				}
			}));
		}
		if (hasWidgetSetting()) {
			// The widget row is the app's own item, with its own label and action, added exactly
			// as returned.
			items.add(getWidgets());
		}
		items.add(new MTBaseMenuItem(getString(R.string.settings_share), new View.OnClickListener() {
			@Override
			public void onClick(View v) {
				share();
			}
		}));

		((MTListView) findViewById(R.id.lv_settings)).setMenuItems(items);
	}

	/**
	 * Every row that opens a screen goes through here, so they all navigate the same way and use a
	 * resource id for their title.
	 */
	private void show(MTFragment fragment, int titleResId) {
		MTNavigation.navigateToFragment((MTBaseActivity) getActivity(), fragment, titleResId, false);
	}

	private void share() {
		Intent intent = new Intent(Intent.ACTION_SEND);
		// The "text/html" type lets the chooser offer both e-mail and general sharing apps.
		intent.setType("text/html");
		intent.putExtra(Intent.EXTRA_SUBJECT, getString(R.string.settings_share_subject));
		// Html.fromHtml turns the app's HTML into styled text, so receivers get formatting rather
		// than raw tags.
		intent.putExtra(Intent.EXTRA_TEXT, Html.fromHtml(getShareEmailBody()));
		// A chooser is shown on every share rather than sending straight to a default app.
		startActivity(Intent.createChooser(intent, getString(R.string.settings_share_chooser)));
	}
}
