/*
 * Robolectric tests of the festival list screen, which is opened with a "category" extra the way
 * PagerCalendar opens it. Each test calls open(), which checks the heading and row count and
 * collects the row labels. It then taps one row and expects a browser ACTION_VIEW intent for that
 * row's link. Finally it taps the last row and expects nothing to start and an error toast to
 * appear. The tests then check chosen labels in the list that open() returns.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNull;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.widget.ListView;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 法定节假日与传统节日列表。 */
@RunWith(RobolectricTestRunner.class)
public class CalendarFesDetails2Test {

	/** Started as PagerCalendar starts it; taps each row and returns the started intent or null. */
	private static String[] open(String category, String title, int rows, int linkRow, String link) {
		Intent intent = new Intent(RuntimeEnvironment.getApplication(), CalendarFesDetails2.class);
		intent.putExtra("category", category);
		CalendarFesDetails2 a = Robolectric.buildActivity(CalendarFesDetails2.class, intent).setup().get();
		assertEquals(title, ((TextView) a.findViewById(R.id.festival_info_title)).getText().toString());
		ListView list = a.getListView();
		assertEquals(rows, list.getAdapter().getCount());
		String[] names = new String[rows];
		for (int i = 0; i < rows; i++) {
			names[i] = (String) list.getAdapter().getItem(i);
		}

		// Position and id are both the row index, so the adapter sees an ordinary row tap.
		list.performItemClick(null, linkRow, linkRow);
		Intent view = shadowOf(a).getNextStartedActivity();
		assertEquals(Intent.ACTION_VIEW, view.getAction());
		assertEquals(link, view.getDataString());

		// The last row in each category has no link, so tapping it must not start an activity.
		list.performItemClick(null, rows - 1, rows - 1);
		// getNextStartedActivity removes the intent it returns, so the link row's intent is
		// already gone and null here means the last tap started nothing.
		assertNull(shadowOf(a).getNextStartedActivity());
		assertEquals("打开链接出现错误", ShadowToast.getTextOfLatestToast());
		return names;
	}

	@Test
	public void legalListOpensLinksAndLastRowShowsError() {
		// The legal list has 6 rows; row 4 carries the checked link and row 5, the last, shows the
		// error.
		String[] names = open("legal", "法定节假日", 6, 4, "http://baike.baidu.com/view/23151.htm");
		assertEquals(RuntimeEnvironment.getApplication().getString(R.string.legal_festival1_str), names[0]);
	}

	@Test
	public void traditionListOpensLinksAndLastRowShowsError() {
		String[] names = open("tradition", "传统节日", 16, 14, "http://baike.baidu.com/view/2562.htm");
		// A label is the festival name and its lunar date, joined by a full-width space.
		assertEquals("春节　正月初一", names[0]);
		// Row 14 of 16 is the last linked row, so 除夕 sits just before the error row.
		assertEquals("除夕　腊月最后一天", names[14]);
	}
}
