/*
 * Robolectric tests of the main calendar screen and the splash screen before it. open() marks the
 * agreement as accepted in the "mota" preferences, so no dialog appears, then shows PagerCalendar
 * with a real window size. drag() and direct MotionEvents drive the month page, and idle()
 * advances the main looper's clock so posted animations and delays finish. The tests cover the
 * splash timing and the first-start agreement dialog. They also cover month changes by picker,
 * fling and slow drag, day taps, and the grid under a Monday-first locale. The rest cover the
 * holiday prompt view, the settings popup and the back-key confirmation.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.Intent;
import android.os.Looper;
import android.text.Spanned;
import android.text.style.ClickableSpan;
import android.view.KeyEvent;
import android.view.View;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.TextView;

import java.util.Calendar;
import java.util.concurrent.TimeUnit;

import org.belriren.calendar.assistant.CalendarDailyAssistant;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowDialog;

@RunWith(RobolectricTestRunner.class)
public class MainScreenTest {

    private static void idle(long ms) {
        // Advances the paused main looper's clock by ms and runs every task that falls due within
        // that time.
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** PagerCalendar as the splash starts it, with the agreement already accepted. */
    private static PagerCalendar open() {
        // isFirst = false is the flag the agreement dialog checks; commit() writes it before the
        // activity reads it.
        RuntimeEnvironment.getApplication().getSharedPreferences("mota", 0).edit()
                .putBoolean("isFirst", false).commit();
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class,
                new Intent(RuntimeEnvironment.getApplication(), PagerCalendar.class)).setup().visible().get();
        idle(300);
        return main;
    }

    private static CalendarPageView page(PagerCalendar main) {
        // The current child of the switcher is the month page on screen; the other child is the
        // page used for the next switch.
        return (CalendarPageView) ((android.widget.ViewSwitcher) main.findViewById(R.id.switcher)).getCurrentView();
    }

    /** A finger drag on the month page from (x0, y) to (x1, y), in the given number of 10 ms moves. */
    private static void drag(PagerCalendar main, float x0, float x1, float y, int moves) {
        CalendarPageView page = page(main);
        long t = android.os.SystemClock.uptimeMillis();
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x0, y, 0));
        for (int i = 1; i <= moves; i++) {
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * i, android.view.MotionEvent.ACTION_MOVE,
                    x0 + (x1 - x0) * i / moves, y, 0));
        }
        // With more than 2 moves, the finger rests 1000 ms before lifting, so there is no fling
        // and only the distance counts. With 2 or fewer, the up comes 10 ms later, which is a fast
        // fling. For example, moves = 2 lifts at t + 30, while moves = 20 lifts at t + 1200.
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 10 * moves + (moves > 2 ? 1000 : 10),
                android.view.MotionEvent.ACTION_UP, x1, y, 0));
        // One second covers the page-switch animation, so the labels are read after it settles.
        idle(1000);
    }

    private static String text(PagerCalendar main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensSplashThenCalendar() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        // The splash starts nothing at once; its delay has to pass first.
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        // Polls in real time, 40 × 100 ms, for up to 4 s.
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash opened nothing within 4 s", next);
        assertEquals(PagerCalendar.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());

        // A splash destroyed right away must not start the calendar even after 2.5 s.
        LoadingActivity left = Robolectric.buildActivity(LoadingActivity.class).setup().pause().stop().destroy().get();
        Thread.sleep(2500);
        assertNull(shadowOf(left).getNextStartedActivity());
    }

    @Test
    public void agreementDialogOnFirstStartOnly() {
        Context app = RuntimeEnvironment.getApplication();
        // No isFirst preference is set here, so this start counts as the first one and the
        // agreement dialog shows.
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class).setup().get();
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(R.id.diy_dialog_msg);
        ClickableSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        // The message holds exactly two links: the service agreement first, then the privacy
        // policy.
        assertEquals(2, links.length);
        links[0].onClick(msg);
        assertEquals("服务协议", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        links[1].onClick(msg);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals("file:///android_asset/yinsi.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        // Accepting hides the dialog and stores isFirst = false, so later starts skip it.
        dialog.findViewById(R.id.diy_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(app.getSharedPreferences("mota", 0).getBoolean("isFirst", true));
        // The reset clears the recorded dialog, so a null below means the second start showed
        // none.
        ShadowDialog.reset();
        Robolectric.buildActivity(PagerCalendar.class).setup();
        idle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementCloses() {
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class).setup().get();
        idle(300);
        // Refusing the agreement closes the main screen.
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_cancle).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void monthPageShowsCurrentMonthAndTodayReturnsToIt() {
        PagerCalendar main = open();
        Calendar now = Calendar.getInstance();
        // The expected heading is yyyy年MM月, with the month zero-padded to two digits.
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1 < 10 ? "0" : "")
                + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(month, text(main, R.id.solar));
        assertTrue(text(main, R.id.lunar).matches("..年 . 农历 .月"));
        assertTrue(page(main).getWidth() > 0 && page(main).getHeight() > 0);

        main.findViewById(R.id.date_set_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // The DatePicker counts months from 0, so 2 is March. 2024-03-01 falls in lunar 正月 of 甲辰,
        // the dragon year.
        picker.updateDate(2024, 2, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("2024年03月", text(main, R.id.solar));
        assertEquals("2024年03月", page(main).getSolarDate());
        assertEquals("甲辰年 龙 农历 正月", text(main, R.id.lunar));

        main.findViewById(R.id.go_Toady).performClick();
        idle(500);
        assertEquals(month, text(main, R.id.solar));
        assertEquals(month, page(main).getSolarDate());
    }

    @Test
    public void flingDragAndTapOnTheMonthPage() {
        PagerCalendar main = open();
        Calendar next = Calendar.getInstance();
        // Going to day 1 before adding a month keeps, for example, January 31 from rolling past
        // February.
        next.set(Calendar.DAY_OF_MONTH, 1);
        next.add(Calendar.MONTH, 1);
        String month = text(main, R.id.solar);
        int w = page(main).getWidth(), h = page(main).getHeight();
        // A fast leftward drag from 80% to 20% of the width shows the next month.
        drag(main, w * 0.8f, w * 0.2f, h / 2f, 2);
        assertEquals(new java.text.SimpleDateFormat("yyyy年MM月").format(next.getTime()), text(main, R.id.solar));
        // A slow drag back to the right, with 20 moves and a 1 s rest, returns to the starting
        // month.
        drag(main, w * 0.2f, w * 0.8f, h / 2f, 20);
        assertEquals(month, text(main, R.id.solar));
        assertEquals(month, page(main).getSolarDate());

        CalendarPageView page = page(main);
        // the frame the screen shows before a finger can tap it: drawing sizes the cells
        page.draw(new android.graphics.Canvas(android.graphics.Bitmap.createBitmap(w, h, android.graphics.Bitmap.Config.ARGB_8888)));
        int col = 0;
        // Finds the first column in grid row 2 that holds a day of the current month.
        while (!page.mCursor.isWithinCurrentMonth(2, col)) {
            col++;
        }
        long t = android.os.SystemClock.uptimeMillis();
        // x is the centre of that column out of 7. y skips the header bar and goes 2.5 rows down,
        // taking each of 6 rows as h/6, which is the centre of row 2.
        float x = (col + 0.5f) * w / 7, y = main.getResources().getDimensionPixelSize(R.dimen.header_bar) + 2.5f * (h / 6f);
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, x, y, 0));
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, x, y, 0));
        idle(500);
        Intent day = shadowOf(main).getNextStartedActivity();
        assertEquals(CalendarMonthInfo.class.getName(), day.getComponent().getClassName());
        Calendar now = Calendar.getInstance();
        assertEquals(now.get(Calendar.YEAR), day.getIntExtra("year", 0));
        assertEquals(now.get(Calendar.MONTH) + 1, day.getIntExtra("month", 0));
        // A tap opens day details for the current year, the 1-based month, and the day under the
        // tapped cell.
        assertEquals(page.mCursor.getDayAt(2, col), day.getIntExtra("day", 0));
    }

    @Test
    public void dragLeftThenBackRightGoesToThePreviousMonth() {
        PagerCalendar main = open();
        Calendar prev = Calendar.getInstance();
        prev.set(Calendar.DAY_OF_MONTH, 1);
        // Day 1 keeps the month subtraction from overflowing at month ends, for example March 31
        // going back to February.
        prev.add(Calendar.MONTH, -1);
        CalendarPageView page = page(main);
        int w = page.getWidth(), y = page.getHeight() / 2;
        long t = android.os.SystemClock.uptimeMillis();
        // left past the threshold, back right past the start, held still, released: no fling
        float[] xs = {w * 0.5f, w * 0.4f, w * 0.2f, w * 0.4f, w * 0.6f, w * 0.9f, w * 0.9f};
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, xs[0], y, 0));
        for (int i = 1; i < xs.length; i++) {
            // Moves 1 to 5 come 10 ms apart; the sixth repeats the last point at 1000 ms, so the
            // finger holds still before the up at 1100 ms. The net movement is rightward, from 0.5
            // to 0.9 of the width.
            page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + (i < 6 ? 10 * i : 1000),
                    android.view.MotionEvent.ACTION_MOVE, xs[i], y, 0));
        }
        page.dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 1100, android.view.MotionEvent.ACTION_UP, xs[6], y, 0));
        idle(1000);
        String month = new java.text.SimpleDateFormat("yyyy年MM月").format(prev.getTime());
        assertEquals(month, text(main, R.id.solar));
        assertEquals(month, page(main).getSolarDate());
    }

    @Test
    public void mondayFirstLocaleKeepsTheGridUnderItsSundayTitles() {
        java.util.Locale locale = java.util.Locale.getDefault();
        // In the German locale, weeks start on Monday, while the grid's titles start on Sunday.
        java.util.Locale.setDefault(java.util.Locale.GERMANY);
        try {
            Calendar first = Calendar.getInstance();
            first.set(Calendar.DAY_OF_MONTH, 1);
            // The 1st's column in a Sunday-first row. For example, a Wednesday (4) gives column 3.
            int sundayColumn = first.get(Calendar.DAY_OF_WEEK) - Calendar.SUNDAY;
            // Both the page's cursor and the CalendarBitmapUtil cursor must place day 1 by
            // Sunday-first columns.
            CalendarMonthCursor[] grids = {page(open()).mCursor,
                    new CalendarBitmapUtil(RuntimeEnvironment.getApplication()).mCursor};
            for (CalendarMonthCursor grid : grids) {
                // The cell just left of day 1, if there is one, must fall outside the current
                // month.
                assertFalse(sundayColumn > 0 && grid.isWithinCurrentMonth(0, sundayColumn - 1));
                assertEquals(1, grid.getDayAt(0, sundayColumn));
            }
        } finally {
            // Restores the default locale so that later tests keep their own week start.
            java.util.Locale.setDefault(locale);
        }
    }

    @Test
    public void promptCountsDownAndFlipsToTheHolidayView() {
        PagerCalendar main = open();
        String prompt = text(main, R.id.festival_prompt);
        java.util.regex.Matcher m = java.util.regex.Pattern
                .compile("温馨提示(，距离下一个法定节假日：\\[|：今天是法定节假日：)(.+?)[\\]，].*").matcher(prompt);
        assertTrue(prompt, m.matches());
        String holiday = m.group(2);
        TextView details = main.findViewById(R.id.legal_fes_details);
        // The holiday view shows that holiday's description and picture from the legal holiday
        // maps.
        assertEquals(main.getString(CalendarFestival.legalFestivalDetailsMap.get(holiday)), details.getText().toString());
        assertEquals(CalendarFestival.legalFestivalDrawableMap.get(holiday).intValue(),
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        View legal = main.findViewById(R.id.festival_details);
        // Tapping the prompt shows the holiday view and hides the calendar background.
        main.findViewById(R.id.festival_prompt).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, legal.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.backgroud).getVisibility());
        // bt_back reverses the flip.
        main.findViewById(R.id.bt_back).performClick();
        idle(1000);
        assertEquals(View.GONE, legal.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.backgroud).getVisibility());
        long t = android.os.SystemClock.uptimeMillis();
        // A tap near the page's top-left corner, at (10, 2), opens the holiday view as well.
        page(main).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t, android.view.MotionEvent.ACTION_DOWN, 10, 2, 0));
        page(main).dispatchTouchEvent(android.view.MotionEvent.obtain(t, t + 50, android.view.MotionEvent.ACTION_UP, 10, 2, 0));
        idle(1000);
        assertEquals(View.VISIBLE, legal.getVisibility());
        // image_back also closes the holiday view.
        main.findViewById(R.id.image_back).performClick();
        idle(1000);
        assertEquals(View.GONE, legal.getVisibility());
    }

    @Test
    public void settingsPopupOpensEachScreen() {
        PagerCalendar main = open();
        Class<?>[] screens = {GameActivity.class, CalendarDailyAssistant.class, CalendarEventMgr.class,
                CalendarPreference.class};
        for (int i = 0; i < screens.length; i++) {
            // The popup is opened again on each pass, since choosing a row closes it.
            main.findViewById(R.id.settings).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView list = popup.getContentView().findViewById(R.id.lvGroup);
            // The popup has four rows, which open the games, the assistant, the notes manager and
            // the settings, in that order.
            assertEquals(4, list.getAdapter().getCount());
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        PagerCalendar main = open();
        // Back does not leave at once; it shows a confirmation dialog first.
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        // idle(0) runs tasks already posted by the button without moving the clock.
        idle(0);
        assertTrue(main.isFinishing());
    }
}
