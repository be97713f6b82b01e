package org.belriren.calendar;
// SCAFFOLD placeholder
public class CalendarConvert {
    public static int sTerm(int year, int n) { return 1; }
    public static String getSolarTerm(int month, int day) { return ""; }
    public static String sCalendarLundarToSolar(int year, int month, int day) { return ""; }
}
