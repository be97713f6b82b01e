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
        shadowOf(Looper.getMainLooper()).idleFor(ms, TimeUnit.MILLISECONDS);
    }

    /** PagerCalendar as the splash starts it, with the agreement already accepted. */
    private static PagerCalendar open() {
        RuntimeEnvironment.getApplication().getSharedPreferences("mota", 0).edit()
                .putBoolean("isFirst", false).commit();
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class,
                new Intent(RuntimeEnvironment.getApplication(), PagerCalendar.class)).setup().visible().get();
        idle(300);
        return main;
    }

    private static String text(PagerCalendar main, int id) {
        return ((TextView) main.findViewById(id)).getText().toString();
    }

    @Test
    public void launcherOpensSplashThenCalendar() throws Exception {
        LoadingActivity splash = Robolectric.buildActivity(LoadingActivity.class).setup().get();
        assertNull(shadowOf(splash).getNextStartedActivity());
        Intent next = null;
        for (int i = 0; i < 40 && next == null; i++) {
            Thread.sleep(100);
            next = shadowOf(splash).getNextStartedActivity();
        }
        assertNotNull("splash opened nothing within 4 s", next);
        assertEquals(PagerCalendar.class.getName(), next.getComponent().getClassName());
        assertTrue(splash.isFinishing());
    }

    @Test
    public void agreementDialogOnFirstStartOnly() {
        Context app = RuntimeEnvironment.getApplication();
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class).setup().get();
        idle(300);
        Dialog dialog = ShadowDialog.getLatestDialog();
        assertTrue(dialog.isShowing());
        TextView msg = dialog.findViewById(R.id.diy_dialog_msg);
        ClickableSpan[] links = ((Spanned) msg.getText()).getSpans(0, msg.length(), ClickableSpan.class);
        assertEquals(2, links.length);
        links[0].onClick(msg);
        assertEquals("服务协议", shadowOf(main).getNextStartedActivity().getStringExtra("title"));
        links[1].onClick(msg);
        Intent privacy = shadowOf(main).getNextStartedActivity();
        assertEquals("隐私政策", privacy.getStringExtra("title"));
        WebActivity web = Robolectric.buildActivity(WebActivity.class, privacy).setup().get();
        assertEquals("file:///android_asset/yinsi.html",
                shadowOf((android.webkit.WebView) web.findViewById(R.id.webview)).getLastLoadedUrl());

        dialog.findViewById(R.id.diy_dialog_ok).performClick();
        assertFalse(dialog.isShowing());
        assertFalse(app.getSharedPreferences("mota", 0).getBoolean("isFirst", true));
        ShadowDialog.reset();
        Robolectric.buildActivity(PagerCalendar.class).setup();
        idle(300);
        assertNull(ShadowDialog.getLatestDialog());
    }

    @Test
    public void refusingTheAgreementCloses() {
        PagerCalendar main = Robolectric.buildActivity(PagerCalendar.class).setup().get();
        idle(300);
        ShadowDialog.getLatestDialog().findViewById(R.id.diy_dialog_cancle).performClick();
        assertTrue(main.isFinishing());
    }

    @Test
    public void monthPageShowsCurrentMonthAndTodayReturnsToIt() {
        PagerCalendar main = open();
        Calendar now = Calendar.getInstance();
        String month = now.get(Calendar.YEAR) + "年" + (now.get(Calendar.MONTH) + 1 < 10 ? "0" : "")
                + (now.get(Calendar.MONTH) + 1) + "月";
        assertEquals(month, text(main, R.id.solar));
        assertTrue(text(main, R.id.lunar).matches("..年 . 农历 .月"));
        CalendarPageView page = (CalendarPageView) ((android.widget.ViewSwitcher) main.findViewById(R.id.switcher)).getCurrentView();
        assertTrue(page.getWidth() > 0 && page.getHeight() > 0);

        main.findViewById(R.id.date_set_view).performClick();
        DatePickerDialog picker = (DatePickerDialog) ShadowDialog.getLatestDialog();
        picker.updateDate(2024, 2, 1);
        picker.getButton(DatePickerDialog.BUTTON_POSITIVE).performClick();
        idle(500);
        assertEquals("2024年03月", text(main, R.id.solar));
        assertEquals("甲辰年 龙 农历 正月", text(main, R.id.lunar));

        main.findViewById(R.id.go_Toady).performClick();
        idle(500);
        assertEquals(month, text(main, R.id.solar));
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
        assertEquals(main.getString(CalendarFestival.legalFestivalDetailsMap.get(holiday)), details.getText().toString());
        assertEquals(CalendarFestival.legalFestivalDrawableMap.get(holiday).intValue(),
                shadowOf(((android.widget.ImageView) main.findViewById(R.id.imageView1)).getDrawable()).getCreatedFromResId());

        View legal = main.findViewById(R.id.festival_details);
        main.findViewById(R.id.festival_prompt).performClick();
        idle(1000);
        assertEquals(View.VISIBLE, legal.getVisibility());
        assertEquals(View.GONE, main.findViewById(R.id.backgroud).getVisibility());
        main.findViewById(R.id.bt_back).performClick();
        idle(1000);
        assertEquals(View.GONE, legal.getVisibility());
        assertEquals(View.VISIBLE, main.findViewById(R.id.backgroud).getVisibility());
    }

    @Test
    public void settingsPopupOpensEachScreen() {
        PagerCalendar main = open();
        Class<?>[] screens = {GameActivity.class, CalendarDailyAssistant.class, CalendarEventMgr.class,
                CalendarPreference.class};
        for (int i = 0; i < screens.length; i++) {
            main.findViewById(R.id.settings).performClick();
            PopupWindow popup = shadowOf(RuntimeEnvironment.getApplication()).getLatestPopupWindow();
            assertTrue(popup.isShowing());
            ListView list = popup.getContentView().findViewById(R.id.lvGroup);
            assertEquals(4, list.getAdapter().getCount());
            list.performItemClick(null, i, i);
            assertEquals(screens[i].getName(), shadowOf(main).getNextStartedActivity().getComponent().getClassName());
            assertFalse(popup.isShowing());
        }
    }

    @Test
    public void backAsksBeforeLeaving() {
        PagerCalendar main = open();
        main.onKeyDown(KeyEvent.KEYCODE_BACK, new KeyEvent(KeyEvent.ACTION_DOWN, KeyEvent.KEYCODE_BACK));
        AlertDialog confirm = (AlertDialog) ShadowDialog.getLatestDialog();
        assertFalse(main.isFinishing());
        confirm.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
        idle(0);
        assertTrue(main.isFinishing());
    }
}
