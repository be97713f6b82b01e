/*
 * A menu screen that paints its root with the current theme background and opens one of four
 * assistant screens when the matching row is tapped. onCreate looks up the four row views and the
 * root, sets the background, then registers this activity as the click listener of each row.
 * onClick routes by view id to the activity for that row. The options menu adds a single close
 * item, and selecting any item finishes the screen.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.content.Intent;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;

import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarDailyAssistant extends Activity implements View.OnClickListener {
	private View date_calc_view;
	private View ticket_item_View;
	private View tax_item_View;
	private View phone_item_View;
	private View rootView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_life_list);
		date_calc_view = findViewById(R.id.date_calc_view);
		ticket_item_View = findViewById(R.id.ticket_item_view);
		phone_item_View = findViewById(R.id.phone_item_view);
		tax_item_View = findViewById(R.id.tax_caculate_view);
		// 获得根view
		rootView = findViewById(R.id.root);
		// Any theme position other than THEME_INVALID is used as an index into mBitmapResIds, so it
		// must fall inside that array; with THEME_INVALID the background is built from
		// PagerCalendar.mPhoto instead.
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			rootView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		} else {
			rootView.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}
		date_calc_view.setOnClickListener(this);
		tax_item_View.setOnClickListener(this);
		ticket_item_View.setOnClickListener(this);
		phone_item_View.setOnClickListener(this);
	}

	@Override
	public void onClick(View v) {
		// Only the four row ids registered in onCreate are handled; each tap starts a new activity
		// and leaves this screen underneath it on the back stack.
		switch (v.getId()) {
		case R.id.date_calc_view:
			startActivity(new Intent(this, CalendarDateCalculate.class));
			break;
		case R.id.tax_caculate_view:
			startActivity(new Intent(this, CalendarTaxCaculate.class));
			break;
		case R.id.ticket_item_view:
			startActivity(new Intent(this, CalendarTicketAssisant.class));
			break;
		case R.id.phone_item_view:
			startActivity(new Intent(this, CalendarPhoneAssisant.class));
			break;
		}
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Group 0, item id 1, order 1; the id is never compared when an item is selected.
		menu.add(0, 1, 1, "关闭").setIcon(R.drawable.ic_menu_clear_cancel);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		// Any selected item closes the screen, because onOptionsItemSelected does not look at the
		// item id.
		finish();
		System.gc();
		return super.onOptionsItemSelected(item);
	}

}
