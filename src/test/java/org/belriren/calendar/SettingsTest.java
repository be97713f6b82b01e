/*
 * Tests the settings screen and the home-screen widget, and provides the shared helpers openMain,
 * click and choose, which other tests such as PhotoBackgroundTest call. The settings test opens
 * the theme, marquee and introduction screens from their rows. It then picks a widget background
 * through the ListPreference dialog and checks that the value is stored, broadcast and shown again
 * by a new settings screen. It also checks that a theme result finishes settings with RESULT_OK.
 * The widget test creates a widget as a launcher would, checks its month, lunar and holiday texts,
 * and recolours it through the configure screen, which also closes at once when no widget id is
 * given.
 */
package org.belriren.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.graphics.drawable.ColorDrawable;
import android.os.Looper;
import android.preference.ListPreference;
import android.preference.Preference;
import android.preference.PreferenceActivity;
import android.view.View;
import android.widget.ImageView;
import android.widget.ListView;
import android.widget.TextView;

import java.util.Calendar;

import org.belriren.calendar.marquee.CalendarMarqueeSets;
import org.belriren.calendar.theme.ThemeActivity;
import org.belriren.calendar.util.CalendarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowAppWidgetManager;

@RunWith(RobolectricTestRunner.class)
public class SettingsTest {

	/** The main screen as the splash starts it, with the agreement already accepted. */
	public static PagerCalendar openMain() {
		// commit writes synchronously, so the flag is stored before the activity is built and
		// reads it.
		RuntimeEnvironment.getApplication().getSharedPreferences("mota", 0).edit()
				.putBoolean("isFirst", false).commit();
		// setup runs the activity through create, start and resume, so its views exist when tests
		// click them.
		return Robolectric.buildActivity(PagerCalendar.class,
				new Intent(RuntimeEnvironment.getApplication(), PagerCalendar.class)).setup().get();
	}

	/** Clicks the list row of a preference, as a tap on the settings list does. */
	public static void click(PreferenceActivity a, Preference p) {
		ListView lv = a.getListView();
		// Finds the row by identity with the preference; after clicking it the main looper is
		// idled so the started screen or dialog is recorded, and a missing row fails with the
		// preference title.
		for (int i = 0; i < lv.getAdapter().getCount(); i++) {
			if (lv.getAdapter().getItem(i) == p) {
				lv.performItemClick(null, i, i);
				shadowOf(Looper.getMainLooper()).idle();
				return;
			}
		}
		fail("not listed: " + p.getTitle());
	}

