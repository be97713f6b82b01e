/*
 * Checks the zodiac and star-sign pages. open taps an entry on the day details page and builds
 * PagerAnimalAbstruct from the intent that page sends. Each test then asserts the page the pager
 * opens at for a given date, and walks all 12 pages with assertPages. The star-sign test also
 * checks the day a sign changes, using the application's sign name and string id arrays as the
 * expected titles.
 */
package org.belriren.calendar.animals;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Intent;
import android.os.Looper;
import android.support.v4.view.ViewPager;
import android.view.View;
import android.widget.ImageView;
import android.widget.TextView;

import com.viewpagerindicator.TitleProvider;

import org.belriren.calendar.CalendarApplication;
import org.belriren.calendar.CalendarMonthInfo;
import org.belriren.calendar.DayDetailsTest;
import org.belriren.calendar.R;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 生肖与星座页面。 */
@RunWith(RobolectricTestRunner.class)
public class PagerAnimalAbstructTest {

	/** Taps the entry on the day details page and opens the pages with the intent it sends. */
	private static ViewPager open(int year, int month, int day, int entry) {
		// DayDetailsTest supplies both the day page and the tap; the test only relies on the
		// intent that tap starts.
		CalendarMonthInfo info = DayDetailsTest.openDay(year, month, day);
		DayDetailsTest.click(info, entry);
		Intent sent = shadowOf(info).getNextStartedActivity();
		assertEquals(PagerAnimalAbstruct.class.getName(), sent.getComponent().getClassName());
		PagerAnimalAbstruct a = Robolectric.buildActivity(PagerAnimalAbstruct.class, sent).setup().get();
		// Idling lets the pager create and lay out its page views before the caller reads them.
		shadowOf(Looper.getMainLooper()).idle();
		return (ViewPager) a.findViewById(R.id.pager);
	}

	/** Walks all 12 pages: each shows its picture, its name text and a text from its asset. */
	private static void assertPages(ViewPager pager, String[] titles, int[] nameIds) {
		TitleProvider provider = (TitleProvider) pager.getAdapter();
		// Exactly twelve pages, matching the twelve titles and name ids the callers pass.
		assertEquals(12, pager.getAdapter().getCount());
		for (int i = 0; i < 12; i++) {
			assertEquals(titles[i], provider.getTitle(i));
			// Jumps without smooth scrolling; the idle afterwards lets the pager build the pages
			// around the new position.
			pager.setCurrentItem(i, false);
			shadowOf(Looper.getMainLooper()).idle();
			String name = pager.getContext().getString(nameIds[i]);
			View page = null;
			// The pager keeps only some pages as children, in no fixed order, so the page is found
			// by its name text; if several match, the last one wins.
			for (int c = 0; c < pager.getChildCount(); c++) {
				TextView t = (TextView) pager.getChildAt(c).findViewById(R.id.day_info_txt);
				if (name.equals(t.getText().toString())) {
					page = pager.getChildAt(c);
				}
			}
			// A missing page fails with its title as the message.
			assertNotNull(titles[i], page);
			assertNotNull(((ImageView) page.findViewById(R.id.animal_img)).getDrawable());
			String res = ((TextView) page.findViewById(R.id.animal_res)).getText().toString();
			assertFalse(titles[i], res.isEmpty());
		}
	}

	@Test
	public void zodiacPagesOpenAtTheYearsAnimal() {
		ViewPager pager = open(2024, 2, 10, R.id.animal_info);
		// 10 February 2024 opens at index 4, which is 辰龙 in the title list below.
		assertEquals(4, pager.getCurrentItem());
		assertPages(pager, new String[] {"子鼠", "丑牛", "寅虎", "卯兔", "辰龙", "巳蛇", "午马",
				"未羊", "申猴", "酉鸡", "戌狗", "亥猪"},
				new int[] {R.string.animal_mouse, R.string.animal_cattle, R.string.animal_tiger,
						R.string.animal_rabbit, R.string.animal_dragon, R.string.animal_snake,
						R.string.animal_horse, R.string.animal_mutton, R.string.animal_monkey,
						R.string.animal_chicken, R.string.animal_dog, R.string.animal_pig});
	}

	@Test
	public void starSignPagesOpenAtTheDaysSign() {
		CalendarApplication app = (CalendarApplication) RuntimeEnvironment.getApplication();
		ViewPager pager = open(2024, 8, 15, R.id.constellation_info);
		// 15 August 2024 opens at index 6 of the application's sign array.
		assertEquals(6, pager.getCurrentItem());
		assertPages(pager, app.mConstellationDetailStrs, app.consResIds);
		// sign edges: 1月19日 is still 摩羯座, 1月20日 starts 水瓶座
		assertEquals(11, open(2025, 1, 19, R.id.constellation_info).getCurrentItem());
		assertEquals(0, open(2025, 1, 20, R.id.constellation_info).getCurrentItem());
		// Index 0 is 水瓶座, which is why 20 January lands on page 0.
		assertTrue(app.mConstellationDetailStrs[0].equals("水瓶座"));
	}
}
