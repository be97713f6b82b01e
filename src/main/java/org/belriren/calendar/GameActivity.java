/*
 * Shows a menu of web games over a themed background and opens the chosen one in PlayGameActivity.
 * The background is a theme resource when a theme position is stored; otherwise it is the photo
 * held in PagerCalendar. Each click maps the clicked view's ID to a game URL and display name and
 * passes them as the "strUrl" and "gameName" extras. Analytics session calls are paired in
 * onResume and onPause.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.LinearLayout;

import com.umeng.analytics.MobclickAgent;

import org.belriren.calendar.util.CalendarUtils;

public class GameActivity extends Activity{
	
	private LinearLayout LLayout;
	/**
	 * These hold the most recent selection between clicks.
	 */
	private String strUrl, gameName;
	
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_game);
		LLayout = (LinearLayout) findViewById(R.id.game_LLayout);
		// -1001 表示使用自定义照片作为主题背景
		if(CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			// The theme position is used directly as an index into mBitmapResIds, so any value
			// other than THEME_INVALID must be a valid index.
			LLayout.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		} else {
			// When the stored theme is THEME_INVALID, the static photo kept by PagerCalendar is
			// used.
			LLayout.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}
	}
	
	public void onGameClick(View v) {
		switch (v.getId()) {
		case R.id.game_RLayout1:
			strUrl = "http://api.itwonder.cn/weixingame/games/mnbyg/index.html";
			gameName = "美女啵一个";
			break;
		case R.id.game_RLayout2:
			strUrl = "http://api.itwonder.cn/weixingame/games/se2/index.html";
			gameName = "看你有多色-双飞版";
			break;
		case R.id.game_RLayout3:
			strUrl = "http://api.itwonder.cn/weixingame/games/2048/index.html";
			gameName = "2048";
			break;
		case R.id.game_RLayout4:
			strUrl = "http://api.itwonder.cn/weixingame/games/diandeng/index.html";
			gameName = "最强电灯";
			break;
		case R.id.game_RLayout5:
			strUrl = "http://api.itwonder.cn/weixingame/games/shenjingmao2/index.html";
			gameName = "围住神经猫-基友版";
			break;
		// For an unmatched view ID, strUrl and gameName keep the previous click's values, or null
		// before any click, and the activity is still started.
		default:
			break;
		}
		
		Intent intent = new Intent(this, PlayGameActivity.class);
		intent.putExtra("strUrl", strUrl);
		intent.putExtra("gameName", gameName);
		startActivity(intent);
	}
	
	/**
	 * 返回按钮
	 * @param v
	 */
	public void onBackClick(View v) {
		finish();
	}
	
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		// This must pair with the onResume call to close the analytics session.
		MobclickAgent.onPause(this);
	}

}
