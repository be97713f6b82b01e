/*
 * A LinearLayout that inflates legal_day_view into itself at full size. Both constructors, from
 * code and from XML, share initView.
 */
package org.belriren.calendar;

import android.content.Context;
import android.util.AttributeSet;
import android.view.LayoutInflater;
import android.widget.LinearLayout;

/**
 * CalendarLegalDayView,自定义控件.
 * 
 */
public class CalendarLegalDayView extends LinearLayout {

	private LayoutInflater mInflater;

	/**
	 *Constructor
	 * @param context
	 * 			context
	 * 
	 */
	public CalendarLegalDayView(Context context) {
		super(context);
		initView(context);
	}

	/**
	 * Constructor
	 * @param context
	 * 			context
	 * @param attrs
	 * 			AttributeSet
	 */
	public CalendarLegalDayView(Context context, AttributeSet attrs) {
		super(context, attrs);
		initView(context);
	}

	/**
	 * 初始化界面
	 * @param context
	 * 			context
	 * 
	 */
	private void initView(Context context) {
		LayoutParams params = new LayoutParams(LayoutParams.MATCH_PARENT, LayoutParams.MATCH_PARENT);
		mInflater = (LayoutInflater) context.getSystemService(
		Context.LAYOUT_INFLATER_SERVICE);
		// Inflated with a null root, so the view's size comes from the params passed to addView.
		addView(mInflater.inflate(R.layout.legal_day_view, null), params);
	}
	
}
