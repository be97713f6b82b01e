/*
 * Lets the user pick a background style when adding or editing a home-screen calendar widget.
 * onCreate reads the widget ID from the launching intent and fills a list with three title and
 * summary pairs taken from two string arrays. Tapping a row saves that row's position as the
 * widget background colour, broadcasts a widget update and returns RESULT_OK with the same widget
 * ID.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.appwidget.AppWidgetManager;
import android.content.Intent;
import android.graphics.Color;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.AdapterView;
import android.widget.AdapterView.OnItemClickListener;
import android.widget.LinearLayout.LayoutParams;
import android.widget.ListView;
import android.widget.SimpleAdapter;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.belriren.calendar.util.CalendarUtils;

public class CalendarWidgetStyle extends Activity  {
	
	/**
	 * Screen height and width are static, so other code can read them. They are refreshed from
	 * CalendarUtils each time this activity is created.
	 */
	static public int mViewHeight;//手机屏幕高度
	static public int mViewWidth;//手机屏幕宽度
	private ListView mListView;//列表
	private int mAppWidgetId = AppWidgetManager.INVALID_APPWIDGET_ID;	//此界面要编辑的Widget的ID
	/** Called when the activity is first created. */
    @Override
    protected void onCreate(Bundle savedInstanceState) {
        super.onCreate(savedInstanceState);
        // A cancelled result is set first, so leaving without picking a row tells the widget host
        // the setup was cancelled.
        setResult(RESULT_CANCELED);
    	requestWindowFeature(Window.FEATURE_NO_TITLE);
		setContentView(R.layout.widget_style_layout);
		CalendarUtils.setColorForFestivalTitle2(this);
		
		// 获得手机屏幕宽高
		mViewHeight = CalendarUtils.getScreenHeight(this);
		mViewWidth = CalendarUtils.getScreenWidth(this);
		
        //会使用id查询widget的信息
        Bundle extras = getIntent().getExtras();
        if (extras != null) {
    		mAppWidgetId = extras.getInt(AppWidgetManager.EXTRA_APPWIDGET_ID, AppWidgetManager.INVALID_APPWIDGET_ID);
        }
        //如果传过来的id无效, 就简单地结束此Activity
        if (mAppWidgetId == AppWidgetManager.INVALID_APPWIDGET_ID) {
            finish();
        }
		
        mListView = (ListView)findViewById(R.id.listSelect);
		LayoutParams p = new LayoutParams(
				LayoutParams.FILL_PARENT,
				LayoutParams.FILL_PARENT);
		mListView.setLayoutParams(p); 
		mListView.setDivider(getResources().getDrawable(R.drawable.pref_divider)); 	
	
        //生成List<Map<String，String>>数据集
		ArrayList<Map<String, String>> mList = new ArrayList<Map<String, String>>();
		// The count is fixed at 3, so both widget_bgcolor_entries and widget_bgcolor_abs need at
		// least three items, or index 2 throws ArrayIndexOutOfBoundsException.
		for (int i = 0; i < 3; i++) {
	        HashMap<String, String> map = new HashMap<String, String>();
	        map.put("ItemTitle", getResources().getStringArray(R.array.widget_bgcolor_entries)[i]);
	        map.put("ItemText", getResources().getStringArray(R.array.widget_bgcolor_abs)[i]);
	        mList.add(map);
		}
		SimpleAdapter adapter = new SimpleAdapter(this, mList, R.layout.style_layout_item,
    		new String[]{"ItemTitle", "ItemText"},
    		new int[]{R.id.ItemTitle,R.id.ItemText});
        mListView.setAdapter(adapter);
		// A transparent cache colour hint keeps the list background from flashing to a solid
		// colour while scrolling.
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setOnItemClickListener(new OnItemClickListener() {
			@Override
			public void onItemClick(AdapterView<?> parent, View view, int position,
					long id) {
				// The list position (0, 1 or 2) is saved as the colour choice. It matches the
				// array index used above, so the row order must stay in step with the stored
				// values.
				CalendarUtils.setWidgetBgColor(CalendarWidgetStyle.this, position);
	            sendBroadcast(new Intent("org.belriren.action.updateWidget"));//更新Widget
	    		Intent resultValue = new Intent();
	    		resultValue.putExtra(AppWidgetManager.EXTRA_APPWIDGET_ID, mAppWidgetId);
	    		// The host needs the widget ID in the result together with RESULT_OK to accept the
	    		// configured widget.
	    		setResult(RESULT_OK, resultValue);   
	    		finish();
			}
		});
    }
    

}
