/*
 * Shows one list preference for the marquee font size, preselected from the size CalendarUtils
 * stores. Choosing a size stores it there as an int and broadcasts a refresh intent so listeners
 * can redraw.
 */
package org.belriren.calendar.marquee;

import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;

import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarMarqueeFontSet extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener {

    private ListPreference mFontSize;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.font_pref);

        getListView().setCacheColorHint(Color.parseColor("#00000000"));
        getListView().setDivider(
                getResources().getDrawable(R.drawable.pref_divider));

        mFontSize = (ListPreference) findPreference("font_size_key");

        mFontSize.setOnPreferenceChangeListener(this);
        mFontSize.setValue(String.valueOf(CalendarUtils.getFontSize(this)));

    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("font_size_key".equals(key)) {
            String msg = (String) newValue;
            // Entry values must be integer strings, since parseInt throws on anything else.
            int size = Integer.parseInt(msg);
            CalendarUtils.setFontSize(this, size);
            sendBroadcast(new Intent("org.belriren.calendar.refresh.marquee.size"));
            mFontSize.setValue(String.valueOf(size));
        }
        // Returning false stops the framework from saving newValue itself, so the list shows the
        // new size only because of the setValue call above.
        return false;
    }

}
