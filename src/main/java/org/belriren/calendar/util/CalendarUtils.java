/*
 * Static helpers for the calendar app: one small SharedPreferences file per setting, date and
 * screen queries, Chinese zodiac and star-sign lookup, the label drawn under each day cell, and
 * countdown text to the next statutory holiday. Day labels come from getFestivalResTitle or its
 * second variant, which recolor the caller's Paint as a side effect and read colors loaded by the
 * matching setColorForFestivalTitle method. The holiday methods first build this year's holiday
 * dates with getSolarStrArrayByLunar, which also sets newYearStr. They record the chosen holiday
 * in mNextFestvialString, which the drawable and details lookups read afterward, so those lookups
 * depend on a countdown having run.
 */
package org.belriren.calendar.util;

import android.app.Activity;
import android.content.Context;
import android.content.SharedPreferences;
import android.content.res.Configuration;
import android.content.res.Resources;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.text.Layout;
import android.text.SpannableStringBuilder;
import android.text.format.Time;
import android.text.style.LeadingMarginSpan;
import android.util.DisplayMetrics;
import android.util.TypedValue;
import android.view.View;
import android.view.ViewGroup;
import android.widget.TextView;

import java.sql.Date;
import java.text.ParseException;
import java.text.SimpleDateFormat;
import java.util.ArrayList;

import org.belriren.calendar.CalendarApplication;
import org.belriren.calendar.CalendarConvert;
import org.belriren.calendar.CalendarConvert2;
import org.belriren.calendar.CalendarDateBean;
import org.belriren.calendar.CalendarFestival;
import org.belriren.calendar.CalendarLunarDate;
import org.belriren.calendar.R;

/**
 * Holds only static members; its mutable static fields (paint colors, month marker, newYearStr,
 * mNextFestvialString) are shared by every caller in the process.
 */
public class CalendarUtils {

	/**
	 * Each setting group has its own preferences file name, key and default; the setters below
	 * clear the whole file before writing, so each file holds at most its one key.
	 */
	public static final String THEME_PREFERENCE = "theme_pref";
	public static final String THEME_IMAGE = "theme_image";
	/**
	 * Returned by getThemeImagePos when no theme position has been saved.
	 */
	public static final int THEME_INVALID = -1001;

	public static final String FONT_COLOR_PREFERENCE = "font_color_pref";
	public static final String FONT_COLOR = "font_color";
	public static final int FONT_COLOR_DEFAULT = Color.BLACK;

	public static final String FONT_SIZE_PREFERENCE = "font_size_pref";
	public static final String FONT_SIZE = "font_size";
	public static final int FONT_SIZE_DEFAULT = 16;

	public static final String MARQUEE_REPEAT_PREFERENCE = "marquee_repeat_pref";
	public static final String MARQUEE_REPEAT = "marquee_repeat";
	public static final int MARQUEE_REPEAT_DEFAULT = -1;

	public static final String MARQUEE_STATE_PREFERENCE = "marquee_state_pref";
	public static final String MARQUEE_STATE = "marquee_state";
	public static final boolean MARQUEE_STATE_DEFAULT = true;

	/**
	 * Eleven background drawables, at indices 0 to 10.
	 */
	public static final int[] mBitmapResIds = { R.drawable.bg_0, R.drawable.bg_1, R.drawable.bg_2, R.drawable.bg_3, R.drawable.bg_4,
			R.drawable.bg_5, R.drawable.bg_6, R.drawable.bg_7, R.drawable.bg_8, R.drawable.bg_9, R.drawable.bg_10 };

