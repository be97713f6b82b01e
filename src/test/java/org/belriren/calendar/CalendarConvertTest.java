/*
 * Checks both directions on lunar new year days, leap months and the range ends, walks every day
 * from 1901 to 2099, and checks solar-term days and the lunar date and era texts.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.TimeZone;

import org.belriren.calendar.util.CalendarUtils;
import org.junit.Test;

/** 农历换算核心、节气与农历文字(对照值取自独立的农历库)。 */
public class CalendarConvertTest {

	@Test
	public void newYearDaysBothWays() {
		String[][] newYears = { { "1901", "19010219" }, { "1949", "19490129" }, { "2000", "20000205" },
				{ "2024", "20240210" }, { "2033", "20330131" }, { "2099", "20990121" } };
		for (String[] n : newYears) {
			int year = Integer.parseInt(n[0]);
			// Each pair goes through all four entry points, so the wrappers and the core must
			// agree.
			assertEquals(n[1], CalendarConvert.sCalendarLundarToSolar(year, 1, 1));
			assertEquals(n[1], CalendarDateBean.getGregorianCalendar(n[0] + "0101", false));
			assertEquals(n[0] + "0101", CalendarConvert2.getLunar(n[1]));
			assertEquals(n[0] + "0101", CalendarDateBean.getLunarCalendar(n[1]));
		}
		assertEquals("公历 2024年02月10日", CalendarDateBean.getGregorianCalendar("20240101", true));
	}

	@Test
	public void leapMonthsAndRangeEnds() {
		// 2023 闰二月: 闰月的日子记作同号月, 三月初一在闰月之后
		assertEquals("20230220", CalendarConvert.sCalendarLundarToSolar(2023, 2, 1));
		// 20230322 is the first day of the leap second month, so it reads as 0201.
		assertEquals("20230201", CalendarConvert2.getLunar("20230322"));
		assertEquals("20230420", CalendarConvert.sCalendarLundarToSolar(2023, 3, 1));
		assertEquals("20230301", CalendarConvert2.getLunar("20230420"));
		// 2033 闰十一月
		assertEquals("20331101", CalendarConvert2.getLunar("20331122"));
		// A month apart, the first day of the eleventh month and the first day of the leap
		// eleventh month both read 1101.
		assertEquals("20331101", CalendarConvert2.getLunar("20331222"));
		assertEquals("20340120", CalendarConvert.sCalendarLundarToSolar(2033, 12, 1));
		// 范围两端
		assertEquals("19001111", CalendarConvert2.getLunar("19010101"));
		assertEquals("19010101", CalendarConvert.sCalendarLundarToSolar(1900, 11, 11));
		assertEquals("20991120", CalendarConvert2.getLunar("20991231"));
		assertEquals("20991231", CalendarConvert.sCalendarLundarToSolar(2099, 11, 20));
	}

	/** 逐日走完 1901-2099: 农历日逐日加一或换月, 两个方向互相吻合(闰月的日子回到同号月)。 */
	@Test
	public void everyDayRoundTrips() {
		// UTC, so adding a day is always 24 hours; the loop ends at 2100-01-01.
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(1901, 0, 1);
		String prev = null;
		while (c.get(Calendar.YEAR) < 2100) {
			String solar = String.format("%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
					c.get(Calendar.DAY_OF_MONTH));
			String lunar = CalendarConvert2.getLunar(solar);
			int day = Integer.parseInt(lunar.substring(6, 8));
			if (prev != null) {
				int prevDay = Integer.parseInt(prev.substring(6, 8));
				// The lunar day either rises by one within the same year and month, or starts
				// again at 1 after day 29 or 30.
				assertTrue(solar, day == prevDay + 1 ? lunar.substring(0, 6).equals(prev.substring(0, 6))
						: day == 1 && prevDay >= 29);
			}
			String back = CalendarConvert.sCalendarLundarToSolar(Integer.parseInt(lunar.substring(0, 4)),
					Integer.parseInt(lunar.substring(4, 6)), day);
			// This is 0 for regular months. For a day in a leap month, the way back lands on the
			// regular month of the same number, one lunar month (29 or 30 days) earlier.
			long behind = (c.getTimeInMillis() - millis(back)) / 86400000L;
			assertTrue(solar + " " + back, behind == 0 || behind == 29 || behind == 30);
			prev = lunar;
			c.add(Calendar.DATE, 1);
		}
	}

	@Test
	public void solarTerms() {
		// n = 6 is 清明, which falls on April 4 in 2024.
		assertEquals(4, CalendarConvert.sTerm(2024, 6));
		assertEquals(21, CalendarConvert.sTerm(2024, 23));
		assertEquals(6, CalendarConvert.sTerm(1901, 0));
		assertEquals(3, CalendarConvert.sTerm(2025, 2));
		assertEquals(21, CalendarConvert.sTerm(2099, 11));
		assertEquals("清明", CalendarConvert.getSolarTerm(3, 4));
		assertEquals("谷雨", CalendarConvert.getSolarTerm(3, 19));
		assertEquals("冬至", CalendarConvert.getSolarTerm(11, 21));
	}

	@Test
	public void lunarDateAndEraText() {
		assertEquals("甲辰年(龙)正月初一", new CalendarLunarDate(2024, 1, 1).toString());
		assertEquals("丙午年(马)腊月三十", new CalendarLunarDate(2026, 12, 30).toString());
		assertEquals("庚子年(鼠)冬月二十", new CalendarLunarDate(2020, 11, 20).toString());
		assertEquals("辛丑年(牛)十月初十", new CalendarLunarDate(2021, 10, 10).toString());
		assertEquals("十一", dayName(11));
		assertEquals("十九", dayName(19));
		assertEquals("廿一", dayName(21));
		assertEquals("廿九", dayName(29));
		assertEquals("丙午年", new ChineseEra(2026).getEra());
		assertEquals("马", new ChineseEra(2026).getAnimalStr());
		// The animal from ChineseEra must match CalendarUtils.horoScope for every year from 1901
		// to 2099.
		for (int y = 1901; y <= 2099; y++) {
			assertEquals(CalendarUtils.horoScope(y), new ChineseEra(y).getAnimalStr());
		}
	}

	private static long millis(String yyyyMMdd) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.clear();
		c.set(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)) - 1,
				Integer.parseInt(yyyyMMdd.substring(6, 8)));
		return c.getTimeInMillis();
	}

	/**
	 * Uses a fixed year and month 3 and keeps only the text after the single 月, the day name.
	 */
	private static String dayName(int day) {
		String s = new CalendarLunarDate(2024, 3, day).toString();
		return s.substring(s.indexOf("月") + 1);
	}
}
