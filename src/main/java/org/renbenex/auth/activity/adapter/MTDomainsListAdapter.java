/*
 * Supplies one list row per MTDomain, showing only the domain's logo loaded from its URL. The
 * count, item lookups and positions all come from the list handed to the constructor, so later
 * changes to that list show up in the adapter.
 */
package org.renbenex.auth.activity.adapter;

import android.content.Context;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.ArrayAdapter;

import java.util.List;

import org.renbenex.auth.model.MTDomain;
import org.renbenex.medtracker.R;
import org.renbenex.medtracker.view.MTFadeUrlImageView;

public class MTDomainsListAdapter extends ArrayAdapter<MTDomain>{

	private List<MTDomain> mDomains;
	private LayoutInflater mInflater;
	/**
	 * Shared by every getView call and reassigned on each one, so it only ever points at the
	 * holder of the row being bound.
	 */
	private ViewHolder holder;
	
	public MTDomainsListAdapter(Context context, int layoutResourceId, int textViewResourceId,  List<MTDomain> objects) {
		
		super(context, layoutResourceId, textViewResourceId, objects);
	
		mInflater = (LayoutInflater)context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mDomains = objects;
		
	}
	
	@Override
	public int getCount() {
		return mDomains.size();
	}
	
	@Override
	public MTDomain getItem(int position) {
		return mDomains.get(position);
	}
	@Override
	public int getPosition(MTDomain item) {
		return mDomains.indexOf(item);
	}
	
	/**
	 * The row position doubles as the id, so ids are only stable while the list order stays the
	 * same.
	 */
	@Override
	public long getItemId(int position) {
		return position;
	}
	
	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		
		MTDomain item = getItem(position);
	
		// A recycled row already carries its ViewHolder as its tag, so the logo view is looked up
		// with findViewById only when a row is first inflated.
		if(convertView==null){
			convertView = mInflater.inflate(R.layout.list_item_domains, parent, false);
			holder = new ViewHolder();
			holder.ivLogo = (MTFadeUrlImageView) convertView.findViewById(R.id.iv_logo);
			convertView.setTag(holder);
		}
		else{
			holder = (ViewHolder) convertView.getTag();	
		}
		
		// A null entry in the list leaves the recycled row's previous logo in place.
		if(item!=null){
			holder.ivLogo.setURL(item.getLogoUrl());
		}
	
		return convertView;
	}
	
	static class ViewHolder{
		MTFadeUrlImageView ivLogo;
	}

}