	/** Picks a row in the list dialog the ListPreference opened. */
	public static void choose(int which) {
		// The latest alert dialog is the one the ListPreference just opened; which is the row
		// position in its entry order.
		ListView lv = ShadowAlertDialog.getLatestAlertDialog().getListView();
		lv.performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void settingsListsAndOpensItsScreensAndStoresTheWidgetColour() {
		CalendarPreference a = Robolectric.buildActivity(CalendarPreference.class).setup().get();
		ListView lv = a.getListView();
		// Four rows; rows 0, 2 and 3 are opened by position, and the widget colour preference is
		// reached by its key.
		assertEquals(4, lv.getAdapter().getCount());

		click(a, (Preference) lv.getAdapter().getItem(0));
		// The theme screen is started for result; its intent is kept so a result can be delivered
		// to it at the end.
		Intent theme = shadowOf(a).getNextStartedActivityForResult().intent;
		assertEquals(ThemeActivity.class.getName(), theme.getComponent().getClassName());
		click(a, (Preference) lv.getAdapter().getItem(2));
		assertEquals(CalendarMarqueeSets.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		click(a, (Preference) lv.getAdapter().getItem(3));
		assertEquals(CalendarIntroduct.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());

		ListPreference bg = (ListPreference) a.findPreference("widget_bg");
		// A fresh install starts at value "0".
		assertEquals("0", bg.getValue());
		click(a, bg);
		choose(2);
		// Choosing row 2 stores the int 2, sets the preference value to "2" and sends the
		// widget-update broadcast as the first broadcast.
		assertEquals(2, CalendarUtils.getWidgetBgColor(a));
		assertEquals("2", bg.getValue());
		assertEquals("org.belriren.action.updateWidget",
				shadowOf(RuntimeEnvironment.getApplication()).getBroadcastIntents().get(0).getAction());
		// the list shows the stored colour when the screen opens again
		ListPreference again = (ListPreference) Robolectric.buildActivity(CalendarPreference.class)
				.setup().get().findPreference("widget_bg");
		// A new settings screen reads "2", so the choice outlives the screen that made it.
		assertEquals("2", again.getValue());

		// a theme picked on the theme page closes settings with RESULT_OK for its caller
		shadowOf(a).receiveResult(theme, Activity.RESULT_OK, null);
		// The theme result makes settings set RESULT_OK for its own caller and finish.
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		assertTrue(a.isFinishing());
	}

	/** Places the widget as a launcher does: create it, then run its configure screen. */
	@Test
	public void placedWidgetShowsThisMonthAndFollowsTheConfiguredColour() {
		ShadowAppWidgetManager widgets = shadowOf(AppWidgetManager.getInstance(RuntimeEnvironment.getApplication()));
		// createWidget builds the widget with the provider and layout, so the view holds what the
		// provider's first update drew.
		int id = widgets.createWidget(CalendarWidgetProvider.class, R.layout.calendar_widget);
		View widget = widgets.getViewFor(id);
		Calendar now = Calendar.getInstance();
		// Month is 0-based in Calendar, hence +1; March 2024, for example, gives "2024年03月".
		assertEquals(String.format("%d年%02d月", now.get(Calendar.YEAR), now.get(Calendar.MONTH) + 1),
				((TextView) widget.findViewById(R.id.widget_solar)).getText().toString());
		assertTrue(((TextView) widget.findViewById(R.id.widget_lunar)).getText().toString().startsWith("农历 "));
		String countdown = ((TextView) widget.findViewById(R.id.widget_festival)).getText().toString();
		// The festival line is either a countdown to a holiday or, on a holiday itself, a "today
		// is" label; the text is passed so a failure shows it.
		assertTrue(countdown, countdown.startsWith("距离节假日[") || countdown.startsWith("今天是："));
		// The month picture is a 300-pixel-wide bitmap.
		assertEquals(300, ((BitmapDrawable) ((ImageView) widget.findViewById(R.id.widget_month)).getDrawable())
				.getBitmap().getWidth());
		// Before configuring, the background is the clear widget colour.
		assertEquals(RuntimeEnvironment.getApplication().getColor(R.color.widget_bg_clear),
				((ColorDrawable) widget.getBackground()).getColor());

		// The configure intent carries the widget id, as a launcher sends it.
		Intent launch = new Intent(AppWidgetManager.ACTION_APPWIDGET_CONFIGURE)
				.setClass(RuntimeEnvironment.getApplication(), CalendarWidgetStyle.class)
				.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, id);
		CalendarWidgetStyle a = Robolectric.buildActivity(CalendarWidgetStyle.class, launch).setup().get();
		ListView lv = a.findViewById(R.id.listSelect);
		assertEquals(3, lv.getAdapter().getCount());
		// Row 1 of the three colour rows gives the dark background, and the widget view is redrawn
		// with it.
		lv.performItemClick(lv.getChildAt(1), 1, 1);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(a.getColor(R.color.widget_bg_dark),
				((ColorDrawable) widgets.getViewFor(id).getBackground()).getColor());
		assertEquals(Activity.RESULT_OK, shadowOf(a).getResultCode());
		// The result intent hands back the same widget id, with RESULT_OK, and the screen
		// finishes.
		assertEquals(id, shadowOf(a).getResultIntent().getIntExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, -1));
		assertTrue(a.isFinishing());

		// without a widget id the screen reports cancelled and closes at once
		CalendarWidgetStyle none = Robolectric.buildActivity(CalendarWidgetStyle.class).setup().get();
		assertTrue(none.isFinishing());
		assertEquals(Activity.RESULT_CANCELED, shadowOf(none).getResultCode());
	}
}
