/*
 * Swaps in combined views for the Weight section when PreferenceUtil.isTTC() is true. The Weight
 * section header shows a BBT icon and title beside the Weight ones. The Weight row becomes an
 * MTDataEntryComboView that holds a BBT entry view and a Weight entry view. Every other section
 * and row, and the Weight section outside TTC mode, goes to the superclass.
 */
package org.renbenex.mc.activity.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.View;
import android.view.ViewGroup;

import java.util.Date;
import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.hapi.datadef.MHDataDefManager;
import org.renbenex.mc.util.PreferenceUtil;
import org.renbenex.medtracker.adapter.MTDataEntryAllSectionListViewAdapter;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.util.MTValues;
import org.renbenex.medtracker.view.dataentry.MTDataEntryComboHeaderView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryComboView;
import org.renbenex.medtracker.view.dataentry.MTDataEntryView;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

/**
 * A section list view adapter for user enter data log. Extend
 * MTDataEntryAllSectionListViewAdapter by MC modified.
 * 
 */
public class MCDataEntryAllSectionListViewAdapter extends
		MTDataEntryAllSectionListViewAdapter {

	public MCDataEntryAllSectionListViewAdapter(Context context, int resourceID,
			Date date, Activity activity) {
		super(context, resourceID, date, activity);
	}

	@Override
	public View getSectionHeaderView(int section, View convertView,
			ViewGroup parent) {
		View view = null;

		/**
		 * In TTC mode, the weight header is combined with bbt
		 */
		String title = getSectionTitle(section);
		// getSectionTitle must not return null here, because equals is called on it. The match is
		// exact and case-sensitive, so any other title goes to the superclass.
		if (title.equals("Weight") && PreferenceUtil.isTTC()) {
			// A new header is built on each call, and convertView is not reused. BBT goes on the
			// left and Weight on the right, each with the icon the factory gives for that title.
			MTDataEntryComboHeaderView headerView = new MTDataEntryComboHeaderView(
					context);

			int rightImageResourceId = MTDataEntryFactoryManager.getInstance()
					.getSectionHeaderIcon(title);
			String leftTitleString = "BBT";
			int leftImageResourceId = MTDataEntryFactoryManager.getInstance()
					.getSectionHeaderIcon(leftTitleString);
			headerView.setUpIconAndTitle(leftImageResourceId, leftTitleString,
					rightImageResourceId, title);
			view = headerView;

		} else {
			view = super.getSectionHeaderView(section, convertView, parent);
		}

		return view;
	}

	@Override
	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		/**
		 * get the data def for the indexPath passed in
		 */

		View view = null;

		MHDataDef fieldDataDef = getFieldDataDefPerIndex(indexPath);

		// The null check comes first, so a row without a data def goes to the superclass instead
		// of failing on getName.
		if (fieldDataDef != null && "Weight".equals(fieldDataDef.getName())
				&& PreferenceUtil.isTTC()) {
			MHDataDef weightDataDef = fieldDataDef;

			// Only the first BBT definition for the current app key is used. The list must hold at
			// least one entry, or get(0) throws.
			List<MHDataDef> dataDefs = MHDataDefManager.getInstance()
					.getDataDefinitions("BBT", MTValues.getAppKey());
			MHDataDef bbtDataDef = dataDefs.get(0);

			// Both views get the date and activity held by the superclass, so the pair refers to
			// the date this adapter was built with.
			MTDataEntryView weightView = MTDataEntryFactoryManager
					.getInstance().getDataEntryViewByDataDef(weightDataDef,
							date, mActivity, false, null);
			MTDataEntryView bbtView = MTDataEntryFactoryManager.getInstance()
					.getDataEntryViewByDataDef(bbtDataDef, date, mActivity,
							false, null);

			view = new MTDataEntryComboView(mActivity, bbtView, weightView);

		} else {
			view = super.getView(indexPath, convertView, parent);
		}

		return view;

	}

}
