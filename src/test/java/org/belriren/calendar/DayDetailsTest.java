/*
 * Robolectric tests of the day details page (CalendarMonthInfo) and the festival details page it
 * opens (CalendarFesDetail). openDay() sends the same year/month/day extras that a tapped calendar
 * cell sends, with month counted 1–12. The tests then read texts from the page currently shown
 * inside the ViewSwitcher. They move between days with real touch swipes and with buttons, walk
 * the options menu, and follow the festival view through to the plan screen.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Intent;
import android.os.Looper;
import android.os.Process;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.widget.ImageButton;
import android.widget.TextView;
import android.widget.ViewSwitcher;

import org.belriren.calendar.assistant.CalendarDailyAssistant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.fakes.RoboMenu;
import org.robolectric.fakes.RoboMenuItem;
import org.robolectric.shadows.ShadowProcess;

/** 每日详情（CalendarMonthInfo）与节日详情（CalendarFesDetail）。 */
@RunWith(RobolectricTestRunner.class)
public class DayDetailsTest {

	/** The extras CalendarPageView.switchViews sends for a tapped day. */
	public static CalendarMonthInfo openDay(int year, int month, int day) {
		// February 10, 2024 is 春节, so openDay(2024, 2, 10) shows a festival.
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarMonthInfo.class);
		intent.putExtra("day", day);
		intent.putExtra("month", month);
		intent.putExtra("year", year);
		return Robolectric.buildActivity(CalendarMonthInfo.class, intent).setup().get();
	}

	/** A view of the day page on screen. */
	static <T extends View> T current(Activity a, int id) {
		// The switcher holds two pages with the same ids, so lookups go through the current view
		// to avoid reading the hidden page.
		return ((ViewSwitcher) a.findViewById(R.id.viewSwitcher)).getCurrentView().findViewById(id);
	}

	static String text(Activity a, int id) {
		return ((TextView) current(a, id)).getText().toString();
	}

	public static void click(Activity a, int id) {
		current(a, id).performClick();
	}

	/** A real finger swipe through the window's touch dispatch. */
	static void swipe(Activity a, float fromX, float toX, float fromY, float toY) {
		// Down, one move at the midpoint and up, 30 ms apart, all with the same start time, so a
		// gesture detector sees a single quick stroke.
		long t = SystemClock.uptimeMillis();
		a.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, fromX, fromY, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 30, MotionEvent.ACTION_MOVE,
				(fromX + toX) / 2, (fromY + toY) / 2, 0));
		a.dispatchTouchEvent(MotionEvent.obtain(t, t + 60, MotionEvent.ACTION_UP, toX, toY, 0));
		// Idling the main looper runs any posted work, such as the switcher's page change, before
		// the test reads the texts.
		shadowOf(Looper.getMainLooper()).idle();
	}

	@Test
	public void dayDetailsShowTheDayAndMoveByFlings() {
		CalendarMonthInfo a = openDay(2024, 2, 10);
		String line = text(a, R.id.day_info_txt);
		// 2024-02-10 was a Saturday, so the day line must hold the year, the zero-padded month,
		// the day and 周六.
		assertTrue(line, line.contains("2024") && line.contains("02") && line.contains("10")
				&& line.contains("周六"));
		assertEquals("春节", text(a, R.id.festival_title));
		assertEquals(a.getString(CalendarFestival.lunarFestivalMap.get("春节")),
				text(a, R.id.fes_info_txt));

		// A leftward swipe (x 300 → 40) moves forward one day, to February 11, which is 初二.
		swipe(a, 300, 40, 200, 220);
		assertTrue(text(a, R.id.day_info_txt).contains("11"));
		assertEquals("初二", text(a, R.id.festival_title));
		// Two rightward swipes move back two days: 11 → 10 → 09.
		swipe(a, 40, 300, 200, 200);
		swipe(a, 40, 300, 200, 200);
		assertTrue(text(a, R.id.day_info_txt).contains("09"));
		// a mostly vertical move is no fling
		swipe(a, 200, 150, 50, 400);
		assertTrue(text(a, R.id.day_info_txt).contains("09"));

		// the note button shows the platform's edit icon, so its purpose can be read
		ImageButton note = current(a, R.id.btn_edit_note);
		assertEquals(android.R.drawable.ic_menu_edit, shadowOf(note.getDrawable()).getCreatedFromResId());
		click(a, R.id.btn_edit_note);
		assertEquals(CalendarEventMgr.class.getName(),
				shadowOf(a).getNextStartedActivity().getComponent().getClassName());
	}

	@Test
	public void optionsMenuOpensAssistantNotesSettingsAndExits() {
		CalendarMonthInfo a = openDay(2024, 2, 10);
		// A RoboMenu lets the options menu be filled and its items clicked without showing a
		// window.
		RoboMenu menu = new RoboMenu(a);
		a.onCreateOptionsMenu(menu);
		Class<?>[] targets = {CalendarDailyAssistant.class, CalendarEventMgr.class,
				CalendarPreference.class};
		for (int i = 0; i < targets.length; i++) {
			((RoboMenuItem) menu.findItem(i)).click();
			assertEquals(targets[i].getName(),
					shadowOf(a).getNextStartedActivity().getComponent().getClassName());
		}
		((RoboMenuItem) menu.findItem(3)).click();
		assertTrue(a.isFinishing());
		assertTrue(ShadowProcess.wasKilled(Process.myPid()));
	}

	@Test
	public void festivalPageFromDayDetailsMovesByDayAndOpensPlan() {
		CalendarMonthInfo day = openDay(2024, 2, 10);
		// The festival area of the day page starts CalendarFesDetail, and that same intent is used
		// to build it.
		click(day, R.id.festival_info_view);
		Intent sent = shadowOf(day).getNextStartedActivity();
		assertEquals(CalendarFesDetail.class.getName(), sent.getComponent().getClassName());
		CalendarFesDetail a = Robolectric.buildActivity(CalendarFesDetail.class, sent).setup().get();
		assertEquals("春节", text(a, R.id.festival_info_title1));
		// The details page writes the solar date as yyyy年MM月dd日.
		assertEquals("2024年02月10日", text(a, R.id.festival_info_title2));
		assertEquals(a.getString(CalendarFestival.lunarFestivalMap.get("春节")),
				text(a, R.id.festival_info_details));

		// day_next_btn moves one day forward, 10 → 11.
		click(a, R.id.day_next_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("初二", text(a, R.id.festival_info_title1));
		assertEquals("2024年02月11日", text(a, R.id.festival_info_title2));
		// Two presses of day_forward_btn move back two days, 11 → 09.
		click(a, R.id.day_forward_btn);
		click(a, R.id.day_forward_btn);
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals("2024年02月09日", text(a, R.id.festival_info_title2));
		// As on the day page, a leftward swipe moves one day forward, 09 → 10.
		swipe(a, 300, 40, 200, 200);
		assertEquals("2024年02月10日", text(a, R.id.festival_info_title2));

		click(a, R.id.fes_plan);
		Intent plan = shadowOf(a).getNextStartedActivity();
		assertEquals(CalendarIntroduct.class.getName(), plan.getComponent().getClassName());
		CalendarIntroduct p = Robolectric.buildActivity(CalendarIntroduct.class, plan).setup().get();
		// The plan screen shows its text with the same two-tab prefix as the about text.
		assertEquals("\t\t" + p.getString(R.string.fes_plan_str),
				((TextView) p.findViewById(R.id.plan)).getText().toString());
	}

	/** 初二/初三 outside the first lunar month is no festival: the lunar date is the title. */
	@Test
	public void secondDayOfOtherLunarMonthShowsLunarDate() {
		// April 10, 2024 is lunar 三月初二, which is no festival.
		CalendarMonthInfo day = openDay(2024, 4, 10);
		assertEquals("甲辰年(龙)三月初二", text(day, R.id.festival_title));
		assertEquals(day.getString(R.string.no_fes_str), text(day, R.id.fes_info_txt));

		click(day, R.id.festival_info_view);
		CalendarFesDetail a = Robolectric.buildActivity(CalendarFesDetail.class,
				shadowOf(day).getNextStartedActivity()).setup().get();
		// On the details page, the cyclical year and the lunar date are split onto two lines.
		assertEquals("甲辰年(龙)\n三月初二", text(a, R.id.festival_info_title1));
		assertEquals("2024年04月10日", text(a, R.id.festival_info_title2));
		assertEquals(a.getString(R.string.no_fes_str), text(a, R.id.festival_info_details));
		click(a, R.id.day_next_btn);
		assertEquals("甲辰年(龙)\n三月初三", text(a, R.id.festival_info_title1));
		assertEquals("2024年04月11日", text(a, R.id.festival_info_title2));
	}
}
