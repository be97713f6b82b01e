/*
 * Converts between lunar and Gregorian dates and finds the day of each of the 24 solar terms. A
 * static block turns the month table YEARS into STARTS, the day number of each lunar new year.
 * Both conversions work on day numbers counted from 1970-01-01 in UTC: solarToLunar searches
 * STARTS and then takes off whole months, and sCalendarLundarToSolar adds months onto a year
 * start. sTerm instead solves for the sun's longitude through sunLongitude.
 */
package org.belriren.calendar;

import java.util.Calendar;
import java.util.GregorianCalendar;
import java.util.Locale;
import java.util.TimeZone;

/**
 * 农历与公历互转、二十四节气。唯一的换算核心: CalendarConvert2 与 CalendarDateBean 都交给这里。
 * 支持农历 1900 年至 2099 年(公历 1900-01-31 至 2100 年初)。
 */
public class CalendarConvert {

	private static final String[] TERMS = { "小寒", "大寒", "立春", "雨水", "惊蛰", "春分", "清明", "谷雨", "立夏", "小满",
			"芒种", "夏至", "小暑", "大暑", "立秋", "处暑", "白露", "秋分", "寒露", "霜降", "立冬", "小雪", "大雪", "冬至" };

	/**
	 * 农历 1900+i 年的月表: 低 13 位依次为该年各月(闰月紧跟在同号月之后)是否大月(30 天),
	 * 第 13 位起为闰月月号(0 表示无闰月)。
	 */
	private static final int[] YEARS = {
			0x116d2, 0x00752, 0x00ea5, 0x0b64a, 0x0064b, 0x00a9b, 0x09556, 0x0056a, 0x00b59, 0x05752,
			0x00752, 0x0db25, 0x00b25, 0x00a4b, 0x0b4ab, 0x002ad, 0x0056b, 0x04b69, 0x00da9, 0x0fd92,
			0x00e92, 0x00d25, 0x0ba4d, 0x00a56, 0x002b6, 0x095b5, 0x006d4, 0x00ea9, 0x05e92, 0x00e92,
			0x0cd26, 0x0052b, 0x00a57, 0x0b2b6, 0x00b5a, 0x006d4, 0x06ec9, 0x00749, 0x0f693, 0x00a93,
			0x0052b, 0x0ca5b, 0x00aad, 0x0056a, 0x09b55, 0x00ba4, 0x00b49, 0x05a93, 0x00a95, 0x0f52d,
			0x00536, 0x00aad, 0x0b5aa, 0x005b2, 0x00da5, 0x07d4a, 0x00d4a, 0x10a95, 0x00a97, 0x00556,
			0x0cab5, 0x00ad5, 0x006d2, 0x08ea5, 0x00ea5, 0x0064a, 0x06c97, 0x00a9b, 0x0f55a, 0x0056a,
			0x00b69, 0x0b752, 0x00b52, 0x00b25, 0x0964b, 0x00a4b, 0x114ab, 0x002ad, 0x0056d, 0x0cb69,
			0x00da9, 0x00d92, 0x09d25, 0x00d25, 0x15a4d, 0x00a56, 0x002b6, 0x0c5b5, 0x006d5, 0x00ea9,
			0x0be92, 0x00e92, 0x00d26, 0x06a56, 0x00a57, 0x114d6, 0x0035a, 0x006d5, 0x0b6c9, 0x00749,
			0x00693, 0x0952b, 0x0052b, 0x00a5b, 0x0555a, 0x0056a, 0x0fb55, 0x00ba4, 0x00b49, 0x0ba93,
			0x00a95, 0x0052d, 0x08aad, 0x00ab5, 0x135aa, 0x005d2, 0x00da5, 0x0dd4a, 0x00d4a, 0x00c95,
			0x0952e, 0x00556, 0x00ab5, 0x055b2, 0x006d2, 0x0cea5, 0x00725, 0x0064b, 0x0ac97, 0x00cab,
			0x0055a, 0x06ad6, 0x00b69, 0x17752, 0x00b52, 0x00b25, 0x0da4b, 0x00a4b, 0x004ab, 0x0a55b,
			0x005ad, 0x00b6a, 0x05b52, 0x00d92, 0x0fd25, 0x00d25, 0x00a55, 0x0b4ad, 0x004b6, 0x005b5,
			0x06daa, 0x00ec9, 0x11e92, 0x00e92, 0x00d26, 0x0ca56, 0x00a57, 0x004d6, 0x086d5, 0x00755,
			0x00749, 0x06e93, 0x00693, 0x0f52b, 0x0052b, 0x00a5b, 0x0b55a, 0x0056a, 0x00b65, 0x0974a,
			0x00b4a, 0x11a95, 0x00a95, 0x0052d, 0x0caad, 0x00ab5, 0x005aa, 0x08ba5, 0x00da5, 0x00d4a,
			0x07c95, 0x00c96, 0x0f94e, 0x00556, 0x00ab5, 0x0b5b2, 0x006d2, 0x00ea5, 0x08e4a, 0x0068b,
			0x10c97, 0x004ab, 0x0055b, 0x0cad6, 0x00b6a, 0x00752, 0x09725, 0x00b45, 0x00a8b, 0x0549b };

