package org.belriren.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.view.WindowManager;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.widget.TextView;

import com.umeng.analytics.MobclickAgent;

import java.util.Timer;
import java.util.TimerTask;

/**
 * Splash screen shown for two seconds before the main calendar screen opens.
 */
public class LoadingActivity extends Activity {
	private TextView textView;
	private Animation anim;
	private Timer timer;
	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		getWindow().setFlags(WindowManager.LayoutParams.FLAG_FULLSCREEN, 
				WindowManager.LayoutParams.FLAG_FULLSCREEN); 
		setContentView(R.layout.loading_activity);
		// This runs on a Timer thread after 2000 ms. finish() removes the splash, so pressing Back
		// from the calendar does not return here. onDestroy cancels it, so leaving the splash
		// within the delay opens nothing.
		timer = new Timer();
		timer.schedule(new TimerTask() {
			@Override
			public void run() {
				startActivity(new Intent(LoadingActivity.this, PagerCalendar.class));
				finish();
			}
		}, 2000);
	}
	
	@SuppressLint("NewApi")
	@Override
	protected void onDestroy() {
		super.onDestroy();
		timer.cancel();
		if(anim != null) {
			anim.cancel();
		}
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
		// The animation is loaded and started on every resume, so the title animates again after
		// returning. onDestroy cancels it.
		textView = (TextView) findViewById(R.id.loading_nameText);
		anim = AnimationUtils.loadAnimation(this, R.anim.fes_animation);
		if(textView != null) {
			textView.startAnimation(anim);
		}
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
}
