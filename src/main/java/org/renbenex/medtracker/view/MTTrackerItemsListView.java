package org.renbenex.medtracker.view;

import android.content.Context;

import java.util.List;

import org.renbenex.hapi.datadef.MHDataDef;

/**
 * The list of a section's entry rows in a data-driven form. The rows come from the adapter
 * (MTDataDefinitionListAdapter), which reads the same section's definitions; a section without
 * definitions shows nothing.
 */
public class MTTrackerItemsListView extends android.widget.ListView {

	public MTTrackerItemsListView(Context context, List<MHDataDef> dataDefs) {
		super(context);
		setVisibility(dataDefs == null || dataDefs.isEmpty() ? GONE : VISIBLE);
	}
}
