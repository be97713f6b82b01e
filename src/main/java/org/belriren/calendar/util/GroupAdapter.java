/*
 * Backs a list with one TextView per string, reusing recycled views and setting padding, centring,
 * size and text again on each call.
 */
package org.belriren.calendar.util;

import android.content.Context;
import android.view.Gravity;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.TextView;

import java.util.List;

/**
 * Rows of the main screen's menu popup: one centred label per entry, at the given text size (sp).
 */
public class GroupAdapter extends BaseAdapter {
	private Context context;
	private List<String> list;
	private int textSize;

	public GroupAdapter(Context context, List<String> list, int textSize) {
		this.context = context;
		this.list = list;
		this.textSize = textSize;
	}

	@Override
	public int getCount() {
		return list.size();
	}

	@Override
	public Object getItem(int position) {
		return list.get(position);
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(int position, View convertView, ViewGroup parent) {
		// The cast holds because every view this adapter gets back is one it created.
		TextView item = convertView == null ? new TextView(context) : (TextView) convertView;
		// The same padding on all four sides, from setIPx(context, 10).
		int padding = CalendarUtils.setIPx(context, 10);
		item.setPadding(padding, padding, padding, padding);
		item.setGravity(Gravity.CENTER);
		// The int goes to setTextSize(float), which reads it as sp.
		item.setTextSize(textSize);
		item.setText(list.get(position));
		return item;
	}
}
