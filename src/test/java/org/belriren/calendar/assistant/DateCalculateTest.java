/*
 * Tests the date calculator opened from the daily assistant. open builds the screen from the
 * intent the assistant sends, pick sets a date through the picker a row opens, and click presses a
 * button and returns the result text, or null when the result view is hidden. The toggle buttons
 * switch between the interval, shift and solar-lunar sections. The tests cover day counts,
 * shifting forward and back, conversion both ways, rejected inputs, and an interval across a
 * daylight-saving change in New York.
 */
package org.belriren.calendar.assistant;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.DatePickerDialog;
import android.content.DialogInterface;
import android.os.Looper;
import android.view.View;
import android.widget.EditText;
import android.widget.TextView;
import java.util.TimeZone;
import org.belriren.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.shadows.ShadowDialog;
import org.robolectric.shadows.ShadowToast;

@RunWith(RobolectricTestRunner.class)
public class DateCalculateTest {

    private static CalendarDateCalculate open() {
        // The intent comes from tapping the date row on the assistant menu, as the app starts this
        // screen.
        return Robolectric.buildActivity(CalendarDateCalculate.class,
                AssistantScreens.open(R.id.date_calc_view)).setup().get();
    }

    /** Taps a date row and sets the date in the picker it opens (month 1-12). */
    private static void pick(CalendarDateCalculate a, int rowId, int year, int month, int day) {
        a.findViewById(rowId).performClick();
        DatePickerDialog dialog = (DatePickerDialog) ShadowDialog.getLatestDialog();
        // DatePicker months are 0-based, so month 3 (March) is passed as 2.
        dialog.updateDate(year, month - 1, day);
        // The positive button confirms the picked date into the row; idling runs the listener
        // before the test goes on.
        dialog.getButton(DialogInterface.BUTTON_POSITIVE).performClick();
        shadowOf(Looper.getMainLooper()).idle();
    }

    private static String click(CalendarDateCalculate a, int buttonId, int resultId) {
        a.findViewById(buttonId).performClick();
        TextView result = (TextView) a.findViewById(resultId);
        // A hidden result view yields null, which is how the tests detect rejected input.
        return result.getVisibility() == View.VISIBLE ? result.getText().toString() : null;
    }

    @Test
    public void intervalShiftAndConversion() {
        CalendarDateCalculate a = open();
        pick(a, R.id.linearLayout_jiange_start, 2024, 1, 1);
        pick(a, R.id.linearLayout_jiange_end, 2024, 3, 1);
        // 2024 is a leap year: 31 days of January plus 29 of February give 60.
        assertEquals("间隔 60 天", click(a, R.id.button2, R.id.textView_jiange_result));

        a.findViewById(R.id.toggleButton2).performClick();
        // Switching to the shift section hides the interval section.
        assertEquals(View.GONE, a.findViewById(R.id.linearLayout_jiange).getVisibility());
        pick(a, R.id.linearLayout_tuisuan_start, 2024, 1, 31);
        ((EditText) a.findViewById(R.id.editText1)).setText("10");
        String forward = click(a, R.id.button3, R.id.textView_tuisuan_result);
        // 31 January plus 10 days is 10 February 2024, a Saturday and 正月初一.
        assertTrue(forward, forward.startsWith("2024年02月10日 周六\n") && forward.contains("正月初一"));
        // radio1 switches to counting backwards: 31 January minus 10 is 21 January, a Sunday,
        // 腊月十一.
        a.findViewById(R.id.radio1).performClick();
        String back = click(a, R.id.button3, R.id.textView_tuisuan_result);
        assertTrue(back, back.startsWith("2024年01月21日 周日\n") && back.contains("腊月十一"));

        a.findViewById(R.id.toggleButton3).performClick();
        pick(a, R.id.linearLayout_yinyang_start, 2024, 2, 10);
        String lunar = click(a, R.id.button4, R.id.textView_yinyang_result);
        // Solar 10 February 2024 converts to 正月初一 of 甲辰年.
        assertTrue(lunar, lunar.contains("甲辰年") && lunar.contains("正月初一"));
        // radio3 reverses the direction, so the date picked next is read as lunar month 1, day 1
        // of 2024, which gives solar 10 February.
        a.findViewById(R.id.radio3).performClick();
        pick(a, R.id.linearLayout_yinyang_start, 2024, 1, 1);
        assertEquals("公历 2024年02月10日", click(a, R.id.button4, R.id.textView_yinyang_result));
    }

    @Test
    public void shiftInputErrorsKeepTheStartDate() {
        CalendarDateCalculate a = open();
        a.findViewById(R.id.toggleButton2).performClick();
        pick(a, R.id.linearLayout_tuisuan_start, 2024, 1, 31);
        EditText days = (EditText) a.findViewById(R.id.editText1);
        assertNull(click(a, R.id.button3, R.id.textView_tuisuan_result));
        // An empty field sets an error on the field and hides the result.
        assertEquals("请输入天数", days.getError().toString());

        // 3000000000 exceeds int's maximum of 2147483647, so it is rejected as too large.
        days.setText("3000000000");
        assertNull(click(a, R.id.button3, R.id.textView_tuisuan_result));
        assertEquals("您输入的数字过大", ShadowToast.getTextOfLatestToast());
        // 99999999 fits in an int but lands about 270,000 years out, so the calculation is refused
        // as out of range.
        days.setText("99999999");
        assertNull(click(a, R.id.button3, R.id.textView_tuisuan_result));
        assertEquals("%>_<%计算出错了,超出可算范围", ShadowToast.getTextOfLatestToast());

        // every query, good or bad, leaves the picked start date as it was
        days.setText("10");
        click(a, R.id.button3, R.id.textView_tuisuan_result);
        // If a query moved the start date, this second run would give 20 February instead of 10
        // February, 正月初一.
        assertTrue(click(a, R.id.button3, R.id.textView_tuisuan_result).contains("正月初一"));
    }

    @Test
    public void intervalOverASpringForwardCountsWholeDays() {
        // The default zone is saved and restored in finally, so other tests keep their own zone.
        TimeZone zone = TimeZone.getDefault();
        // In New York the clocks go forward between 9 and 11 March 2024, so the span is 47 hours,
        // and truncating 47/24 would give 1 instead of 2.
        TimeZone.setDefault(TimeZone.getTimeZone("America/New_York"));
        try {
            CalendarDateCalculate a = open();
            pick(a, R.id.linearLayout_jiange_start, 2024, 3, 9);
            pick(a, R.id.linearLayout_jiange_end, 2024, 3, 11);
            assertEquals("间隔 2 天", click(a, R.id.button2, R.id.textView_jiange_result));
        } finally {
            TimeZone.setDefault(zone);
        }
    }
}
