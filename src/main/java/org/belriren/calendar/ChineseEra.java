/*
 * Picks the stem by (year + 6) % 10 and the branch and animal by (year + 8) % 12; for 2026 these
 * are 2 and 6, that is 丙 and 午, 马.
 */
package org.belriren.calendar;

/** 某年的干支纪年与生肖, 如 2026 年为 "丙午年"、"马"。 */
public class ChineseEra {

	static final String STEMS = "甲乙丙丁戊己庚辛壬癸";
	static final String BRANCHES = "子丑寅卯辰巳午未申酉戌亥";
	static final String ANIMALS = "鼠牛虎兔龙蛇马羊猴鸡狗猪";

	private final int year;

	public ChineseEra(int year) {
		this.year = year;
	}

	public String getEra() {
		return "" + STEMS.charAt((year + 6) % 10) + BRANCHES.charAt((year + 8) % 12) + "年";
	}

	public String getAnimalStr() {
		return String.valueOf(ANIMALS.charAt((year + 8) % 12));
	}
}
