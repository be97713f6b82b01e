package org.belriren.calendar;

/** 公历转农历, 交给 CalendarConvert 的换算核心。 */
public class CalendarConvert2 {

	/** 公历 "yyyyMMdd" 的农历日期 "yyyyMMdd", 如 "20240210" 得 "20240101"。 */
	public static String getLunar(String date) {
		return CalendarConvert.solarToLunar(date);
	}
}