	/** STARTS[i]: 农历 1900+i 年正月初一, 以 1970-01-01 起的日数计(1900 年正月初一 = 公历 1900-01-31)。 */
	private static final long[] STARTS = new long[YEARS.length + 1];

	static {
		STARTS[0] = days(1900, 1, 31);
		for (int i = 0; i < YEARS.length; i++) {
			// Each entry adds the length of lunar year 1900+i, so the last entry is the day after
			// the final lunar year and bounds the search in solarToLunar.
			STARTS[i + 1] = STARTS[i] + yearDays(YEARS[i]);
		}
	}

	/** 第 n 个节气(0 = 小寒 … 23 = 冬至)落在 year 年的几号(北京时间), 该节气在第 n/2 月(0 起)。 */
	public static int sTerm(int year, int n) {
		// Target longitude in degrees: n = 0 gives 285, and n = 6 gives 375 % 360 = 15.
		double target = (285 + 15 * n) % 360;
		double t = days(year, 1, 1) + 15.2 * n + 5;
		// 牛顿迭代: 太阳视黄经每天约走 360/365.2422 度
		for (int i = 0; i < 5; i++) {
			double x = target - sunLongitude(t);
			// The longitude gap is folded into -180..180 degrees before it is turned into days, so
			// an unreduced sunLongitude value still converges; five rounds run with no convergence
			// test.
			t += (x - 360 * Math.floor(x / 360 + 0.5)) * 365.2422 / 360;
		}
		// Adding 8 hours moves from UTC to Beijing time; the floor gives the whole day, and only
		// its day of month is returned.
		return date((long) Math.floor(t + 8 / 24.0)).get(Calendar.DAY_OF_MONTH);
	}

	/**
	 * 太阳视黄经(度), t 为 1970-01-01 0h 起的日数。Meeus 低精度公式加金星、木星、月球的主要摄动项,
	 * 误差约数分钟: 1901-2099 年的 4776 个节气中只有 7 个(都在午夜前后 2 分钟内)与天文历表差一天。
	 */
	private static double sunLongitude(double t) {
		// c and c0 both count time in 36525-day centuries, from two different epochs; the cosine
		// and sine terms of the last five lines use c0. The sum is not reduced to 0..360.
		double c = (t - 10957.5) / 36525, c0 = (t + 25567.5) / 36525;
		double m = Math.toRadians(357.52911 + 35999.05029 * c - 0.0001537 * c * c);
		return 280.46646 + 36000.76983 * c + 0.0003032 * c * c
				+ (1.914602 - 0.004817 * c - 0.000014 * c * c) * Math.sin(m)
				+ (0.019993 - 0.000101 * c) * Math.sin(2 * m) + 0.000289 * Math.sin(3 * m)
				- 0.00569 - 0.00478 * Math.sin(Math.toRadians(125.04 - 1934.136 * c))
				+ 0.00134 * Math.cos(Math.toRadians(153.23 + 22518.7541 * c0))
				+ 0.00154 * Math.cos(Math.toRadians(216.57 + 45037.5082 * c0))
				+ 0.00200 * Math.cos(Math.toRadians(312.69 + 32964.3577 * c0))
				+ 0.00179 * Math.sin(Math.toRadians(350.74 + 445267.1142 * c0))
				+ 0.00178 * Math.sin(Math.toRadians(231.19 + 20.20 * c0));
	}

