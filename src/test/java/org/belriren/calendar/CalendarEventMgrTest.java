/*
 * Robolectric tests that drive the notes activity through its real views, dialogs and menu, then
 * read the SQLite table with a separate DBHelper to confirm what was stored. Each test starts with
 * fresh app data, which the first open seeds with one introductory note. The helpers idle the main
 * looper after each action, so posted work and dialog results are applied before the asserts. Rows
 * are addressed by list position, which the notes' dates decide.
 */
package org.belriren.calendar;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.DialogInterface;
import android.content.Intent;
import android.database.Cursor;
import android.os.Looper;
import android.os.SystemClock;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;
import android.widget.EditText;
import android.widget.ListView;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.List;
import java.util.concurrent.TimeUnit;

import org.belriren.calendar.database.DBHelper;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowLooper;
import org.robolectric.shadows.ShadowToast;

/** 记事本：列表、新增、修改、删除、清空，经真实界面与 SQLite 数据库。 */
@RunWith(RobolectricTestRunner.class)
public class CalendarEventMgrTest {

    /** 与 PagerCalendar 菜单、CalendarMonthInfo 一样，不带 extra 启动。 */
    private CalendarEventMgr open() {
        // setup() takes the activity through create, start and resume; the idle then runs the work
        // it posted.
        CalendarEventMgr a = Robolectric.buildActivity(CalendarEventMgr.class,
                new Intent(RuntimeEnvironment.getApplication(), CalendarEventMgr.class)).setup().get();
        shadowOf(Looper.getMainLooper()).idle();
        return a;
    }

    /** 表中各行 "ID|内容|note_date|note_time"，按日期升序。 */
    private List<String> dbRows() {
        DBHelper h = new DBHelper(RuntimeEnvironment.getApplication());
        Cursor c = h.loadAll();
        List<String> rows = new ArrayList<String>();
        while (c.moveToNext()) {
            rows.add(c.getInt(0) + "|" + c.getString(1) + "|" + c.getLong(2) + "|" + c.getLong(3));
        }
        c.close();
        h.close();
        return rows;
    }

    private String rowText(CalendarEventMgr a, int pos) {
        shadowOf(Looper.getMainLooper()).idle();
        // getChildAt counts from the first visible row, so pos is a list position only while the
        // list is scrolled to the top.
        View row = a.mListNotes.getChildAt(pos);
        return ((TextView) row.findViewById(R.id.note_item_content)).getText().toString();
    }

