/*
 * Builds the reading of a lunar date from the year, month and day stored at construction, with the
 * era and animal taken from ChineseEra.
 */
package org.belriren.calendar;

/**
 * 农历日期的读法 "<干支>年(<生肖>)<月>月<日>", 如 "甲辰年(龙)正月初一"。
 * 调用方依赖: 只有一个"月"字, 其前一字为月名, 其后只有日名, 以及断行用的")"。
 */
public class CalendarLunarDate {

	private static final String MONTHS = "正二三四五六七八九十冬腊";
	private static final String DIGITS = "一二三四五六七八九十";

	private final int year, month, day;

	public CalendarLunarDate(int lunarYear, int lunarMonth, int lunarDay) {
		year = lunarYear;
		month = lunarMonth;
		day = lunarDay;
	}

	@Override
	public String toString() {
		ChineseEra era = new ChineseEra(year);
		// Apart from 20 and 30, the prefix comes from (day-1)/10 and the digit from (day-1)%10: 10
		// gives 初十, 21 gives 廿一.
		String dayStr = day == 20 ? "二十" : day == 30 ? "三十"
				: "初十廿".charAt((day - 1) / 10) + "" + DIGITS.charAt((day - 1) % 10);
		return era.getEra() + "(" + era.getAnimalStr() + ")" + MONTHS.charAt(month - 1) + "月" + dayStr;
	}
}
