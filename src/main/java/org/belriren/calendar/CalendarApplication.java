/*
 * Application subclass that keeps app-wide lookup tables and a registry of open activities.
 * onCreate fills six maps from fixed data, so they stay empty until Android has called it. Each
 * map is keyed by a zodiac animal name or a constellation name and gives a drawable id, a string
 * resource id or an XML file name. The constellation maps are built by index from four parallel
 * arrays. Activities register through addActivity; exit finishes every registered activity in
 * insertion order and empties the list.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.app.Application;
import android.os.Environment;

import java.io.File;
import java.util.HashMap;
import java.util.LinkedList;
import java.util.List;

public class CalendarApplication extends Application {
	
	/**
	 * Built from the external storage path when the Application object is constructed, which
	 * happens before onCreate.
	 */
	public final File IMG_DIR = new File(Environment.getExternalStorageDirectory() + "/SimpleCalendar/");
	
	/**
	 * Keyed by the single-character animal names that addAnimalDrawableMap uses, the same strings
	 * as in mAnimalStrs.
	 */
	public final HashMap<String, Integer> animal_drawables = new HashMap<String, Integer>();
	public final HashMap<String, Integer> animal_strs = new HashMap<String, Integer>();
	public final HashMap<String, String> animal_xmls = new HashMap<String, String>();
	/**
	 * Keyed by the entries of mConstellationDetailStrs.
	 */
	public final HashMap<String, Integer> constellation_strs = new HashMap<String, Integer>();
	public final HashMap<String, Integer> constellation_drawables = new HashMap<String, Integer>();
	public final HashMap<String, String> constellation_xmls = new HashMap<String, String>();
	
	/**
	 * Index 0 is Sunday, so index i is the weekday label for a week column that starts on Sunday.
	 */
	public final String[] mWeekStr = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };
	public final String[] mAnimalStrs = { "鼠", "牛", "虎", "兔", "龙", "蛇", "马", "羊", "猴", "鸡", "狗", "猪" };
	public final String[] mAnimalDetailStrs = { "子鼠", "丑牛", "寅虎", "卯兔", "辰龙", "巳蛇", "午马", "未羊", "申猴", "酉鸡", "戌狗", "亥猪" };
	public final String[] mConstellationDetailStrs = { "水瓶座", "双鱼座", "白羊座", "金牛座", "双子座", "巨蟹座", "狮子座", "处女座", "天秤座", "天蝎座", "射手座", "摩羯座" };
	public final String[] mConstellactionXmlTags = { "cons_aquarius.xml", "cons_pisces.xml", "cons_aries.xml", "cons_taurus.xml", "cons_gemini.xml", "cons_cancer.xml", "cons_leo.xml", "cons_virgo.xml", "cons_libra.xml", "cons_scorpio.xml", "cons_sagittarius.xml", "cons_capricorn.xml" };
    public final int[] consResIds = { R.string.cons_aquarius, R.string.cons_pisces, R.string.cons_aries, R.string.cons_taurus, R.string.cons_gemini, R.string.cons_cancer, R.string.cons_leo, R.string.cons_virgo, R.string.cons_libra, R.string.cons_scorpio, R.string.cons_sagittarius, R.string.cons_capricorn };
    public final int[] consDrawableIds = { R.drawable.cons_aquarius, R.drawable.cons_pisces, R.drawable.cons_aries, R.drawable.cons_taurus, R.drawable.cons_gemini, R.drawable.cons_cancer, R.drawable.cons_leo, R.drawable.cons_virgo, R.drawable.cons_libra, R.drawable.cons_scorpio, R.drawable.cons_sagittarius, R.drawable.cons_capricorn };
	
	/**
	 * Insertion order matters: exit finishes activities in this order, and removeLastActivity
	 * drops the newest entry.
	 */
	private List<Activity> activityList = new LinkedList<Activity>();
	
	@Override
	public void onCreate() {
		super.onCreate();
		// The builders only read the final arrays and write their own maps, so their order here
		// does not affect the result.
		this.addAnimalDrawableMap();
		this.addAnimalXmlMap();
		this.addAnimalStrsMap();
		this.addConstellationStrsMap();
		this.addContellationXmlMap();
	}
	
	/** 向Activity列表中添加Activity对象*/
	public void addActivity(Activity activity) {
		activityList.add(activity);
	}

	/** 关闭Activity列表中的所有Activity*/
	public void exit(){
		// The list is cleared after the loop, not inside it, because changing a LinkedList during
		// a for-each loop throws ConcurrentModificationException.
		for (Activity activity : activityList) {
			activity.finish();
		}
		activityList.clear();
		// Only a hint to the VM; collection is not guaranteed.
		System.gc();
	}
	
	public void removeLastActivity() {
		// A call on an empty list does nothing.
		if (activityList.size() < 1) {
			return;
		}
		// Removes the newest entry from the list only; the activity itself is not finished.
		activityList.remove(activityList.size() - 1);
	}
	
	private void addConstellationStrsMap() {
		for (int i = 0; i < mConstellationDetailStrs.length; i++) {
			this.constellation_strs.put(mConstellationDetailStrs[i], consResIds[i]);
			this.constellation_drawables.put(mConstellationDetailStrs[i], consDrawableIds[i]);
		}
	}
	
	private void addContellationXmlMap() {
		for (int i = 0; i < mConstellationDetailStrs.length; i++) {
			this.constellation_xmls.put(mConstellationDetailStrs[i], mConstellactionXmlTags[i]);
		}
	}
	
	/**
	 * 生肖与生肖背景关系的映射
	 */
	protected void addAnimalDrawableMap() {
		// The keys must match the characters in mAnimalStrs exactly, or a lookup with those
		// strings returns null.
		this.animal_drawables.put("鼠", R.drawable.animal_mouse);
		this.animal_drawables.put("牛", R.drawable.animal_cattle);
		this.animal_drawables.put("虎", R.drawable.animal_tiger);
		this.animal_drawables.put("兔", R.drawable.animal_rabbit);
		this.animal_drawables.put("龙", R.drawable.animal_dragon);
		this.animal_drawables.put("蛇", R.drawable.animal_snake);
		this.animal_drawables.put("马", R.drawable.animal_horse);
		this.animal_drawables.put("羊", R.drawable.animal_mutton);
		this.animal_drawables.put("猴", R.drawable.animal_monkey);
		this.animal_drawables.put("鸡", R.drawable.animal_chicken);
		this.animal_drawables.put("狗", R.drawable.animal_dog);
		this.animal_drawables.put("猪", R.drawable.animal_pig);
	}
	
	/**
	 * 生肖与生肖释义文件之间关系的映射
	 */
	private void addAnimalXmlMap() {
		this.animal_xmls.put("鼠", "mouse.xml");
		this.animal_xmls.put("牛", "cattle.xml");
		this.animal_xmls.put("虎", "tiger.xml");
		this.animal_xmls.put("兔", "rabbit.xml");
		this.animal_xmls.put("龙", "dragon.xml");
		this.animal_xmls.put("蛇", "snake.xml");
		this.animal_xmls.put("马", "horse.xml");
		this.animal_xmls.put("羊", "mutton.xml");
		this.animal_xmls.put("猴", "monkey.xml");
		this.animal_xmls.put("鸡", "chicken.xml");
		this.animal_xmls.put("狗", "dog.xml");
		this.animal_xmls.put("猪", "pig.xml");
	}
	
	/**
	 * 生肖与生肖字符串资源之间的映射
	 */
	private void addAnimalStrsMap() {
		this.animal_strs.put("鼠", R.string.animal_mouse);
		this.animal_strs.put("牛", R.string.animal_cattle);
		this.animal_strs.put("虎", R.string.animal_tiger);
		this.animal_strs.put("兔", R.string.animal_rabbit);
		this.animal_strs.put("龙", R.string.animal_dragon);
		this.animal_strs.put("蛇", R.string.animal_snake);
		this.animal_strs.put("马", R.string.animal_horse);
		this.animal_strs.put("羊", R.string.animal_mutton);
		this.animal_strs.put("猴", R.string.animal_monkey);
		this.animal_strs.put("鸡", R.string.animal_chicken);
		this.animal_strs.put("狗", R.string.animal_dog);
		this.animal_strs.put("猪", R.string.animal_pig);
	}

}
