/*
 * Lists festival names from string resources and opens a web address for the tapped row. The
 * "category" extra picks the list: "legal" replaces mResIds and mUriStrs with a shorter set, and
 * any other value keeps the tradition defaults. The ids are resolved into mResStr, shown through
 * an ArrayAdapter, and the rows fade and slide in through a layout animation.
 */
package org.belriren.calendar;

import android.app.ListActivity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

public class CalendarFesDetails2 extends ListActivity implements
		AdapterView.OnItemClickListener {

	private Intent intent;

	/**
	 * Default tradition list. Its last id, margin_bottom, is a trailing row that has no address in
	 * mUriStrs.
	 */
	private int[] mResIds = {R.string.tradition_1, R.string.tradition_2,
			R.string.tradition_3, R.string.tradition_4, R.string.tradition_5,
			R.string.tradition_6, R.string.tradition_7, R.string.tradition_8,
			R.string.tradition_9, R.string.tradition_10, R.string.tradition_11,
			R.string.tradition_12, R.string.tradition_13, R.string.tradition_14,
			R.string.tradition_15, R.string.margin_bottom};

	/**
	 * Sized from the default mResIds when the object is built; onCreate reallocates it when the
	 * list is replaced.
	 */
	private String[] mResStr = new String[this.mResIds.length];

	private ListView listView;

	/**
	 * Indexed by row position: row n opens mUriStrs[n]. There are 15 entries for 16 rows.
	 */
	private String[] mUriStrs = {"http://baike.baidu.com/view/3108.htm",
			"http://baike.baidu.com/view/1949.htm",
			"http://baike.baidu.com/view/791451.htm",
			"http://baike.baidu.com/view/318.htm",
			"http://baike.baidu.com/view/3148.htm",
			"http://baike.baidu.com/view/2567.htm",
			"http://baike.baidu.com/view/23307.htm",
			"http://baike.baidu.com/view/57902.htm",
			"http://baike.baidu.com/view/2568.htm",
			"http://baike.baidu.com/view/2572.htm",
			"http://baike.baidu.com/view/16674.htm",
			"http://baike.baidu.com/view/22439.htm",
			"http://baike.baidu.com/view/131868.htm",
			"http://baike.baidu.com/view/5575.htm",
			"http://baike.baidu.com/view/2562.htm"};

	private TextView festival_info_title;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);

		setContentView(R.layout.festival_info_activity2);

		listView = getListView();
		// A transparent cache color hint keeps the list from painting a solid background while it
		// scrolls.
		listView.setCacheColorHint(Color.parseColor("#00000000"));
		listView.setDivider(getResources().getDrawable(R.drawable.pref_divider));

		intent = this.getIntent();
		festival_info_title = (TextView) findViewById(R.id.festival_info_title);

		// The extra must be present, because equals is called on it.
		if (intent.getStringExtra("category").equals("legal")) {
			festival_info_title.setText(R.string.legal_pref_str);

			this.mResIds = new int[]{R.string.legal_festival1_str,
						R.string.legal_festival2_str,
						R.string.legal_festival3_str,
						R.string.legal_festival4_str,
						R.string.legal_festival5_str, R.string.margin_bottom};
			// Reallocated to the new length of 6 so every id has a slot.
			this.mResStr = new String[this.mResIds.length];

			// Five addresses for six rows; the margin_bottom row has none.
			this.mUriStrs = new String[]{
						"http://baike.baidu.com/view/23151.htm",
						"http://baike.baidu.com/view/23151.htm",
						"http://baike.baidu.com/view/23151.htm",
						"http://baike.baidu.com/view/23151.htm",
						"http://baike.baidu.com/view/23151.htm"};
			listView.setOnItemClickListener(this);
		} else {
			festival_info_title.setText(R.string.tradtition_pref_str);
			listView.setOnItemClickListener(this);
		}
		for (int i = 0; i < this.mResIds.length; i++) {
			this.mResStr[i] = getString(this.mResIds[i]);
		}

		ArrayAdapter<String> adapter = new ArrayAdapter<String>(this,
				R.layout.festival_list_item, mResStr);
		setListAdapter(adapter);

		applyAnimation();
	}
	
	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	private void applyAnimation() {
		AnimationSet set = new AnimationSet(true);
		Animation animation = new AlphaAnimation(0.0f,1.0f);
		// A 50 ms fade-in combined with a 100 ms slide from one row height above each row's final
		// place.
		animation.setDuration(50);
		set.addAnimation(animation);
		animation = new TranslateAnimation(
		        Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
		        0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
		        Animation.RELATIVE_TO_SELF, 0.0f);
		animation.setDuration(100);
		set.addAnimation(animation);
		// A delay of 0.5 starts each row half an animation duration after the one before it.
		LayoutAnimationController controller = new LayoutAnimationController(set,
		        0.5f);
		listView.setLayoutAnimation(controller);
	}

	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		try{
			// Any exception, such as a row past the end of mUriStrs or no app able to handle
			// ACTION_VIEW, ends in the error toast.
			Uri uri = Uri.parse(this.mUriStrs[position]);
			startActivity(new Intent(Intent.ACTION_VIEW,uri));
		}catch(Exception e){
			Toast toast = Toast.makeText(this, "打开链接出现错误", 1000);
			LinearLayout toastView = (LinearLayout) toast.getView();
			toastView.setBackgroundResource(R.drawable.toastbg);
			toast.show();
		}
	}

}
