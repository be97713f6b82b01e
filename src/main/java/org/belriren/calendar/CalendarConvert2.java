package org.belriren.calendar;
// SCAFFOLD placeholder
public class CalendarConvert2 {
    public static String getLunar(String date) { return date; }
}
