/*
 * Checks the marquee settings against both their stored values and the festival prompt on the main
 * screen. That screen is opened first and never reopened, so every change must reach the live
 * TextView. A repeat count, a font size, the marquee switched off and a confirmed reset are each
 * read back three ways: through CalendarUtils, through the preference summaries, and through the
 * prompt's repeat limit, text size and ellipsize.
 */
package org.belriren.calendar.marquee;

import static org.belriren.calendar.SettingsTest.choose;
import static org.belriren.calendar.SettingsTest.click;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.content.Intent;
import android.os.Looper;
import android.preference.CheckBoxPreference;
import android.preference.ListPreference;
import android.text.TextUtils;
import android.util.TypedValue;
import android.widget.TextView;

import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.SettingsTest;
import org.belriren.calendar.util.CalendarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class MarqueeSetsTest {

	/**
	 * getTextSize reports pixels, so the expected size is converted from sp with the same display
	 * metrics and compared within 0.01.
	 */
	private static float sp(TextView v, int size) {
		return TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, size, v.getResources().getDisplayMetrics());
	}

	@Test
	public void settingsAreStoredAndTheMainPromptFollows() {
		PagerCalendar main = SettingsTest.openMain();
		TextView prompt = main.findViewById(R.id.festival_prompt);
		CalendarMarqueeSets s = Robolectric.buildActivity(CalendarMarqueeSets.class).setup().get();
		String[] repeat = s.getResources().getStringArray(R.array.repeat_entries);
		CheckBoxPreference on = (CheckBoxPreference) s.findPreference("marquee");
		ListPreference count = (ListPreference) s.findPreference("repeat_num");
		assertTrue(on.isChecked());
		assertEquals(repeat[0], count.getSummary());

		click(s, count);
		// Index 2 gives repeat[2] as the summary and a stored repeat count of 3.
		choose(2);
		assertEquals(3, CalendarUtils.getMarqueeRepeatNum(s));
		assertEquals(repeat[2], count.getSummary());
		assertEquals(3, prompt.getMarqueeRepeatLimit());

		click(s, s.findPreference("font_set"));
		Intent fontScreen = shadowOf(s).getNextStartedActivity();
		CalendarMarqueeFontSet f = Robolectric.buildActivity(CalendarMarqueeFontSet.class, fontScreen).setup().get();
		ListPreference size = (ListPreference) f.findPreference("font_size_key");
		assertEquals("16", size.getValue());
		click(f, size);
		// Index 4 stores size 20, which is read back both from CalendarUtils and as the list's
		// string value.
		choose(4);
		assertEquals(20, CalendarUtils.getFontSize(f));
		assertEquals("20", size.getValue());
		assertEquals(sp(prompt, 20), prompt.getTextSize(), 0.01f);

		click(s, on);
		assertFalse(CalendarUtils.getMarqueeState(s));
		assertEquals(s.getString(R.string.marquee_open_str1), on.getSummary());
		// With the marquee off, the count is disabled, and the prompt has no ellipsize at all
		// rather than a different mode.
		assertFalse(count.isEnabled());
		assertNull(prompt.getEllipsize());

		// reset: OK restores the defaults everywhere
		click(s, s.findPreference("reset_default_mode"));
		ShadowAlertDialog.getLatestAlertDialog().getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		// Idling the main looper lets the reset finish before the restored values are read.
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(on.isChecked());
		assertEquals(s.getString(R.string.marquee_open_str2), on.getSummary());
		assertEquals("-1", count.getValue());
		assertEquals(repeat[0], count.getSummary());
		assertEquals(16, CalendarUtils.getFontSize(s));
		assertEquals(TextUtils.TruncateAt.MARQUEE, prompt.getEllipsize());
		// A limit of -1 makes a TextView marquee repeat without end, matching the stored default
		// "-1".
		assertEquals(-1, prompt.getMarqueeRepeatLimit());
		assertEquals(sp(prompt, 16), prompt.getTextSize(), 0.01f);
	}
}
