/*
 * Shows a list of phone entries built by CalendarAssistantAdapter for the index passed in the
 * "position" extra, and plays a staggered entry animation on the rows. Tapping a row reads the
 * number shown in that row's telephone TextView and checks it with
 * PhoneNumberUtils.isGlobalPhoneNumber. A passing number goes to the dialer as a tel: URI through
 * ACTION_DIAL. A failing check shows a format toast, and any exception on the way shows a
 * different toast and is logged.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.net.Uri;
import android.os.Bundle;
import android.telephony.PhoneNumberUtils;
import android.view.View;
import android.view.animation.AlphaAnimation;
import android.view.animation.Animation;
import android.view.animation.AnimationSet;
import android.view.animation.LayoutAnimationController;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ListView;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.calendar.R;

public class CalendarPhoneItemList extends Activity implements
		AdapterView.OnItemClickListener {
	private ListView mListView;
	/**
	 * Index taken from the launching intent, 0 when the extra is absent; onItemClick's parameter
	 * of the same name shadows it.
	 */
	private int position;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_phone_listview);
		findViewById(R.id.title_layout).setVisibility(View.GONE);
		Intent intent = getIntent();
		// Passed to the adapter, which decides from it which entries the list shows.
		position = intent.getIntExtra("position", 0);
		CalendarAssistantAdapter mAdapter = new CalendarAssistantAdapter(this,
				R.layout.assistant_pref_list_item, position);
		mListView = (ListView) findViewById(R.id.list);
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setDivider(getResources().getDrawable(R.drawable.pref_divider));
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		applyAnimation();
	}
	
	/**
	 * Each row fades in over 50 ms while sliding down from one row height above its place over 100
	 * ms; the 0.5 delay starts each row half the set's duration (about 50 ms) after the previous
	 * one.
	 */
	private void applyAnimation() {
		// set animation for listview
		AnimationSet set = new AnimationSet(true);
		// 淡入动画
		Animation alphaAnimation = new AlphaAnimation(0.0f, 1.0f);
		alphaAnimation.setDuration(50);
		set.addAnimation(alphaAnimation);
		// 从上到下动画
		Animation translateAnimation = new TranslateAnimation(
				Animation.RELATIVE_TO_SELF, 0.0f, Animation.RELATIVE_TO_SELF,
				0.0f, Animation.RELATIVE_TO_SELF, -1.0f,
				Animation.RELATIVE_TO_SELF, 0.0f);
		translateAnimation.setDuration(100);
		set.addAnimation(translateAnimation);
		// 列表各项依次延迟播放
		LayoutAnimationController controller = new LayoutAnimationController(
				set, 0.5f);
		// Attached as a layout animation, so the rows animate when the list first lays out its
		// children rather than on every scroll.
		mListView.setLayoutAnimation(controller);
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		// The number comes from the tapped row's view text, not from the adapter's data, so it is
		// whatever the row currently displays.
		TextView mTelephone = (TextView)view.findViewById(R.id.telephone);
		//打电话
		try {
			if (PhoneNumberUtils.isGlobalPhoneNumber(mTelephone.getText().toString())) {
				Intent callIntent = new Intent(Intent.ACTION_DIAL, Uri.parse("tel:"
						+ mTelephone.getText().toString()));
				callIntent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				// ACTION_DIAL only opens the dialer prefilled with the number; the user still has
				// to place the call.
				startActivity(callIntent);
			} else {
				Toast.makeText(CalendarPhoneItemList.this, "电话格式不对",
						Toast.LENGTH_LONG).show();
			}
		} catch (Exception e) {

			// Any failure while building or starting the dial intent ends here, so the tap shows a
			// message instead of crashing the activity.
			e.printStackTrace();
			Toast.makeText(CalendarPhoneItemList.this,"不支持电话预览编辑,您可以点击电话图标拨号", Toast.LENGTH_LONG).show();
		}
		
	}
}
