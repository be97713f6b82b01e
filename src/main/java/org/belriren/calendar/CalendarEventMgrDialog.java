/*
 * Edits one note in a dialog: position -1 creates a note, and any other value edits the row at
 * that index of the owning CalendarEventMgr's parallel lists. mDateCalendar holds the chosen
 * moment. initTimeAndDateDisplay seeds it from the current time or the stored note, and the date
 * and time pickers update it through onDateSet and onTimeSet. Submit writes its millis to both
 * timestamp columns, then the owner's list is rebuilt and the dialog closes.
 */
package org.belriren.calendar;

import android.app.DatePickerDialog;
import android.app.Dialog;
import android.app.TimePickerDialog;
import android.content.ContentValues;
import android.content.Context;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.View;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.ScrollView;
import android.widget.TextView;
import android.widget.TimePicker;
import android.widget.Toast;

import java.util.Calendar;
import java.util.Date;

import org.belriren.calendar.database.DBHelper;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarEventMgrDialog extends Dialog implements View.OnClickListener,
		TimePickerDialog.OnTimeSetListener, DatePickerDialog.OnDateSetListener {
	private DBHelper dbHelper;
	private int position;
	private EditText noteText;
	private TextView noteDate, noteTime;
	protected EditText noteRepeat;
	private Button submitBt, cancelBt;
	private LinearLayout.LayoutParams params;
	private ScrollView scrollView;
	/**
	 * Starts at the construction time, and only year, month, day, hour and minute are ever set.
	 * Seconds and milliseconds therefore keep their values from creation and end up in the saved
	 * millis.
	 */
	private Calendar mDateCalendar = Calendar.getInstance();
	private CalendarEventMgr mgr;

	public CalendarEventMgrDialog(Context context) {
		super(context);
	}

	public CalendarEventMgrDialog(CalendarEventMgr mgr, int theme, int position) {
		super(mgr, theme);
		this.mgr = mgr;
		// Uses the activity's helper instead of opening one, so it is closed by the activity in
		// onDestroy.
		this.dbHelper = mgr.dbHelper;
		this.position = position;
	}

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.day_event_edit_dialog);
		noteText = (EditText) findViewById(R.id.note_content);
		scrollView = (ScrollView) findViewById(R.id.scrollView);
		// Must come after the scrollView lookup, since setLayoutParams sizes that view.
		setLayoutParams();
		noteDate = (TextView) findViewById(R.id.note_date);
		noteTime = (TextView) findViewById(R.id.note_time);
		noteRepeat = (EditText) findViewById(R.id.note_repeat);
		submitBt = (Button) findViewById(R.id.btn_submit);
		cancelBt = (Button) findViewById(R.id.btn_cancel);
		findViewById(R.id.imgBtn1).setOnClickListener(this);
		findViewById(R.id.imgBtn2).setOnClickListener(this);
		submitBt.setOnClickListener(this);
		cancelBt.setOnClickListener(this);
		noteDate.setOnClickListener(this);
		noteTime.setOnClickListener(this);
		// Runs after the views are found because it writes into noteText, noteDate and noteTime.
		initTimeAndDateDisplay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_cancel: {
				CalendarEventMgrDialog.this.dismiss();
				break;
			}
			case R.id.btn_submit: {
				// An empty note shows an error on the field and keeps the dialog open.
				if (noteText.getText() == null || noteText.getText().toString().equals("")) {
					noteText.setError(mgr.getString(R.string.text_empty_str));
				} else {
					if (position == -1) {
						dbHelper.save(noteText.getText().toString(),
								getDateCalendar().getTimeInMillis(), getDateCalendar().getTimeInMillis());
						Toast.makeText(mgr, R.string.save_success, 1000).show();
					} else {
						ContentValues cv = new ContentValues();
						cv.put("note_content", noteText.getText().toString());
						cv.put("note_date", getDateCalendar().getTimeInMillis());
						cv.put("note_time", getDateCalendar().getTimeInMillis());
						// The update targets the row whose ID sits at the same index in
						// mgr.dataIds, so position must still match the lists built by the last
						// prepareData.
						dbHelper.update(cv, "ID = " + String.valueOf(mgr.dataIds.get(position)), null);
						Toast.makeText(mgr, R.string.update_success, 1000).show();
					}
					// The owner reloads from the table so that the list and its parallel lists
					// reflect the save before the dialog closes.
					mgr.prepareData(mgr);
					mgr.mAdapter.notifyDataSetChanged();
					mgr.mListNotes.invalidate();
					CalendarEventMgrDialog.this.dismiss();
				}
				break;
			}
			case R.id.imgBtn1:
			case R.id.note_date: {
				// The picker opens at the current value of mDateCalendar. Calendar.MONTH is
				// zero-based, as DatePickerDialog expects, so March is passed as 2.
				Dialog datePickerDialog = new DatePickerDialog(mgr, this, getDateCalendar().get(Calendar.YEAR),
						getDateCalendar().get(Calendar.MONTH), getDateCalendar().get(Calendar.DAY_OF_MONTH));
				datePickerDialog.setTitle(mgr.getString(R.string.date_set_str));
				datePickerDialog.show();
				break;
			}
			case R.id.imgBtn2:
			case R.id.note_time: {
				TimePickerDialog timePickerDialog = new TimePickerDialog(mgr, this,
						getDateCalendar().get(Calendar.HOUR_OF_DAY), getDateCalendar().get(Calendar.MINUTE),
						DateFormat.is24HourFormat(mgr));
				timePickerDialog.setTitle(mgr.getString(R.string.time_set_str));
				timePickerDialog.show();
				break;
			}
		}
	}

	/**
	 * 初始化时间日期显示
	 */
	private void initTimeAndDateDisplay() {
		long date;
		if (position == -1) {
			date = System.currentTimeMillis();
		} else {
			// The stored millis and content come from the owner's lists at this position, not from
			// the database.
			date = mgr.dataTimes.get(position);
			noteText.setText(mgr.mData.get(position).get("note_content").toString());
		}
		Calendar c = Calendar.getInstance();
		c.setTime(new Date(date));
		setCalendarDate(c.get(Calendar.YEAR), c.get(Calendar.MONTH), c.get(Calendar.DAY_OF_MONTH));
		setCalendarTime(c.get(Calendar.HOUR_OF_DAY), c.get(Calendar.MINUTE));
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(mgr);
		Date cDate = c.getTime();
		/* 设置显示时间 */
		noteTime.setText(DateFormat.getTimeFormat(mgr).format(cDate));
		/* 设置显示日期 */
		noteDate.setText(dateFormat.format(cDate));
	}

	@Override
	public void onTimeSet(TimePicker view, int hourOfDay, int minute) {
		setCalendarTime(hourOfDay, minute);
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(mgr);
		Date cDate = getDateCalendar().getTime();
		noteTime.setText(DateFormat.getTimeFormat(mgr).format(cDate));
		noteDate.setText(dateFormat.format(cDate));
	}

	@Override
	public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
		// monthOfYear arrives zero-based and is stored unchanged into Calendar.MONTH.
		setCalendarDate(year, monthOfYear, dayOfMonth);
		java.text.DateFormat dateFormat = DateFormat.getDateFormat(mgr);
		Date cDate = getDateCalendar().getTime();
		noteTime.setText(DateFormat.getTimeFormat(mgr).format(cDate));
		noteDate.setText(dateFormat.format(cDate));
	}

	protected void setCalendarDate(int year, int monthOfYear, int dayOfMonth) {
		mDateCalendar.set(Calendar.YEAR, year);
		mDateCalendar.set(Calendar.MONTH, monthOfYear);
		mDateCalendar.set(Calendar.DAY_OF_MONTH, dayOfMonth);
	}

	protected Calendar getDateCalendar() {
		return mDateCalendar;
	}

	protected void setCalendarTime(int hourOfDay, int minute) {
		mDateCalendar.set(Calendar.HOUR_OF_DAY, hourOfDay);
		mDateCalendar.set(Calendar.MINUTE, minute);
	}

	protected void setLayoutParams() {
		// The width is 49/50 of the screen width in integer arithmetic; for example, a 720-pixel
		// screen gives 720*49/50 = 705.
		params = new LinearLayout.LayoutParams(CalendarUtils.getScreenWidth(mgr) * 49 / 50,
				LinearLayout.LayoutParams.WRAP_CONTENT);
		scrollView.setLayoutParams(params);
	}
}
