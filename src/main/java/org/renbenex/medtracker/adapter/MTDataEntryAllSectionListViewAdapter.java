package org.renbenex.medtracker.adapter;

import android.app.Activity;
import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Date;
import java.util.List;
import java.util.Map;

import org.renbenex.hapi.datadef.MHDataDef;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.dao.DBQuery;
import org.renbenex.medtracker.dataentry.MTDataEntryFactoryManager;
import org.renbenex.medtracker.hd.MTHealthData;
import org.renbenex.medtracker.util.MTHealthDataUtil;
import org.renbenex.medtracker.view.stickylistheaders.MTIndexPath;

/**
 * The one-day log as a list: each section is a header row followed by one entry row per field.
 * Rows save their changes themselves (MTDataEntryFactoryManager); the day's data is read once here.
 */
public class MTDataEntryAllSectionListViewAdapter extends BaseAdapter {
	protected Context context;
	protected Date date;
	protected Activity mActivity;

	private final List<String> mSections = new ArrayList<String>();
	private final List<List<MHDataDef>> mSectionDefs = new ArrayList<List<MHDataDef>>();
	private final Map<String, MTHealthData> mDayData;

	/** resourceID is not used: rows and headers have their own layouts (callers pass -1). */
	public MTDataEntryAllSectionListViewAdapter(Context context, int resourceID, Date date, Activity activity) {
		this.context = context;
		this.date = date;
		this.mActivity = activity;
		mDayData = MTHealthDataUtil.getHealthDataMapWithLatestData(DBQuery.queryAll(null, date));
	}

	public void addSection(String title, List<MHDataDef> dataDefs) {
		mSections.add(title);
		mSectionDefs.add(dataDefs);
		notifyDataSetChanged();
	}

	protected String getSectionTitle(int section) {
		return mSections.get(section);
	}

	protected MHDataDef getFieldDataDefPerIndex(MTIndexPath indexPath) {
		return mSectionDefs.get(indexPath.section).get(indexPath.row);
	}

	public View getSectionHeaderView(int section, View convertView, ViewGroup parent) {
		View header = LayoutInflater.from(context).inflate(R.layout.mt_data_entry_section_header, parent, false);
		((ImageView) header.findViewById(R.id.iv_data_entry_section_icon))
				.setImageResource(MTDataEntryFactoryManager.getInstance().getSectionHeaderIcon(getSectionTitle(section)));
		((TextView) header.findViewById(R.id.tv_data_entry_section_title)).setText(getSectionTitle(section));
		return header;
	}

	public View getView(MTIndexPath indexPath, View convertView, ViewGroup parent) {
		return MTDataEntryFactoryManager.getInstance().getDataEntryViewByDataDef(getFieldDataDefPerIndex(indexPath), date,
				mActivity, true, mDayData);
	}

	/** The section and row of a list position; row -1 is the section's header. */
	private MTIndexPath getIndexPath(int position) {
		for (int section = 0; section < mSections.size(); section++) {
			int rows = mSectionDefs.get(section).size();
			if (position <= rows) {
				return new MTIndexPath(section, position - 1);
			}
			position -= rows + 1;
		}
		return null;
	}

	@Override
	public int getCount() {
		int count = 0;
		for (List<MHDataDef> defs : mSectionDefs) {
			count += defs.size() + 1;
		}
		return count;
	}

	@Override
	public Object getItem(int position) {
		MTIndexPath indexPath = getIndexPath(position);
		return indexPath.row < 0 ? getSectionTitle(indexPath.section) : getFieldDataDefPerIndex(indexPath);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	/** Rows are built anew each time (the app may replace any of them), so none is recycled. */
	@Override
	public int getItemViewType(int position) {
		return IGNORE_ITEM_VIEW_TYPE;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		MTIndexPath indexPath = getIndexPath(position);
		return indexPath.row < 0 ? getSectionHeaderView(indexPath.section, convertView, parent)
				: getView(indexPath, convertView, parent);
	}
}
