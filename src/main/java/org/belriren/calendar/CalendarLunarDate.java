package org.belriren.calendar;
// SCAFFOLD placeholder
public class CalendarLunarDate {
    public CalendarLunarDate(int y, int m, int d) { }
}
