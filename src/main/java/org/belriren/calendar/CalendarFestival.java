/*
 * Fills static lookup tables once, when the class loads: festival names keyed by lunar or solar
 * "MMdd", and maps from names to string and drawable resource ids. The name-keyed maps use the
 * same names as the date tables, so a name found by date can be looked up again for its text or
 * picture. Each group of parallel arrays is matched by index.
 */
package org.belriren.calendar;

import java.util.HashMap;

/** 节日表: 农历/公历节日名, 以及节日、节气、法定假日对应的说明文字和图片。 */
public class CalendarFestival {

	/** 农历 "MMdd" → 月历格中的节日名。 */
	public static final HashMap<String, String> lftvMap = new HashMap<String, String>();
	/** 公历 "MMdd" → 节日名。 */
	public static final HashMap<String, String> ftvMap = new HashMap<String, String>();
	/** ftvMap 中的法定假日。 */
	public static final HashMap<String, String> ftvMap2 = new HashMap<String, String>();
	/** ftvMap 的键, 按日期排序。 */
	public static final String[] ftvStrKeys = { "0101", "0214", "0308", "0312", "0401", "0501", "0504", "0601",
			"0701", "0801", "0910", "1001", "1225" };

	/** 农历节日名(及正月的"初二""初三") → 说明。 */
	public static final HashMap<String, Integer> lunarFestivalMap = new HashMap<String, Integer>();
	/** 节气名 → 说明。 */
	public static final HashMap<String, Integer> solartermDetailsMap = new HashMap<String, Integer>();
	/** 公历节日名 → 说明。 */
	public static final HashMap<String, Integer> ftvDetailsMap = new HashMap<String, Integer>();

	/** 法定假日, 次序同 CalendarUtils.getSolarStrArrayByLunar。 */
	public static final String[] legalFestivalDayStrs = { "元旦", "春节", "清明节", "劳动节", "端午节", "中秋节", "国庆节" };
	/**
	 * Both are keyed by legalFestivalDayStrs and filled index by index from the pictures and
	 * details arrays in the static block.
	 */
	public static final HashMap<String, Integer> legalFestivalDrawableMap = new HashMap<String, Integer>();
	public static final HashMap<String, Integer> legalFestivalDetailsMap = new HashMap<String, Integer>();

	static {
		// lKeys, lNames and lDetails are parallel: index i gives the lunar date, its name and that
		// name's text.
		String[] lKeys = { "0101", "0115", "0505", "0707", "0715", "0815", "0909", "1208", "1223" };
		String[] lNames = { "春节", "元宵", "端午", "七夕", "中元", "中秋", "重阳", "腊八", "小年" };
		int[] lDetails = { R.string.ftv_chunjie, R.string.ftv_yuanxiao, R.string.ftv_duanwu, R.string.ftv_qixi,
				R.string.ftv_zhongyuan, R.string.ftv_zhongqiu, R.string.ftv_chongyang, R.string.ftv_laba,
				R.string.ftv_xiaonian };
		for (int i = 0; i < lKeys.length; i++) {
			lftvMap.put(lKeys[i], lNames[i]);
			lunarFestivalMap.put(lNames[i], lDetails[i]);
		}
		// 与 R.string.kalends2_str / kalends3_str 相同, 调用方只在正月用它们
		lunarFestivalMap.put("初二", R.string.ftv_chuer);
		lunarFestivalMap.put("初三", R.string.ftv_chusan);

		String[] ftvNames = { "元旦", "情人节", "妇女节", "植树节", "愚人节", "劳动节", "青年节", "儿童节",
				"建党节", "建军节", "教师节", "国庆节", "圣诞节" };
		int[] ftvDetails = { R.string.ftv_yuandan, R.string.ftv_qingren, R.string.ftv_funv,
				R.string.ftv_zhishu, R.string.ftv_yuren, R.string.ftv_laodong, R.string.ftv_qingnian, R.string.ftv_ertong,
				R.string.ftv_jiandang, R.string.ftv_jianjun, R.string.ftv_jiaoshi, R.string.ftv_guoqing,
				R.string.ftv_shengdan };
		// ftvStrKeys and ftvNames both have 13 entries, matched by index.
		for (int i = 0; i < ftvStrKeys.length; i++) {
			ftvMap.put(ftvStrKeys[i], ftvNames[i]);
			ftvDetailsMap.put(ftvNames[i], ftvDetails[i]);
		}
		// Only these three solar dates go into ftvMap2; the lunar and solar-term holidays of
		// legalFestivalDayStrs are not in it.
		ftvMap2.put("0101", "元旦");
		ftvMap2.put("0501", "劳动节");
		ftvMap2.put("1001", "国庆节");

		int[] terms = { R.string.term_xiaohan, R.string.term_dahan, R.string.term_lichun, R.string.term_yushui,
				R.string.term_jingzhe, R.string.term_chunfen, R.string.term_qingming, R.string.term_guyu,
				R.string.term_lixia, R.string.term_xiaoman, R.string.term_mangzhong, R.string.term_xiazhi,
				R.string.term_xiaoshu, R.string.term_dashu, R.string.term_liqiu, R.string.term_chushu,
				R.string.term_bailu, R.string.term_qiufen, R.string.term_hanlu, R.string.term_shuangjiang,
				R.string.term_lidong, R.string.term_xiaoxue, R.string.term_daxue, R.string.term_dongzhi };
		for (int n = 0; n < 24; n++) {
			// n % 2 * 15 is day 0 or 15, which getSolarTerm maps back to term n, so the keys are
			// the term names in order: n = 5 gives month 2, day 15, 春分.
			solartermDetailsMap.put(CalendarConvert.getSolarTerm(n / 2, n % 2 * 15), terms[n]);
		}

		int[] pictures = { R.drawable.legal_day_yuandan, R.drawable.legal_day_chunjie, R.drawable.legal_day_qingming,
				R.drawable.legal_day_laodong, R.drawable.legal_day_duanwu, R.drawable.legal_day_zhongqiu,
				R.drawable.legal_day_guoqing };
		// 清明节 uses the text of the 清明 solar term, not a festival text.
		int[] details = { R.string.ftv_yuandan, R.string.ftv_chunjie, R.string.term_qingming, R.string.ftv_laodong,
				R.string.ftv_duanwu, R.string.ftv_zhongqiu, R.string.ftv_guoqing };
		for (int i = 0; i < legalFestivalDayStrs.length; i++) {
			legalFestivalDrawableMap.put(legalFestivalDayStrs[i], pictures[i]);
			legalFestivalDetailsMap.put(legalFestivalDayStrs[i], details[i]);
		}
	}
}