	/** month 从 0 起; 15 日前为该月第一个节气, 15 日起为第二个。 */
	public static String getSolarTerm(int month, int day) {
		// Example: month 3, day 4 picks index 6, 清明; month 3, day 19 picks index 7, 谷雨.
		return TERMS[month * 2 + (day < 15 ? 0 : 1)];
	}

	/** 农历 year 年 month 月 day 日(非闰月)的公历日期, "yyyyMMdd"。 */
	public static String sCalendarLundarToSolar(int year, int month, int day) {
		long d = STARTS[year - 1900];
		int info = YEARS[year - 1900], leap = info >> 13;
		// When the year has a leap month and month is past it, the leap month is one more slot to
		// add: for 2023, with leap month 2, month 3 adds slots 0, 1 and 2. A month equal to leap
		// lands on the regular month, never on the leap one.
		for (int k = 0; k < (leap > 0 && month > leap ? month : month - 1); k++) {
			d += 29 + (info >> k & 1);
		}
		return format(date(d + day - 1));
	}

	/** 公历 "yyyyMMdd" 的农历日期 "yyyyMMdd"(月 01-12, 闰月记作同号月, 日 01-30)。 */
	static String solarToLunar(String yyyyMMdd) {
		long d = days(Integer.parseInt(yyyyMMdd.substring(0, 4)), Integer.parseInt(yyyyMMdd.substring(4, 6)),
				Integer.parseInt(yyyyMMdd.substring(6, 8)));
		int i = 0;
		// Finds the last year start not after d; the date has to lie in the range that STARTS
		// covers.
		while (d >= STARTS[i + 1]) {
			i++;
		}
		d -= STARTS[i];
		int info = YEARS[i], leap = info >> 13, k = 0;
		while (d >= 29 + (info >> k & 1)) {
			d -= 29 + (info >> k++ & 1);
		}
		// Slots at or after the leap slot are shown as k, so the leap month reads the same as the
		// month before it: in 2023, slots 1 and 2 both give 02.
		return String.format(Locale.US, "%04d%02d%02d", 1900 + i, leap > 0 && k >= leap ? k : k + 1, d + 1);
	}

	private static int yearDays(int info) {
		int n = 0;
		for (int k = 0; k < (info >> 13 > 0 ? 13 : 12); k++) {
			n += 29 + (info >> k & 1);
		}
		return n;
	}

	private static long days(int year, int month, int day) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		// clear() zeroes the time of day, so the millis are a whole number of days and the
		// division is exact even before 1970.
		c.clear();
		c.set(year, month - 1, day);
		return c.getTimeInMillis() / 86400000L;
	}

	private static Calendar date(long days) {
		Calendar c = new GregorianCalendar(TimeZone.getTimeZone("UTC"));
		c.setTimeInMillis(days * 86400000L);
		return c;
	}

	private static String format(Calendar c) {
		return String.format(Locale.US, "%04d%02d%02d", c.get(Calendar.YEAR), c.get(Calendar.MONTH) + 1,
				c.get(Calendar.DAY_OF_MONTH));
	}
}
