package org.belriren.calendar;
import java.util.HashMap;
// SCAFFOLD placeholder
public class CalendarFestival {
    public static final HashMap<String, String> lftvMap = new HashMap<String, String>();
    public static final HashMap<String, String> ftvMap = new HashMap<String, String>();
    public static final HashMap<String, String> ftvMap2 = new HashMap<String, String>();
    public static final String[] ftvStrKeys = {};
    public static final HashMap<String, Integer> lunarFestivalMap = new HashMap<String, Integer>();
    public static final HashMap<String, Integer> solartermDetailsMap = new HashMap<String, Integer>();
    public static final HashMap<String, Integer> ftvDetailsMap = new HashMap<String, Integer>();
    public static final String[] legalFestivalDayStrs = {};
    public static final HashMap<String, Integer> legalFestivalDrawableMap = new HashMap<String, Integer>();
    public static final HashMap<String, Integer> legalFestivalDetailsMap = new HashMap<String, Integer>();
}
