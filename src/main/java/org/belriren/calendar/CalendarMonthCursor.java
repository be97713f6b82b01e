package org.belriren.calendar;
// SCAFFOLD placeholder
public class CalendarMonthCursor extends android.util.MonthDisplayHelper {
    public CalendarMonthCursor(int year, int month, int dayOfMonth, int weekStartDay) { super(year, month, weekStartDay); }
}
