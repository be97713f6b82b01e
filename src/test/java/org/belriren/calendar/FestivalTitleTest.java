/*
 * Robolectric tests of CalendarUtils.getFestivalResTitle, the function that picks a month cell's
 * label and colour. They also test the holiday tables and countdown texts behind the
 * next-legal-holiday prompt. assertTitle builds the 24 solar-term entries for a year, calls the
 * title function with a blue Paint, and checks both the returned title and the paint colour it
 * leaves. When a details map is given, it also checks that the title has a non-empty description.
 * The last test fixes the clock to check the countdown texts.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertNotNull;
import static org.junit.Assert.assertTrue;

import java.util.ArrayList;
import java.util.HashMap;

import android.content.Context;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Paint;

import org.belriren.calendar.util.CalendarUtils;
import org.junit.Before;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;

/** 月历格的标签(CalendarUtils.getFestivalResTitle)与它引出的说明、法定假日提示所用的表。 */
@RunWith(RobolectricTestRunner.class)
public class FestivalTitleTest {

	private Context context;

	@Before
	public void setUp() {
		context = RuntimeEnvironment.getApplication();
		// Runs before every test, ahead of each getFestivalResTitle call and each read of
		// mFestivalColor or mSolarTermColor.
		CalendarUtils.setColorForFestivalTitle(context);
	}

	/** 农历节日 > 节气 > 公历节日 > 农历日(初一显示月名并标红), 每个节日名都有说明。 */
	@Test
	public void titlePriorityAndDetails() {
		// 2015-02-19 既是春节又是雨水; 2020-10-01 既是中秋又是国庆
		assertTitle(2015, 2, 19, "春节", CalendarUtils.mFestivalColor, CalendarFestival.lunarFestivalMap);
		assertTitle(2020, 10, 1, "中秋", CalendarUtils.mFestivalColor, CalendarFestival.lunarFestivalMap);
		assertTitle(2024, 4, 4, "清明", CalendarUtils.mSolarTermColor, CalendarFestival.solartermDetailsMap);
		assertTitle(2024, 5, 1, "劳动节", Color.parseColor("#0c9905"), CalendarFestival.ftvDetailsMap);
		assertTitle(2024, 2, 14, "情人节", Color.BLUE, CalendarFestival.ftvDetailsMap);
		assertTitle(2024, 5, 8, "四月", Color.RED, null);
		assertTitle(2024, 5, 2, "廿四", Color.BLUE, null);
		// 正月初二的说明以 R.string.kalends2_str("初二")为键
		assertTitle(2024, 2, 11, "初二", Color.BLUE, CalendarFestival.lunarFestivalMap);
	}

	/** 下一个法定假日的提示: 当年各假日日期按序排列(中秋可在国庆之后), 每个假日都有图片和说明。 */
	@Test
	public void legalHolidayTables() {
		// All entries from index 1 on are 8 characters long, so compareTo orders them by position.
		// Each must follow the one before, except that entry 6 is only compared with entry 4,
		// which leaves entry 5 free to fall later. Entry 0 must sort after every other entry.
		String[] dates = CalendarUtils.getSolarStrArrayByLunar();
		for (int i = 1; i < dates.length; i++) {
			assertEquals(8, dates[i].length());
			assertTrue(dates[i], i == 1 || dates[i].compareTo(dates[i == 6 ? 4 : i - 1]) > 0);
			assertTrue(dates[i], dates[0].compareTo(dates[i]) > 0);
		}
		for (String name : CalendarFestival.legalFestivalDayStrs) {
			// Every legal holiday name needs a drawable that decodes and a description that
			// contains the name's first two characters.
			assertNotNull(name, BitmapFactory.decodeResource(context.getResources(),
					CalendarFestival.legalFestivalDrawableMap.get(name)));
			assertTrue(name, context.getString(CalendarFestival.legalFestivalDetailsMap.get(name)).contains(name.substring(0, 2)));
		}
	}

	/** 2025 年中秋(10-06)在国庆之后: 9 月 25 日的下一个法定假日是国庆。 */
	@Test
	@org.robolectric.annotation.Config(instrumentedPackages = "org.belriren.calendar.util")
	public void nationalDayComesBeforeALateMidAutumn() throws Exception {
		// 2025-09-25 12:00. From there to 2025-10-01 00:00 is 5 days and 12 hours, which gives the
		// "5天" and "5天12小时0分" expected below. The instrumentedPackages setting on this test lets
		// the util package's clock reads follow Robolectric's shadow clock.
		android.os.SystemClock.setCurrentTimeMillis(new java.text.SimpleDateFormat("yyyyMMddHH").parse("2025092512").getTime());
		assertEquals("距离节假日[国庆节]还有5天", CalendarUtils.getNextLegalFestivalForWidget());
		assertTrue(CalendarUtils.caculateNextLegalFestival(org.robolectric.Robolectric.buildActivity(android.app.Activity.class).get())
				.startsWith("温馨提示，距离下一个法定节假日：[国庆节]，还有5天12小时0分"));
	}

	/**
	 * Each title is checked for one date. The paint starts blue, so an expected blue means the
	 * title code left the colour unchanged.
	 */
	private void assertTitle(int year, int month, int day, String title, int color, HashMap<String, Integer> details) {
		ArrayList<String> listFtv = new ArrayList<String>();
		for (int i = 0; i < 24; i++) {
			// i / 2 puts two solar terms on each month index from 0 to 11; each entry is
			// "index,day" with the day from CalendarConvert.sTerm.
			listFtv.add(i / 2 + "," + CalendarConvert.sTerm(year, i));
		}
		Paint p = new Paint();
		p.setColor(Color.BLUE);
		assertEquals(title, CalendarUtils.getFestivalResTitle(context, listFtv, p, year, month, day));
		assertEquals(title, color, p.getColor());
		// Plain lunar-day titles have no description, so their calls pass null and skip this
		// check.
		if (details != null) {
			assertTrue(title, context.getString(details.get(title)).length() > 0);
		}
	}
}
