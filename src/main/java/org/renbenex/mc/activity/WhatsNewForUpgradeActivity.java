/*
 * Upgrade "what's new" screen that shows two pages in a ViewPager with a circle indicator. Both
 * pages are already in the layout; the adapter hands back those existing views by id instead of
 * creating new ones.
 */
package org.renbenex.mc.activity;

import android.os.Bundle;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;

import com.viewpagerindicator.CirclePageIndicator;

import org.renbenex.mc.R;
import org.renbenex.medtracker.activity.MTBaseActivity;

public class WhatsNewForUpgradeActivity extends MTBaseActivity {

	/**
	 * Used both as the pager's item count and its off-screen page limit.
	 */
	private int num_pages = 2;

	@Override
	public void onCreate(Bundle savedInstanceState)
	{
		super.onCreate(savedInstanceState);

		// Set views' content
		setContentView(R.layout.whats_new_for_upgrade);
		this.removeActionBar();

		//Initialize ViewPager
		ViewPager mPager =  (ViewPager) findViewById(R.id.whats_new_pager);
		WhatsNewUpgradePagerAdapter adapter = new WhatsNewUpgradePagerAdapter();
		mPager.setAdapter(adapter);

		// A limit of 2 keeps both pages attached, so the views returned by findViewById are never
		// destroyed and rebuilt.
		mPager.setOffscreenPageLimit(num_pages);

		CirclePageIndicator pagerIndictor = (CirclePageIndicator) findViewById(R.id.pager_indicator_circles);
		pagerIndictor.setViewPager(mPager);
	}

	class WhatsNewUpgradePagerAdapter extends PagerAdapter {

		@Override
		public Object instantiateItem(View collection, int position)
		{
			// Any position other than 0 or 1 leaves resId at 0.
			int resId = 0;
			switch (position)
			{
				case 0:
					resId = R.id.whats_new_page_one;
					break;

				case 1:
					resId = R.id.whats_new_page_two;
					break;
			}

			return findViewById(resId);
		}

		@Override
		public int getCount()
		{
			return num_pages;
		}

		@Override
		public boolean isViewFromObject(View view, Object object)
		{
			// The page object is the view itself, so a simple identity check matches them.
			return view == ((View) object);
		}
	}
}
