package org.belriren.calendar;

/** 日期计算器用的农历/公历互转, 交给 CalendarConvert 的换算核心。 */
public class CalendarDateBean {

	/**
	 * 农历 "yyyyMMdd" 的公历日期: forPeople 为 false 时是 "yyyyMMdd",
	 * 为 true 时是给人看的 "公历 2024年02月10日"。
	 */
	public static String getGregorianCalendar(String lunar, boolean forPeople) {
		String s = CalendarConvert.sCalendarLundarToSolar(Integer.parseInt(lunar.substring(0, 4)),
				Integer.parseInt(lunar.substring(4, 6)), Integer.parseInt(lunar.substring(6, 8)));
		return forPeople ? "公历 " + s.substring(0, 4) + "年" + s.substring(4, 6) + "月" + s.substring(6, 8) + "日" : s;
	}

	/** 同 CalendarConvert2.getLunar。 */
	public static String getLunarCalendar(String date) {
		return CalendarConvert.solarToLunar(date);
	}
}
