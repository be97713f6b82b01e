/*
 * A list screen themed like the other assistant screens, whose rows come from
 * CalendarAssistantAdapter built on the assistant_number_space_item layout. Tapping a row opens
 * CalendarPhoneItemList with the tapped position, and the back image finishes the screen.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ListView;

import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarPhoneAssisant extends Activity implements View.OnClickListener, AdapterView.OnItemClickListener {
	private ListView mListView;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_phone_listview);
		mListView = (ListView) findViewById(R.id.list);
		// A fully transparent cache hint lets the themed background show through while the list
		// scrolls, instead of a solid fill.
		mListView.setCacheColorHint(Color.parseColor("#00000000"));
		mListView.setDivider(getResources().getDrawable(R.drawable.pref_divider));
		CalendarAssistantAdapter mAdapter = new CalendarAssistantAdapter(this, R.layout.assistant_number_space_item, 0);
		mListView.setAdapter(mAdapter);
		mListView.setOnItemClickListener(this);
		findViewById(R.id.image_back).setOnClickListener(this);
		// 获得根view
		rootView = findViewById(R.id.root);
		// 设置背景
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			// The theme position must index inside mBitmapResIds; THEME_INVALID switches to
			// PagerCalendar.mPhoto.
			rootView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		} else {
			rootView.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}

	}

	@Override
	public void onClick(View v) {
		// Only the back image is registered with this listener, so this switch has a single case.
		switch (v.getId()) {
		case R.id.image_back:
			finish();
			break;
		}
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
		Intent intent = new Intent(CalendarPhoneAssisant.this, CalendarPhoneItemList.class);
		// The next screen receives only the row index, under the key "position", and no data from
		// the row itself.
		intent.putExtra("position", position);
		startActivity(intent);
	}

}
