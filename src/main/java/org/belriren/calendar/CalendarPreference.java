/*
 * Settings screen built from R.xml.sets_pref. The theme entry opens ThemeActivity for a result,
 * and the widget background list stores the chosen number through CalendarUtils and broadcasts a
 * widget update action. When the theme screen returns RESULT_OK, this screen passes RESULT_OK back
 * to its caller and closes, which is what lets CalendarMonthInfo reload its background.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.umeng.analytics.MobclickAgent;

import org.belriren.calendar.theme.ThemeActivity;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarPreference extends PreferenceActivity implements
		Preference.OnPreferenceChangeListener {
	private ListPreference mWidgetBgColorPref;
	private Preference mThemePreference;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);

		addPreferencesFromResource(R.xml.sets_pref);
		// A transparent cache hint keeps the list from painting a solid color over its background
		// while scrolling.
		this.getListView().setCacheColorHint(Color.parseColor("#00000000"));
		this.getListView().setDivider(
				getResources().getDrawable(R.drawable.pref_divider));
		
		mThemePreference = this.findPreference("theme_sets");
		mWidgetBgColorPref = (ListPreference) findPreference("widget_bg");
		mWidgetBgColorPref.setOnPreferenceChangeListener(this);
		// Seeds the list with the stored color so its selection matches the saved value.
		mWidgetBgColorPref.setValue(String.valueOf(CalendarUtils.getWidgetBgColor(this)));
	}

	@Override
	protected void onResume() {
		super.onResume();
		//分析
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
			Preference preference) {
		Intent intent = null;
		if (preference == mThemePreference) {
			intent = new Intent(CalendarPreference.this, ThemeActivity.class);
			startActivityForResult(intent, 0);
		}
		return super.onPreferenceTreeClick(preferenceScreen, preference);
	}

	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);

		if (resultCode == Activity.RESULT_OK) {
			// Passes the theme change on to whichever screen started this one.
			this.setResult(Activity.RESULT_OK);
			finish();
		}
	}

	@Override
	public boolean onPreferenceChange(Preference preference, Object newValue) {
		if ("widget_bg".equals(preference.getKey())) {
			final String color = (String) newValue;
			// List values must parse as ints; a non-numeric entry throws NumberFormatException
			// here.
			final int val = Integer.parseInt(color);
			CalendarUtils.setWidgetBgColor(this, val);			
			sendBroadcast(new Intent("org.belriren.action.updateWidget"));				
			mWidgetBgColorPref.setValue(String.valueOf(val));
		}
		// Returning false stops the framework's own update; the value was already stored and set
		// on the list by hand above.
		return false;
	}
}