    private void click(Dialog d, int id) {
        // Clicks a view inside a dialog and lets its handler's posted work run.
        d.findViewById(id).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void clickMenuClear(CalendarEventMgr a) {
        // Fires the options-menu item with id 0, which these tests use as "clear all".
        shadowOf(a).getOptionsMenu().performIdentifierAction(0, 0);
        shadowOf(Looper.getMainLooper()).idle();
    }

    private void press(AlertDialog d, int which) {
        d.getButton(which).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    /** 真实的长按：按下、等过长按时限、再抬起。 */
    private void longPress(CalendarEventMgr a, int pos) {
        View row = a.mListNotes.getChildAt(pos);
        // Touches at x = 20, halfway down the row.
        float y = row.getTop() + row.getHeight() / 2f;
        long t = SystemClock.uptimeMillis();
        a.mListNotes.dispatchTouchEvent(MotionEvent.obtain(t, t, MotionEvent.ACTION_DOWN, 20, y, 0));
        // Moves the looper past twice the long-press timeout, so the pending long-press callback
        // fires while the finger is still down.
        ShadowLooper.idleMainLooper(2 * ViewConfiguration.getLongPressTimeout(), TimeUnit.MILLISECONDS);
        // The up event reuses downTime t, so it ends the same gesture.
        a.mListNotes.dispatchTouchEvent(MotionEvent.obtain(t, SystemClock.uptimeMillis(),
                MotionEvent.ACTION_UP, 20, y, 0));
        shadowOf(Looper.getMainLooper()).idle();
    }

    @Test
    public void firstOpenListsIntroductoryNoteOnce() {
        CalendarEventMgr a = open();
        // The seeded note is the about text followed by two newlines.
        String intro = a.getString(R.string.about_simple_calendar_str) + "\n\n";
        assertEquals(1, a.mListNotes.getCount());
        assertEquals(intro, rowText(a, 0));
        assertEquals(View.GONE, a.findViewById(R.id.no_notes_str).getVisibility());

        a.finish();
        // Reopening must not seed a second copy: the list and the table both still hold one row.
        a = open();
        assertEquals(1, a.mListNotes.getCount());
        assertEquals(1, dbRows().size());
    }

    @Test
    public void addSavesNoteWithDateAndTimeAndRefusesEmptyText() {
        CalendarEventMgr a = open();
        a.findViewById(R.id.btn_add_event).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        EditText text = (EditText) d.findViewById(R.id.note_content);

        // With empty text the field gets an error, the dialog stays open and nothing is written.
        click(d, R.id.btn_submit);
        assertEquals(a.getString(R.string.text_empty_str), text.getError().toString());
        assertTrue(d.isShowing());
        assertEquals(1, dbRows().size());

        click(d, R.id.note_date);
        DatePickerDialog dp = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // Months are 0-based, so 4 is May; the check at the end prints the raw month and expects
        // 4.
        dp.updateDate(2030, 4, 6);
        press(dp, DialogInterface.BUTTON_POSITIVE);
        // imgBtn2 opens the time picker.
        click(d, R.id.imgBtn2);
        TimePickerDialog tp = (TimePickerDialog) ShadowDialog.getLatestDialog();
        tp.updateTime(21, 45);
        press(tp, DialogInterface.BUTTON_POSITIVE);
        text.setText("买菜");
        click(d, R.id.btn_submit);

        assertFalse(d.isShowing());
        assertEquals(a.getString(R.string.save_success), ShadowToast.getTextOfLatestToast());
        List<String> rows = dbRows();
        assertEquals(2, rows.size());
        // The new 2030 note sorts after the seeded one; the pipe is escaped because split takes a
        // regex.
        String[] f = rows.get(1).split("\\|");
        assertEquals("买菜", f[1]);
        // The date and time columns hold the same millisecond value.
        assertEquals(f[2], f[3]);
        Calendar c = Calendar.getInstance();
        c.setTimeInMillis(Long.parseLong(f[3]));
        assertEquals("2030-4-6 21:45", c.get(Calendar.YEAR) + "-" + c.get(Calendar.MONTH) + "-"
                + c.get(Calendar.DAY_OF_MONTH) + " " + c.get(Calendar.HOUR_OF_DAY) + ":" + c.get(Calendar.MINUTE));
        assertEquals(2, a.mListNotes.getCount());
        assertEquals("买菜", rowText(a, 1));
        View row = a.mListNotes.getChildAt(1);
        // The row shows the stored millis through the activity's own formatters.
        assertEquals(a.formatDateStr(c.getTimeInMillis()),
                ((TextView) row.findViewById(R.id.note_item_date)).getText().toString());
        assertEquals(a.formatTimeStr(c.getTimeInMillis()),
                ((TextView) row.findViewById(R.id.note_item_time)).getText().toString());
    }

    @Test
    public void tappingRowEditsThatNote() {
        // Opening once first seeds the introductory note, so the inserted 2000 note joins it.
        open().finish();
        DBHelper h = new DBHelper(RuntimeEnvironment.getApplication());
        h.save("旧记事", 946684800000L, 946684800000L); // 2000 年，排在第 0 行
        h.close();
        String old = dbRows().get(0);
        CalendarEventMgr a = open();

        // Position 1 is the seeded note, now that the 2000 note sorts first.
        shadowOf(a.mListNotes).performItemClick(1);
        Dialog d = ShadowDialog.getLatestDialog();
        EditText text = (EditText) d.findViewById(R.id.note_content);
        assertEquals(a.getString(R.string.about_simple_calendar_str) + "\n\n", text.getText().toString());
        // dataTimes and dataIds follow the list positions.
        long when = a.dataTimes.get(1);
        assertEquals(a.formatDateStr(when), ((TextView) d.findViewById(R.id.note_date)).getText().toString());
        assertEquals(a.formatTimeStr(when), ((TextView) d.findViewById(R.id.note_time)).getText().toString());

        text.setText("改过的");
        click(d, R.id.btn_submit);
        assertEquals(a.getString(R.string.update_success), ShadowToast.getTextOfLatestToast());
        List<String> rows = dbRows();
        assertEquals(2, rows.size());
        // The other row is unchanged in every column.
        assertEquals(old, rows.get(0));
        // The edit keeps the row's id, so it updates in place rather than inserting a new row.
        assertTrue(rows.get(1), rows.get(1).startsWith(a.dataIds.get(1) + "|改过的|"));
        assertEquals("改过的", rowText(a, 1));
    }

    @Test
    public void longPressOffersViewAndDelete() {
        open().finish();
        DBHelper h = new DBHelper(RuntimeEnvironment.getApplication());
        h.save("第二条", 4102444800000L, 4102444800000L); // 2100 年，排在第 1 行
        h.close();
        CalendarEventMgr a = open();

        longPress(a, 0);
        Dialog options = ShadowDialog.getLatestDialog(); // 抬起后不应再弹出编辑框
        assertTrue(options instanceof CalendarListDialog);
        ListView choices = (ListView) options.findViewById(R.id.listSelectItem);
        assertEquals(a.getString(R.string.view_event), choices.getItemAtPosition(0));
        assertEquals(a.getString(R.string.del_event), choices.getItemAtPosition(1));

        // Delete asks for confirmation first; only the positive button removes the row.
        shadowOf(choices).performItemClick(1);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.del_event), shadowOf(confirm).getTitle().toString());
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        // Confirming also closes the options dialog; the seeded row is gone and 第二条 moves up to
        // position 0.
        assertFalse(options.isShowing());
        assertEquals(a.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        List<String> rows = dbRows();
        assertEquals(1, rows.size());
        assertTrue(rows.get(0).contains("|第二条|"));
        assertEquals(1, a.mListNotes.getCount());
        assertEquals("第二条", rowText(a, 0));

        // “查看”打开该行的编辑框
        longPress(a, 0);
        options = ShadowDialog.getLatestDialog();
        // View opens the edit dialog filled with that note and closes the options list.
        shadowOf((ListView) options.findViewById(R.id.listSelectItem)).performItemClick(0);
        Dialog edit = ShadowDialog.getLatestDialog();
        assertTrue(edit instanceof CalendarEventMgrDialog);
        assertEquals("第二条", ((EditText) edit.findViewById(R.id.note_content)).getText().toString());
        assertFalse(options.isShowing());
    }

    @Test
    public void menuClearsAllNotesAfterConfirming() {
        CalendarEventMgr a = open();
        clickMenuClear(a);
        AlertDialog confirm = ShadowAlertDialog.getLatestAlertDialog();
        assertEquals(a.getString(R.string.clear_confirm_str), shadowOf(confirm).getTitle().toString());
        // After clearing, the table and list are empty and the empty-state label shows.
        press(confirm, DialogInterface.BUTTON_POSITIVE);

        assertEquals(a.getString(R.string.del_success), ShadowToast.getTextOfLatestToast());
        assertEquals(0, dbRows().size());
        assertEquals(0, a.mListNotes.getCount());
        assertEquals(View.VISIBLE, a.findViewById(R.id.no_notes_str).getVisibility());

        clickMenuClear(a);
        // With nothing to clear, no new confirmation opens: the latest alert is still the old one,
        // and a toast says there are no notes.
        assertSame(confirm, ShadowAlertDialog.getLatestAlertDialog());
        assertEquals(a.getString(R.string.no_notes_str), ShadowToast.getTextOfLatestToast());
    }

    @Test
    public void cancelButtonsChangeNothing() {
        CalendarEventMgr a = open();
        List<String> before = dbRows();

        a.findViewById(R.id.btn_add_event).performClick();
        Dialog d = ShadowDialog.getLatestDialog();
        ((EditText) d.findViewById(R.id.note_content)).setText("不存");
        // Cancel closes the add dialog without saving the typed text.
        click(d, R.id.btn_cancel);
        assertFalse(d.isShowing());

        clickMenuClear(a);
        // Negative button on the clear confirmation.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);

        longPress(a, 0);
        Dialog options = ShadowDialog.getLatestDialog();
        shadowOf((ListView) options.findViewById(R.id.listSelectItem)).performItemClick(1);
        // Declining the delete still closes the options dialog.
        press(ShadowAlertDialog.getLatestAlertDialog(), DialogInterface.BUTTON_NEGATIVE);
        assertFalse(options.isShowing());

        // The table matches its state before this test's actions.
        assertEquals(before, dbRows());
        assertEquals(1, a.mListNotes.getCount());
        // None of the cancelled actions showed a toast.
        assertNull(ShadowToast.getTextOfLatestToast());
    }
}
