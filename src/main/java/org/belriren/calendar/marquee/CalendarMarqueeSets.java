/*
 * Settings screen for the marquee: an on/off checkbox, a repeat-count list and a font-settings
 * entry that are disabled while the checkbox is off, and a reset entry. Each change is written
 * through CalendarUtils and announced by a broadcast. The screen then redraws its values and
 * summaries from what CalendarUtils returns. Reset asks for confirmation in a dialog whose buttons
 * call back into onClick.
 */
package org.belriren.calendar.marquee;

import android.app.AlertDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.preference.PreferenceScreen;

import com.umeng.analytics.MobclickAgent;

import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarMarqueeSets extends PreferenceActivity implements
        Preference.OnPreferenceChangeListener, DialogInterface.OnClickListener {

    /**
     * Holds the display labels of the repeat list, indexed by the position findIndexOfValue gives
     * for a value.
     */
    private String[] entryValues;
    private ListPreference repeatNumPreference;
    private Preference fontSettingPreference;
    private CheckBoxPreference openMarqueePreference;
    private Preference resetDefaultModePreference;

    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        addPreferencesFromResource(R.xml.marquee_pref);

        entryValues = getResources().getStringArray(R.array.repeat_entries);
        getListView().setCacheColorHint(Color.parseColor("#00000000"));
        getListView().setDivider(
                getResources().getDrawable(R.drawable.pref_divider));
        repeatNumPreference = (ListPreference) findPreference("repeat_num");
        openMarqueePreference = (CheckBoxPreference) findPreference("marquee");
        resetDefaultModePreference = findPreference("reset_default_mode");
        fontSettingPreference = findPreference("font_set");

        repeatNumPreference.setOnPreferenceChangeListener(this);
        repeatNumPreference.setValue(String.valueOf(CalendarUtils
                .getMarqueeRepeatNum(this)));
        // The stored repeat count must match one of the list's entry values; otherwise
        // findIndexOfValue returns -1 and indexing the labels throws.
        repeatNumPreference.setSummary(entryValues[repeatNumPreference
                .findIndexOfValue(String.valueOf(CalendarUtils
                        .getMarqueeRepeatNum(this)))]);
        // Ties both entries to the checkbox key, so they are greyed out while the marquee is off.
        repeatNumPreference.setDependency("marquee");
        fontSettingPreference.setDependency("marquee");
        openMarqueePreference.setChecked(CalendarUtils.getMarqueeState(this));
        if (openMarqueePreference.isChecked()) {
            openMarqueePreference.setSummary(R.string.marquee_open_str2);
        } else {
            openMarqueePreference.setSummary(R.string.marquee_open_str1);
        }

    }

    protected void onResume() {
        super.onResume();
        // Paired with the onPause call below for the analytics session of this screen.
        MobclickAgent.onResume(this);
    }

    protected void onPause() {
        super.onPause();
        MobclickAgent.onPause(this);
    }

    @Override
    public boolean onPreferenceTreeClick(PreferenceScreen preferenceScreen,
            Preference preference) {
        if (preference == openMarqueePreference) {
            // The checkbox has already toggled itself by the time this runs, so isChecked is the
            // new state the user chose.
            if (openMarqueePreference.isChecked()) {
                openMarqueePreference.setSummary(R.string.marquee_open_str2);
                CalendarUtils.setMarqueeState(this, true);

            } else {
                openMarqueePreference.setSummary(R.string.marquee_open_str1);
                CalendarUtils.setMarqueeState(this, false);
            }
            sendBroadcast(new Intent("org.belriren.calendar.refresh.marquee"));

        } else if (preference == resetDefaultModePreference) {
            // Passing this as both button listeners routes the answer to onClick, which acts only
            // on the positive button.
            new AlertDialog.Builder(this).setTitle(R.string.reset_confirm_str)
                    .setPositiveButton(android.R.string.ok, this)
                    .setNegativeButton(android.R.string.cancel, this).create()
                    .show();
        }

        return super.onPreferenceTreeClick(preferenceScreen, preference);
    }

    public boolean onPreferenceChange(Preference preference, Object newValue) {
        String key = preference.getKey();
        if ("repeat_num".equals(key)) {
            String msg = (String) newValue;
            int repeatNum = Integer.parseInt(msg);
            CalendarUtils.setMarqueeRepeatNum(this, repeatNum);
            sendBroadcast(new Intent("org.belriren.calendar.refresh.marquee.repeatnum"));
            // With false returned below, the framework does not store newValue, so the list value
            // and its summary are set here by hand.
            repeatNumPreference.setValue(msg);
            repeatNumPreference.setSummary(entryValues[repeatNumPreference
                    .findIndexOfValue(msg)]);
        }
        return false;
    }

    public void onClick(DialogInterface dialog, int which) {
        if (which == DialogInterface.BUTTON_POSITIVE) {
            // After clearing, the list, checkbox and summaries are reloaded from the getters,
            // showing whatever defaults CalendarUtils returns. Only the general refresh broadcast
            // is sent, not the repeat-count one.
            CalendarUtils.clearAllMarqueeSettings(CalendarMarqueeSets.this);
            repeatNumPreference.setValue(String.valueOf(CalendarUtils
                    .getMarqueeRepeatNum(this)));
            repeatNumPreference.setSummary(entryValues[repeatNumPreference
                    .findIndexOfValue(String.valueOf(CalendarUtils
                            .getMarqueeRepeatNum(this)))]);
            openMarqueePreference
                    .setChecked(CalendarUtils.getMarqueeState(this));
            openMarqueePreference.setSummary(CalendarUtils.getMarqueeState(this)
                    ? R.string.marquee_open_str2 : R.string.marquee_open_str1);
            sendBroadcast(new Intent("org.belriren.calendar.refresh.marquee"));
        }

    }

}