	/**
	 * Clears the theme file and then stores pos; commit writes synchronously, so a following
	 * getThemeImagePos sees the new value.
	 */
	public static void setThemeImagePos(Context context, int pos) {
		SharedPreferences settings = context.getSharedPreferences(THEME_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putInt(THEME_IMAGE, pos);
		editor.commit();
	}

	/**
	 * Returns THEME_INVALID (-1001) until setThemeImagePos has run, and again after
	 * clearThemePref.
	 */
	public static int getThemeImagePos(Context context) {
		SharedPreferences settings = context.getSharedPreferences(THEME_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getInt(THEME_IMAGE, THEME_INVALID);
	}

	public static void clearThemePref(Context context) {
		SharedPreferences settings = context.getSharedPreferences(THEME_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void setFontColor(Context context, int color) {
		SharedPreferences settings = context.getSharedPreferences(FONT_COLOR_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putInt(FONT_COLOR, color);
		editor.commit();
	}

	public static int getFontColor(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FONT_COLOR_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getInt(FONT_COLOR, FONT_COLOR_DEFAULT);
	}

	public static void clearFontColorPref(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FONT_COLOR_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void setFontSize(Context context, int size) {
		SharedPreferences settings = context.getSharedPreferences(FONT_SIZE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putInt(FONT_SIZE, size);
		editor.commit();
	}

	public static int getFontSize(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FONT_SIZE_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getInt(FONT_SIZE, FONT_SIZE_DEFAULT);
	}

	public static void clearFontSizePref(Context context) {
		SharedPreferences settings = context.getSharedPreferences(FONT_SIZE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void setMarqueeRepeatNum(Context context, int repeatNum) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_REPEAT_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putInt(MARQUEE_REPEAT, repeatNum);
		editor.commit();
	}

	public static int getMarqueeRepeatNum(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_REPEAT_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getInt(MARQUEE_REPEAT, MARQUEE_REPEAT_DEFAULT);
	}

	public static void clearMarqueeRepeatPref(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_REPEAT_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	public static void setMarqueeState(Context context, boolean flag) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_STATE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.putBoolean(MARQUEE_STATE, flag);
		editor.commit();
	}

	public static boolean getMarqueeState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_STATE_PREFERENCE, Context.MODE_PRIVATE);
		return settings.getBoolean(MARQUEE_STATE, MARQUEE_STATE_DEFAULT);
	}

	public static void clearMarqueeState(Context context) {
		SharedPreferences settings = context.getSharedPreferences(MARQUEE_STATE_PREFERENCE, Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = settings.edit();
		editor.clear();
		editor.commit();
	}

	/**
	 * getConfigState reads true until this stores false; nothing in this class writes true back.
	 */
	public static void setConfigState(Context context) {
		SharedPreferences widget = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget.edit();
		editor.clear();
		editor.putBoolean("config", false);
		editor.commit();
	}

	public static boolean getConfigState(Context context) {
		SharedPreferences widget = context.getSharedPreferences("config", Context.MODE_PRIVATE);
		return widget.getBoolean("config", true);
	}

	/**
	 * Stores the widget background position under "bg_pos"; getWidgetBgColor falls back to 0 when
	 * none is saved.
	 */
	public static void setWidgetBgColor(Context context, int pos) {
		SharedPreferences widget = context.getSharedPreferences("widget_bg", Context.MODE_PRIVATE);
		SharedPreferences.Editor editor = widget.edit();
		editor.clear();
		editor.putInt("bg_pos", pos);
		editor.commit();
	}

	public static int getWidgetBgColor(Context context) {
		SharedPreferences widget = context.getSharedPreferences("widget_bg", Context.MODE_PRIVATE);
		return widget.getInt("bg_pos", 0);
	}

	static SimpleDateFormat sdformat = new SimpleDateFormat("yyyy/MM/dd");

	/**
	 * Formats the instant in the device's default time zone, with month and day zero-padded to two
	 * digits, so the fifth of March prints as .../03/05.
	 */
	public static String formatDateStr(long currentTimeMillis) {
		Date date = new Date(currentTimeMillis);
		return sdformat.format(date);
	}

	/**
	 * Resets the font color, font size, marquee repeat and marquee state files to their defaults;
	 * the theme, config and widget background files are left as they are.
	 */
	public static void clearAllMarqueeSettings(Context context) {
		clearFontColorPref(context);
		clearFontSizePref(context);
		clearMarqueeRepeatPref(context);
		clearMarqueeState(context);
	}

	/**
	 * Pixel size of the default display as reported by the Display width and height getters.
	 */
	public static int getScreenWidth(Activity context) {
		return context.getWindowManager().getDefaultDisplay().getWidth();
	}

	public static int getScreenHeight(Activity context) {
		return context.getWindowManager().getDefaultDisplay().getHeight();
	}

	/**
	 * Returns one of the Configuration.ORIENTATION_* constants.
	 */
	public static int getScreenOrientation(Context context) {
		Configuration config = context.getResources().getConfiguration();
		return config.orientation;
	}

	public static float getDensity(Context context) {
		DisplayMetrics dm = context.getResources().getDisplayMetrics();
		return dm.density;
	}

	/**
	 * Java's % keeps the sign of the dividend, so years before 1901 give remainders 1 to 11, and
	 * 1901 and later give 0 to -11; each animal is matched by its positive or its negative
	 * remainder. Example: 2024 gives (1901-2024)%12 = -123%12 = -3, which selects 龙; 1901 gives 0,
	 * which selects 牛.
	 */
	public static String horoScope(int year) {
		String str = "";
		int num = (1901 - year) % 12;
		// 获取生肖属何
		if (num == 1 || num == -11) {
			str = "鼠";
		}
		if (num == 0) {
			str = "牛";
		}
		if (num == 11 || num == -1) {
			str = "虎";
		}
		if (num == 10 || num == -2) {
			str = "兔";
		}
		if (num == 9 || num == -3) {
			str = "龙";
		}
		if (num == 8 || num == -4) {
			str = "蛇";
		}
		if (num == 7 || num == -5) {
			str = "马";
		}
		if (num == 6 || num == -6) {
			str = "羊";
		}
		if (num == 5 || num == -7) {
			str = "猴";
		}
		if (num == 4 || num == -8) {
			str = "鸡";
		}
		if (num == 3 || num == -9) {
			str = "狗";
		}
		if (num == 2 || num == -10) {
			str = "猪";
		}
		return str;
	}

	/**
	 * Month is 1-based; the twelve ranges do not overlap, so at most one branch assigns, and an
	 * invalid month or day returns the empty string. Example: (3, 21) matches only the third test,
	 * 白羊座.
	 */
	public static String star(int month, int day) {
		String str = "";
		// 获取星座
		if ((month == 1 && day >= 20) || (month == 2 && day <= 18)) {
			str = "水瓶座";
		}
		if ((month == 2 && day >= 19) || (month == 3 && day <= 20)) {
			str = "双鱼座";
		}
		if ((month == 3 && day >= 21) || (month == 4 && day <= 19)) {
			str = "白羊座";
		}
		if ((month == 4 && day >= 20) || (month == 5 && day <= 20)) {
			str = "金牛座";
		}
		if ((month == 5 && day >= 21) || (month == 6 && day <= 21)) {
			str = "双子座";
		}
		if ((month == 6 && day >= 22) || (month == 7 && day <= 22)) {
			str = "巨蟹座";
		}
		if ((month == 7 && day >= 23) || (month == 8 && day <= 22)) {
			str = "狮子座";
		}
		if ((month == 8 && day >= 23) || (month == 9 && day <= 22)) {
			str = "处女座";
		}
		if ((month == 9 && day >= 23) || (month == 10 && day <= 22)) {
			str = "天秤座";
		}
		if ((month == 10 && day >= 23) || (month == 11 && day <= 21)) {
			str = "天蝎座";
		}
		if ((month == 11 && day >= 22) || (month == 12 && day <= 21)) {
			str = "射手座";
		}
		if ((month == 12 && day >= 22) || (month == 1 && day <= 19)) {
			str = "摩羯座";
		}
		return str;
	}

	/**
	 * Zero-pads month and day into the MMdd key used with CalendarFestival.ftvMap; for example,
	 * (5, 1) gives "0501".
	 */
	public static String getFesStr(int month, int day) {
		String monthStr = month < 10 ? "0" + month : "" + month;
		String dayStr = day < 10 ? "0" + day : "" + day;
		return monthStr + dayStr;
	}

	/**
	 * Builds a solar yyyyMMdd string and converts it; callers read the result as a lunar yyyyMMdd,
	 * taking characters 4-8 as the lunar month-day key and 0-4, 4-6 and 6-8 as year, month and
	 * day.
	 */
	public static String getLunar(int year, int month, int day) {

		String monthStr = month > 9 ? "" + month : "0" + month;
		String dayStr = day > 9 ? "" + day : "0" + day;
		return CalendarConvert2.getLunar(year + "" + monthStr + dayStr);
	}

	/**
	 * android.text.format.Time takes a 0-based month, and normalize(true) ignores daylight saving;
	 * weekDay runs from 0 for Sunday to 6 for Saturday, and an out-of-range day rolls into the
	 * next month during normalization.
	 */
	public static int getWeekTitleColumn(int year, int month, int day) {
		Time time = new Time();
		time.set(day, month, year);
		time.normalize(true);
		return time.weekDay;
	}

	/**
	 * Both stay -1, which as an ARGB int is opaque white, until setColorForFestivalTitle loads
	 * them from resources.
	 */
	public static int mSolarTermColor = -1;
	public static int mFestivalColor = -1;

	/**
	 * Must run before getFestivalResTitle, which paints solar terms and lunar festivals with these
	 * fields; it also loads the month marker used to split the lunar text.
	 */
	public static void setColorForFestivalTitle(Context context) {
		mSolarTermColor = context.getResources().getColor(R.color.solar_font);
		mFestivalColor = context.getResources().getColor(R.color.fes_color);
		mMonthStr = context.getString(R.string.month_str);
	}

	public static int mSolarTermColor2 = -1;
	public static int mFestivalColor2 = -1;

	/**
	 * Fixed colors for the second label style, read by getFestivalResTitle2.
	 */
	public static void setColorForFestivalTitle2(Context context) {
		mSolarTermColor2 = Color.parseColor("#58fe06");
		mFestivalColor2 = Color.parseColor("#01fdfd");
		mMonthStr = context.getString(R.string.month_str);
	}

	private static String mMonthStr = null;

	/**
	 * Chooses the label under a day cell in priority order: a lunar festival keyed by lunar MMdd,
	 * then a solar term when listFtv holds "month-1,day" with a 0-based month, then a solar
	 * festival keyed by MMdd, and otherwise the lunar day. The Paint is recolored as a side
	 * effect, except for solar festivals absent from ftvMap2, which keep the caller's current
	 * color. Example: month 5, day 1 gives the solar-term key "4,1" and the festival key "0501".
	 */
	public static String getFestivalResTitle(Context context, ArrayList<String> listFtv, Paint p, int year, int month, int day) {

		String lunarStr = getLunar(year, month, day);
		String mFes_str;

		if (CalendarFestival.lftvMap.containsKey(lunarStr.substring(4, 8))) {

			mFes_str = CalendarFestival.lftvMap.get(lunarStr.substring(4, 8));
			p.setColor(mFestivalColor);

		} else if (listFtv.contains(month - 1 + "," + day)) {
			// CalendarConvert.getSolarTerm also takes the 0-based month.
			mFes_str = CalendarConvert.getSolarTerm(month - 1, day);
			p.setColor(mSolarTermColor);
		} else {

			mFes_str = getFesStr(month, day);
			if (CalendarFestival.ftvMap.containsKey(mFes_str)) {
				// ftvMap2 marks the subset of solar festivals drawn in green; other festivals keep
				// the Paint's current color.
				if (CalendarFestival.ftvMap2.containsKey(mFes_str)) {
					p.setColor(Color.parseColor("#0c9905"));
				}
				mFes_str = CalendarFestival.ftvMap.get(mFes_str);
			} else {
				// 显示阴历
				String lunarDate = getLunar(year, month, day);

				// Parses the three fixed-width fields of the lunar yyyyMMdd string; a result
				// shorter than eight characters would throw here.
				CalendarLunarDate lunar = new CalendarLunarDate(Integer.valueOf(lunarDate.substring(0, 4)), Integer.valueOf(lunarDate.substring(4,
						6)), Integer.valueOf(lunarDate.substring(6, 8)));

				mFes_str = lunar.toString();
				// mMonthStr is shared with both setColorForFestivalTitle methods and is loaded here
				// only if neither has run.
				if (mMonthStr == null) mMonthStr = context.getString(R.string.month_str);

				// Takes the text after the first month marker. When that text equals the first-day
				// string, the label becomes the one character before the marker plus the marker,
				// drawn in red, so a month's first day shows the month instead of the day.
				if (mFes_str.substring(mFes_str.indexOf(mMonthStr) + 1, mFes_str.length()).equals(context.getString(R.string.kalends_str))) {
					p.setColor(Color.RED);
					mFes_str = mFes_str.substring(mFes_str.indexOf(mMonthStr) - 1, mFes_str.indexOf(mMonthStr) + 1);
				} else {
					// On every other lunar day, only the part after the marker is shown.
					mFes_str = mFes_str.substring(mFes_str.indexOf(mMonthStr) + 1, mFes_str.length());
				}
			}
		}
		return mFes_str;
	}

	/**
	 * Uses the same priority and parsing as getFestivalResTitle, but with the colors from
	 * setColorForFestivalTitle2, and every solar festival sets a color: one for ftvMap2 entries
	 * and another for the rest.
	 */
	public static String getFestivalResTitle2(Context context, ArrayList<String> listFtv, Paint p, int year, int month, int day) {

		String lunarStr = getLunar(year, month, day);
		String mFes_str;

		if (CalendarFestival.lftvMap.containsKey(lunarStr.substring(4, 8))) {

			mFes_str = CalendarFestival.lftvMap.get(lunarStr.substring(4, 8));
			p.setColor(mFestivalColor2);

		} else if (listFtv.contains(month - 1 + "," + day)) {
			mFes_str = CalendarConvert.getSolarTerm(month - 1, day);
			p.setColor(mSolarTermColor2);
		} else {

			mFes_str = getFesStr(month, day);
			if (CalendarFestival.ftvMap.containsKey(mFes_str)) {
				if (CalendarFestival.ftvMap2.containsKey(mFes_str)) {
					p.setColor(Color.parseColor("#fcfc04"));
				} else {
					p.setColor(Color.parseColor("#ede8e8"));
				}
				mFes_str = CalendarFestival.ftvMap.get(mFes_str);
			} else {
				// 显示阴历
				String lunarDate = getLunar(year, month, day);

				CalendarLunarDate lunar = new CalendarLunarDate(Integer.valueOf(lunarDate.substring(0, 4)), Integer.valueOf(lunarDate.substring(4,
						6)), Integer.valueOf(lunarDate.substring(6, 8)));

				mFes_str = lunar.toString();
				if (mMonthStr == null) mMonthStr = context.getString(R.string.month_str);

				if (mFes_str.substring(mFes_str.indexOf(mMonthStr) + 1, mFes_str.length()).equals(context.getString(R.string.kalends_str))) {
					p.setColor(Color.RED);
					mFes_str = mFes_str.substring(mFes_str.indexOf(mMonthStr) - 1, mFes_str.indexOf(mMonthStr) + 1);
				} else {
					mFes_str = mFes_str.substring(mFes_str.indexOf(mMonthStr) + 1, mFes_str.length());
				}
			}
		}
		return mFes_str;
	}

	public static String caculateNextTraditionFestival() {
		SimpleDateFormat dfs = new SimpleDateFormat("MMdd");
		String currentDateStr = dfs.format(new Date(System.currentTimeMillis()));

		String from = "1226";
		String sx = "";
		for (int i = 0; i < CalendarFestival.ftvStrKeys.length - 1; i++) {
			if (from.compareTo(CalendarFestival.ftvStrKeys[i]) >= 0 && from.compareTo(CalendarFestival.ftvStrKeys[i + 1]) < 0) {
				sx = CalendarFestival.ftvStrKeys[i + 1];
			}
			if (from.compareTo(CalendarFestival.ftvStrKeys[i + 1]) == 0) {
				sx = CalendarFestival.ftvStrKeys[0];
			}
		}

		return null;

	}

	/**
	 * Name of the holiday last chosen by either countdown method; getNextLegalFestivalDrawableId
	 * and getNextFestivalDetailsStr look it up, so one of those methods must have run first.
	 */
	private static String mNextFestvialString;

	/**
	 * Returns a greeting when today is a statutory holiday, otherwise a countdown to the next one,
	 * both padded with trailing spaces by screen width. It calls getSolarStrArrayByLunar first,
	 * which refreshes newYearStr before the loop reads it.
	 */
	public static String caculateNextLegalFestival(Activity context) {
		java.util.Date end = null;
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date(System.currentTimeMillis()));
		String temp = "";
		String from = dateStr;
		String[] solarStrs = getSolarStrArrayByLunar();
		int position = 0;

		// Dates are compared as yyyyMMdd strings, and their fixed width makes string order match
		// calendar order. The entries run in date order except that Mid-Autumn may follow National
		// Day. Index 0 is next year's New Year's Day, so it is later than every other
		// entry and acts as the wrap-around target. The loop stops one short of the end, so the
		// last entry is compared separately.
		for (int i = 0; i < solarStrs.length - 1; i++) {

			// Today's New Year's Day matches newYearStr at i == 0 and so picks index 0, whose name
			// is New Year's Day even though its stored date is next year's. The last entry is
			// tested on every pass because the loop never reaches it as solarStrs[i].
			if (dateStr.compareTo(newYearStr) == 0 || dateStr.compareTo(solarStrs[i]) == 0
					|| dateStr.compareTo(solarStrs[solarStrs.length - 1]) == 0) {
				if (dateStr.compareTo(solarStrs[solarStrs.length - 1]) == 0) {
					position = solarStrs.length - 1;
				} else if (i == 0) {
					position = i;
				} else {
					position = i;
				}
				mNextFestvialString = CalendarFestival.legalFestivalDayStrs[position];
				temp = "温馨提示：今天是法定节假日：" + mNextFestvialString + "，祝您节日愉快！！" + "              ";

				// Widths 481-599 get a shorter run of spaces and widths above 760 a longer one;
				// any other width gets none.
				if (getScreenWidth(context) < 600 && getScreenWidth(context) > 480) {
					temp += "                       ";
				} else if (getScreenWidth(context) > 760) {
					temp += "                                           ";
				}

				return temp;
			}

			// Takes the first holiday whose window [solarStrs[i], solarStrs[i+1]) holds today; at
			// i == 0 this window never matches, because solarStrs[0] is next year's date.
			if (from.compareTo(solarStrs[i]) >= 0 && from.compareTo(solarStrs[i + 1]) < 0) {
				temp = solarStrs[i + 1];
				position = i + 1;
				// Mid-Autumn (5) can fall after National Day (6); then National Day comes first.
				if (position == 5 && from.compareTo(solarStrs[6]) < 0 && solarStrs[6].compareTo(temp) < 0) {
					temp = solarStrs[6];
					position = 6;
				}
				break;
			}
			// These fallbacks are overwritten on later passes until a window matches. Example: in
			// mid-January before Spring Festival, each pass hits the second test, so position ends
			// at 1; in mid-December each pass hits the first, so position ends at 0 and the target
			// is next year's New Year.
			if (from.compareTo(solarStrs[i + 1]) >= 0) {
				temp = solarStrs[0];
				position = 0;
			}
			if (from.compareTo(solarStrs[1]) < 0) {
				temp = solarStrs[1];
				position = 1;
			}
		}

		try {
			// The pattern yyyyMMddHH:mm:ss with "00:00:00" appended gives local midnight at the
			// start of the target date.
			end = dfs.parse(temp + "00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long between = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		long second = 0;
		between = (end.getTime() - System.currentTimeMillis()) / 1000;// 除以1000是为了转换成秒

		// Splits the remaining seconds into whole days, then the hours and minutes of the
		// remainder. For example, 183900 s gives 2 days, 3 hours (10800 s) and 5 minutes (300 s),
		// shown as 2天3小时5分; days or hours are left out when zero, while minutes are always shown.
		day = between / (24 * 3600);
		hour = between % (24 * 3600) / 3600;
		minute = between % 3600 / 60;
		second = between % 60 / 60;
		mNextFestvialString = CalendarFestival.legalFestivalDayStrs[position];
		temp = "温馨提示，距离下一个法定节假日：[" + mNextFestvialString + "]，还有" + (day > 0 ? day + "天" : "") + (hour > 0 ? hour + "小时" : "")
				+ minute + "分";
		if (getScreenWidth(context) < 600 && getScreenWidth(context) > 480) {
			temp += "                       ";
		} else if (getScreenWidth(context) > 760) {
			temp += "                                           ";
		}
		return temp;
	}

	/**
	 * Same holiday selection as caculateNextLegalFestival, but without screen padding, so it needs
	 * no Activity; the countdown shows only the largest non-zero unit.
	 */
	public static String getNextLegalFestivalForWidget() {
		java.util.Date end = null;
		SimpleDateFormat dfs = new SimpleDateFormat("yyyyMMddHH:mm:ss");
		SimpleDateFormat sdf = new SimpleDateFormat("yyyyMMdd");
		String dateStr = sdf.format(new Date(System.currentTimeMillis()));
		String temp = "";
		String from = dateStr;
		String[] solarStrs = getSolarStrArrayByLunar();
		int position = 0;

		for (int i = 0; i < solarStrs.length - 1; i++) {

			if (dateStr.compareTo(newYearStr) == 0 || dateStr.compareTo(solarStrs[i]) == 0
					|| dateStr.compareTo(solarStrs[solarStrs.length - 1]) == 0) {
				if (dateStr.compareTo(solarStrs[solarStrs.length - 1]) == 0) {
					position = solarStrs.length - 1;
				} else if (i == 0) {
					position = i;
				} else {
					position = i;
				}
				mNextFestvialString = CalendarFestival.legalFestivalDayStrs[position];
				temp = "今天是：" + mNextFestvialString + "，祝您节日愉快!";

				return temp;
			}

			if (from.compareTo(solarStrs[i]) >= 0 && from.compareTo(solarStrs[i + 1]) < 0) {
				temp = solarStrs[i + 1];
				position = i + 1;
				// Mid-Autumn (5) can fall after National Day (6); then National Day comes first.
				if (position == 5 && from.compareTo(solarStrs[6]) < 0 && solarStrs[6].compareTo(temp) < 0) {
					temp = solarStrs[6];
					position = 6;
				}
				break;
			}
			if (from.compareTo(solarStrs[i + 1]) >= 0) {
				temp = solarStrs[0];
				position = 0;
			}
			if (from.compareTo(solarStrs[1]) < 0) {
				temp = solarStrs[1];
				position = 1;
			}
		}

		try {
			end = dfs.parse(temp + "00:00:00");
		} catch (ParseException e) {
			e.printStackTrace();
		}

		long between = 0;
		long day = 0;
		long hour = 0;
		long minute = 0;
		between = (end.getTime() - System.currentTimeMillis()) / 1000;// 除以1000是为了转换成秒

		day = between / (24 * 3600);
		hour = between % (24 * 3600) / 3600;
		minute = between % 3600 / 60;
		mNextFestvialString = CalendarFestival.legalFestivalDayStrs[position];
		// For example, 183900 s left gives "还有2天"; with under a day left it shows hours, and with
		// under an hour it shows minutes, which can be 0.
		if (day != 0) {

			temp = "距离节假日[" + mNextFestvialString + "]还有" + day + "天";
		} else if (hour != 0) {

			temp = "距离节假日[" + mNextFestvialString + "]还有" + hour + "小时";
		} else {

			temp = "距离节假日[" + mNextFestvialString + "]还有" + minute + "分钟";

		}
		return temp;
	}

	/**
	 * Reflects whichever countdown method ran last, since both overwrite mNextFestvialString.
	 */
	public static int getNextLegalFestivalDrawableId() {
		return CalendarFestival.legalFestivalDrawableMap.get(mNextFestvialString);
	}

	public static String getNextFestivalDetailsStr(Context context) {
		int strId = CalendarFestival.legalFestivalDetailsMap.get(mNextFestvialString);
		return context.getString(strId);
	}

	/**
	 * Set by getSolarStrArrayByLunar to this year's New Year's Day; empty until that method first
	 * runs.
	 */
	private static String newYearStr = "";

	/**
	 * 查找当前年份各个法定节日在公历的日期 0下一年元旦 1春节 2清明 3五 一 4端午 5 中秋 6国庆
	 */
	public static String[] getSolarStrArrayByLunar() {

		Date date = new Date(System.currentTimeMillis());
		// The year comes from the current time in the default time zone; getYear counts from 1900.
		int year = date.getYear() + 1900;
		String solarStrs[] = new String[7];
		newYearStr = year + "" + "0101";
		solarStrs[0] = year + 1 + "" + "0101";// 下一年元旦
		// Years 1936-2028 go through CalendarDateBean with a lunar yyyyMMdd key, and other years
		// through CalendarConvert; callers compare the results as solar yyyyMMdd strings.
		if (year > 2028 || year < 1936) {
			solarStrs[1] = CalendarConvert.sCalendarLundarToSolar(year, 1, 1);// 春节
			solarStrs[4] = CalendarConvert.sCalendarLundarToSolar(year, 5, 5);
			solarStrs[5] = CalendarConvert.sCalendarLundarToSolar(year, 8, 15);
		} else {
			solarStrs[1] = CalendarDateBean.getGregorianCalendar(year + "" + "0101", false);// 春节
			solarStrs[4] = CalendarDateBean.getGregorianCalendar(year + "" + "0505", false);// 端午
			solarStrs[5] = CalendarDateBean.getGregorianCalendar(year + "" + "0815", false);// 中秋
		}
		// sTerm(year, 6) supplies Qingming's day in April, which is appended after "040"; for
		// example, day 4 gives year + "0404".
		int day = CalendarConvert.sTerm(year, 6);
		solarStrs[2] = year + "" + "040" + day;// 清明节
		solarStrs[3] = year + "" + "0501";// 劳动节
		solarStrs[6] = year + "" + "1001";// 国庆节
		for (int i = 0; i < solarStrs.length; i++) {
		}

		return solarStrs;

	}

	/**
	 * mColumn must be a valid index into CalendarApplication.mWeekStr, such as the weekDay from
	 * getWeekTitleColumn; month and day are zero-padded before they are formatted into
	 * day_info_str.
	 */
	public static String formatStr(Activity context, int mYear, int mMonth, int mDay, int mColumn) {
		return context.getString(R.string.day_info_str, ((CalendarApplication) context.getApplication()).mWeekStr[mColumn], mYear,
				mMonth > 9 ? mMonth + "" : "0" + mMonth, mDay > 9 ? mDay + "" : "0" + mDay);
	}

	/**
	 * Indents text so it flows beside a badge view: lines alongside the badge start after the
	 * badge's width plus its horizontal margins, and later lines use the full width. The badge's
	 * layout params must be MarginLayoutParams, and their width and height are used as pixel
	 * sizes.
	 */
	public static SpannableStringBuilder formatStr(View image, TextView tView, String str, int flags) {
		ViewGroup.MarginLayoutParams badgeParams = (ViewGroup.MarginLayoutParams) image.getLayoutParams();
		final int badgeWidth = badgeParams.width + badgeParams.rightMargin + badgeParams.leftMargin;
		final int lineHeight = tView.getLineHeight();
		final int effectiveBadgeHeight = (badgeParams.height + badgeParams.topMargin) - tView.getPaddingTop();
		// This is the ceiling of badge height over line height; for example, height 60, top margin
		// 4, padding 0 and line height 20 give (63/20)+1 = 4 lines.
		final int indentLineCount = ((effectiveBadgeHeight - 1) / lineHeight) + 1;

		LeadingMarginSpan mLeadingMarginSpan = new LeadingMarginSpan.LeadingMarginSpan2() {
			@Override
			public void drawLeadingMargin(Canvas c, Paint p, int x, int dir, int top, int baseline, int bottom, CharSequence text, int start,
					int end, boolean first, Layout layout) {
			}

			@Override
			public int getLeadingMargin(boolean first) {
				// Under LeadingMarginSpan2, first is true for the first getLeadingMarginLineCount
				// lines of the paragraph, not just for one line.
				return (first ? badgeWidth : 0);
			}

			@Override
			public int getLeadingMarginLineCount() {
				return (indentLineCount);
			}

		};
		SpannableStringBuilder buf = new SpannableStringBuilder(str);
		// Flag 0 spans the whole text; any other flag attaches the span to the last character
		// only, which needs a non-empty string, because the start would otherwise be -1.
		if (flags == 0)
			buf.setSpan(mLeadingMarginSpan, 0, buf.length(), 0);
		else
			buf.setSpan(mLeadingMarginSpan, buf.length() - 1, buf.length(), 0);
		return buf;
	}
	
	/**
	 * Converts dp to whole pixels using the display density, rounding to the nearest value: 10 dp
	 * at density 1.5 gives 15.
	 */
	public static int setIPx(Context ct, int dp) {
		Resources resources = ct.getResources();
		float fPx = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dp, resources.getDisplayMetrics());
		return Math.round(fPx);
	}
}
