/*
 * Shows twelve CalendarAnimalsView pages in a swipeable pager with a title indicator, one page
 * either per star sign or per year-based animal. onCreate reads year, month, day and target from
 * the launching intent and builds every page up front into mListViews. It then opens the pager on
 * the page matching the given date. The inner adapter only attaches and detaches these prebuilt
 * views, so all twelve stay in memory for the activity's life.
 */
package org.belriren.calendar.animals;

import android.content.Intent;
import android.os.Bundle;
import android.os.Parcelable;
import android.support.v4.app.FragmentActivity;
import android.support.v4.view.PagerAdapter;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.view.Window;

import com.umeng.analytics.MobclickAgent;
import com.viewpagerindicator.TitlePageIndicatorEx1;
import com.viewpagerindicator.TitleProvider;

import java.util.ArrayList;
import java.util.Arrays;

import org.belriren.calendar.CalendarApplication;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class PagerAnimalAbstruct extends FragmentActivity {
	private CalendarApplication app;
	private ArrayList<View> mListViews; 
	private int year;
	private int month;
	private int day;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before any content is set, hence this precedes
		// setContentView.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		app = (CalendarApplication) getApplication();
		this.setContentView(R.layout.animals_container);

		mListViews = new ArrayList<View>();
		
		Intent intent = getIntent();
		// Missing extras default to 0.
		year =  intent.getIntExtra("year", 0);
		month =  getIntent().getIntExtra("month", 0);
		day =  getIntent().getIntExtra("day", 0);
		
		AnimalPagerAdapter mAdapter = new AnimalPagerAdapter();
		ViewPager mPager = (ViewPager)findViewById(R.id.pager);
		mPager.setAdapter(mAdapter);
		
		TitlePageIndicatorEx1 indicatorEx1 = (TitlePageIndicatorEx1)findViewById(R.id.indicator);
		indicatorEx1.setViewPager(mPager);
		indicatorEx1.setFooterIndicatorStyle(TitlePageIndicatorEx1.IndicatorStyle.Triangle);
		
		// The intent must carry a "target" string extra, or getStringExtra returns null and equals
		// throws; "constellation" picks the star-sign pages and any other value picks the animal
		// pages.
		if (getIntent().getStringExtra("target").equals("constellation")) {
			// constellation
			
			for (int i = 0; i < 12; ++i) {
				// Each month gets the key for its 25th day, e.g. i = 0 gives star(1, 25); page i
				// must line up with index i of mConstellationDetailStrs so that indexOf below and
				// getTitle agree.
				mListViews.add(new CalendarAnimalsView(this, app, i+1,25));
			}
			mPager.setCurrentItem(Arrays.asList(app.mConstellationDetailStrs).
					indexOf(CalendarUtils.star(month, day)));
		} else {
			// animal
			
			for (int i = 0; i < 12; ++i) {
				// Years 2008 through 2019 give one page each, e.g. i = 3 builds year 2011; page
				// order must match app.mAnimalStrs for the indexOf lookup.
				mListViews.add(new CalendarAnimalsView(this, app, i + 2008));
			}
			mPager.setCurrentItem(Arrays.asList(app.mAnimalStrs).
					indexOf(CalendarUtils.horoScope(year)));
		}
		// 页面在 setAdapter 之后才加入，需告知 ViewPager 页数已变
		mAdapter.notifyDataSetChanged();
		
	}
	@Override
	protected void onResume() {
		super.onResume();
		// The analytics session hooks are paired: onResume here, onPause below.
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	/**
	 * Hands ViewPager the prebuilt views: instantiateItem attaches the cached view and returns it
	 * as its own key, and isViewFromObject compares by identity. destroyItem detaches a view but
	 * leaves it in mListViews for reuse. saveState returns null, so no adapter state is saved.
	 */
	class AnimalPagerAdapter extends PagerAdapter implements TitleProvider {

		@Override
		public void destroyItem(View container, int position, Object object) {
			((ViewPager)container).removeView(mListViews.get(position));
		} 

		@Override
		public void finishUpdate(View container) {}

		@Override
		public int getCount() {
			return mListViews.size();
		}

		@Override
		public Object instantiateItem(View container, int position) {
			((ViewPager)container).addView(mListViews.get(position));
			return mListViews.get(position);
		}

		@Override
		public boolean isViewFromObject(View view, Object object) {
			return view == object;
		}

		@Override
		public void restoreState(Parcelable state, ClassLoader loader) {}

		@Override
		public Parcelable saveState() {
			return null;
		}

		@Override
		public void startUpdate(View container) {}
		
		@Override
		public String getTitle(int position) {
			// The target extra is reread on each call, so titles follow the same choice made in
			// onCreate.
			if (getIntent().getStringExtra("target").equals("constellation")) {
				return app.mConstellationDetailStrs[position];
			}
			return app.mAnimalDetailStrs[position];
		}
	}

}
