package org.belriren.calendar;
// SCAFFOLD placeholder
public class CalendarDateBean {
    public static String getGregorianCalendar(String lunar, boolean forPeople) { return lunar; }
    public static String getLunarCalendar(String date) { return date; }
}
