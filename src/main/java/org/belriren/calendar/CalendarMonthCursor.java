package org.belriren.calendar;

import android.util.MonthDisplayHelper;

/**
 * 月历格子(6 行 7 列)的游标, 由 MonthDisplayHelper 提供: month 从 0 起,
 * weekStartDay 取 Calendar.SUNDAY 等; dayOfMonth 只是页面所在的日子, 不影响格子。
 */
public class CalendarMonthCursor extends MonthDisplayHelper {

	public CalendarMonthCursor(int year, int month, int dayOfMonth, int weekStartDay) {
		super(year, month, weekStartDay);
	}
}
