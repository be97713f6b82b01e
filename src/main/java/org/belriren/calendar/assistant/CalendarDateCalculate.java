/*
 * A date tools screen with three panels: the number of days between two dates, a date shifted
 * forward or back by a typed number of days, and conversion of a date between Gregorian and lunar
 * form. Three toggle buttons act as tabs so only one panel is visible at a time. Each panel keeps
 * its own Calendar field, set to today by initDateDisplay and changed through a DatePickerDialog
 * whose OnDateSet listener knows which row opened it. The radio buttons only store mUnit or
 * yin2yang, which the query buttons read later when they compute a result into a text view that
 * stays hidden until a query succeeds.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.TextUtils;
import android.text.format.DateFormat;
import android.view.View;
import android.view.Window;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.DatePicker;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.RadioButton;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ToggleButton;

import java.text.SimpleDateFormat;
import java.util.Calendar;
import java.util.Date;

import org.belriren.calendar.CalendarDateBean;
import org.belriren.calendar.CalendarLunarDate;
import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarDateCalculate extends Activity implements View.OnClickListener {

	private LinearLayout jiange;
	private LinearLayout tuisuan;
	private LinearLayout yinyang;
	private View root;
	private View linearLayout_jiange_start;
	private View linearLayout_jiange_end;
	private View linearLayout_tuisuan_start;
	private View linearLayout_yinyang_start;

	private ToggleButton toggleBtn1;
	private ToggleButton toggleBtn2;
	private ToggleButton toggleBtn3;
	private Button backBtn0;
	private Button queryBtn2;
	private Button queryBtn3;
	private Button queryBtn4;
	private RadioButton radio0;
	private RadioButton radio1;
	private RadioButton radio2;
	private RadioButton radio3;

	/**
	 * Sign applied to the typed day count: radio0 sets 1 (forward), radio1 sets -1 (back); it
	 * starts at 1, so a shift goes forward until radio1 is tapped.
	 */
	private int mUnit = 1;
	private EditText editText1;
	private TextView textView_jiange_result;
	private TextView textView_yinyang_result;
	private TextView textView_tuisuan_result;
	private TextView textView_jiange_start;
	private TextView textView_jiange_end;
	private TextView textView_tuisuan_start;
	private TextView textView_yinyang_start;
	/**
	 * Each Calendar keeps the time of day it was created with, because the set methods change only
	 * year, month and day; the two interval Calendars are created at almost the same instant, so
	 * their difference is whole days plus a few milliseconds.
	 */
	private Calendar mJiangeStartDateCalendar = Calendar.getInstance();
	private Calendar mJiangeEndDateCalendar = Calendar.getInstance();
	private Calendar mTuisuanStartDateCalendar = Calendar.getInstance();
	private Calendar mYinyangStartDateCalendar = Calendar.getInstance();
	/**
	 * false sends the picked date to CalendarDateBean.getLunarCalendar, true sends it to
	 * getGregorianCalendar instead; it starts false and is set by radio2 and radio3.
	 */
	private boolean yin2yang;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// requestWindowFeature has to run before setContentView, otherwise the framework throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.date_caculate);
		root = findViewById(R.id.linearLayout_root);
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			root.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		} else {
			root.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}
		toggleBtn1 = (ToggleButton) findViewById(R.id.toggleButton1);
		toggleBtn2 = (ToggleButton) findViewById(R.id.toggleButton2);
		toggleBtn3 = (ToggleButton) findViewById(R.id.toggleButton3);

		jiange = (LinearLayout) findViewById(R.id.linearLayout_jiange);
		tuisuan = (LinearLayout) findViewById(R.id.linearLayout_tuisuan);
		yinyang = (LinearLayout) findViewById(R.id.linearLayout_yinyang);
		backBtn0 = (Button) findViewById(R.id.button1);
		linearLayout_jiange_start = findViewById(R.id.linearLayout_jiange_start);
		linearLayout_jiange_end = findViewById(R.id.linearLayout_jiange_end);
		linearLayout_tuisuan_start = findViewById(R.id.linearLayout_tuisuan_start);
		linearLayout_yinyang_start = findViewById(R.id.linearLayout_yinyang_start);
		textView_jiange_start = (TextView) findViewById(R.id.textView_jiange_start);
		textView_jiange_end = (TextView) findViewById(R.id.textView_jiange_end);
		textView_jiange_result = (TextView) findViewById(R.id.textView_jiange_result);
		// The three result views start invisible and become visible only after their query
		// succeeds.
		textView_jiange_result.setVisibility(View.INVISIBLE);

		queryBtn2 = (Button) findViewById(R.id.button2);

		textView_tuisuan_start = (TextView) findViewById(R.id.textView_tuisuan_start);
		radio0 = (RadioButton) findViewById(R.id.radio0);
		radio1 = (RadioButton) findViewById(R.id.radio1);
		queryBtn3 = (Button) findViewById(R.id.button3);
		editText1 = (EditText) findViewById(R.id.editText1);
		textView_tuisuan_result = (TextView) findViewById(R.id.textView_tuisuan_result);
		textView_tuisuan_result.setVisibility(View.INVISIBLE);

		radio2 = (RadioButton) findViewById(R.id.radio2);
		radio3 = (RadioButton) findViewById(R.id.radio3);
		queryBtn4 = (Button) findViewById(R.id.button4);
		textView_yinyang_start = (TextView) findViewById(R.id.textView_yinyang_start);
		textView_yinyang_result = (TextView) findViewById(R.id.textView_yinyang_result);
		textView_yinyang_result.setVisibility(View.INVISIBLE);

		toggleBtn1.setOnClickListener(this);
		toggleBtn2.setOnClickListener(this);
		toggleBtn3.setOnClickListener(this);
		queryBtn2.setOnClickListener(this);
		queryBtn3.setOnClickListener(this);
		queryBtn4.setOnClickListener(this);
		backBtn0.setOnClickListener(this);
		radio0.setOnClickListener(this);
		radio1.setOnClickListener(this);
		radio2.setOnClickListener(this);
		radio3.setOnClickListener(this);
		linearLayout_jiange_end.setOnClickListener(this);
		linearLayout_jiange_start.setOnClickListener(this);
		linearLayout_tuisuan_start.setOnClickListener(this);
		linearLayout_yinyang_start.setOnClickListener(this);
		jiange.setOnClickListener(this);
		tuisuan.setOnClickListener(this);
		yinyang.setOnClickListener(this);

		// Runs last because it writes today's date into the text views looked up above.
		initDateDisplay();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.toggleButton1:
			// A ToggleButton flips its own checked state before onClick runs, so the tapped tab is
			// forced back to checked; a second tap on the active tab therefore leaves it checked.
			toggleBtn1.setChecked(true);
			toggleBtn2.setChecked(false);
			toggleBtn3.setChecked(false);
			jiange.setVisibility(View.VISIBLE);
			tuisuan.setVisibility(View.GONE);
			yinyang.setVisibility(View.GONE);
			break;
		case R.id.toggleButton2:
			toggleBtn1.setChecked(false);
			toggleBtn2.setChecked(true);
			toggleBtn3.setChecked(false);
			jiange.setVisibility(View.GONE);
			tuisuan.setVisibility(View.VISIBLE);
			yinyang.setVisibility(View.GONE);
			// The shift panel's only input is the day count, so it gets focus as soon as the panel
			// is shown.
			editText1.requestFocus();
			break;
		case R.id.toggleButton3:
			toggleBtn1.setChecked(false);
			toggleBtn2.setChecked(false);
			toggleBtn3.setChecked(true);
			jiange.setVisibility(View.GONE);
			tuisuan.setVisibility(View.GONE);
			yinyang.setVisibility(View.VISIBLE);
			break;

		case R.id.button1:
			finish();
			break;
		case R.id.button2:
			long start = mJiangeStartDateCalendar.getTimeInMillis();
			long end = mJiangeEndDateCalendar.getTimeInMillis();
			// Example: start 2024-03-01 and end 2024-03-11 at the same time of day give 864000000
			// ms, which is 10.0 days and shows "间隔 10 天"; a few milliseconds of difference between
			// the Calendars round away.
			long result = end - start;
			// Math.round takes the nearest whole day, so a day that a daylight-saving change makes
			// 23 or 25 hours long still counts as one. An end date before the start gives a
			// negative count.
			textView_jiange_result.setText("间隔 " + Math.round(result / (1000.0 * 60 * 60 * 24)) + " 天");
			textView_jiange_result.setVisibility(View.VISIBLE);
			break;
		case R.id.button3:
			// An empty field gets an inline error and no calculation is done.
			if (TextUtils.isEmpty(editText1.getText())) {
				editText1.setError("请输入天数");
				return;
			}
			// 记录日期是否已被推移, 以便出错时只在推移过后才恢复
			boolean shifted = false;
			try {
				// This first parse only checks the text; if it throws, the Calendar has not been
				// moved yet and shifted stays false. A typed "-5" parses and combines with mUnit,
				// so it shifts the other way.
				Integer.valueOf(editText1.getText().toString().trim());
				// Example: start 2024-01-30, text "3", mUnit -1 gives add(DATE, -3) and
				// 2024-01-27; Calendar.add carries across month and year ends.
				mTuisuanStartDateCalendar.add(Calendar.DATE, mUnit * Integer.valueOf(editText1.getText().toString().trim()));
				shifted = true;
				int year = mTuisuanStartDateCalendar.get(Calendar.YEAR);
				// Calendar.MONTH is zero-based, so 1 is added for the display helpers, and month -
				// 1 turns it back into a zero-based month for getWeekTitleColumn.
				int month = mTuisuanStartDateCalendar.get(Calendar.MONTH) + 1;
				int day = mTuisuanStartDateCalendar.get(Calendar.DAY_OF_MONTH);
				// The lunar string is read as four digits of year, then two of month, then two of
				// day; a shorter or non-numeric string throws and lands in the generic catch
				// below.
				String lunar = CalendarUtils.getLunar(year, month, day);
				StringBuilder sb = new StringBuilder(CalendarUtils.formatStr(CalendarDateCalculate.this, year, month, day, CalendarUtils.getWeekTitleColumn(year, month - 1, day)));
				// Replacing ")" with ")\n" breaks the lunar text onto a new line after each
				// closing parenthesis.
				sb.append("\n").append(new CalendarLunarDate(Integer.valueOf(lunar.substring(0, 4)), Integer.valueOf(lunar.substring(4, 6)), Integer.valueOf(lunar.substring(6, 8))).toString().replace(")", ")\n"));

				textView_tuisuan_result.setText(sb);
				textView_tuisuan_result.setVisibility(View.VISIBLE);
				// 恢复
				mTuisuanStartDateCalendar.add(Calendar.DATE, mUnit * -1 * Integer.valueOf(editText1.getText().toString().trim()));
				closeKeyBoard();
			} catch (NumberFormatException e) {
				Toast toast = Toast.makeText(this, "您输入的数字过大", Toast.LENGTH_SHORT);
				((LinearLayout) toast.getView()).setBackgroundResource(R.drawable.toastbg);
				toast.show();
				textView_tuisuan_result.setVisibility(View.GONE);
				// 恢复
				if (shifted) {
					// Only reversed when the add above already ran; if the first parse failed, the
					// Calendar was never moved.
					mTuisuanStartDateCalendar.add(Calendar.DATE, mUnit * -1 * Integer.valueOf(editText1.getText().toString().trim()));
				}
				closeKeyBoard();
				return;
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, "%>_<%计算出错了,超出可算范围", Toast.LENGTH_SHORT);
				((LinearLayout) toast.getView()).setBackgroundResource(R.drawable.toastbg);
				toast.show();
				textView_tuisuan_result.setVisibility(View.GONE);
				// 恢复
				mTuisuanStartDateCalendar.add(Calendar.DATE, mUnit * -1 * Integer.valueOf(editText1.getText().toString().trim()));
				closeKeyBoard();
				return;
			}
			break;
		case R.id.radio0:
			mUnit = 1;
			break;
		case R.id.radio1:
			mUnit = -1;
			break;
		case R.id.button4:
			// Formats the picked date as eight digits, e.g. 2024-02-10 becomes "20240210", which
			// is the form both CalendarDateBean calls receive.
			SimpleDateFormat df = new SimpleDateFormat("yyyyMMdd");
			StringBuilder builder = new StringBuilder();
			try {
				if (yin2yang) {
					builder.append(CalendarDateBean.getGregorianCalendar(df.format(mYinyangStartDateCalendar.getTime()), true));
				} else {
					String lunar2 = CalendarDateBean.getLunarCalendar(df.format(mYinyangStartDateCalendar.getTime()));
					// The lunar result is split into year, month and day the same way as in the
					// shift panel, and any parse failure is caught below.
					builder.append(new CalendarLunarDate(Integer.valueOf(lunar2.substring(0, 4)), Integer.valueOf(lunar2.substring(4, 6)), Integer.valueOf(lunar2.substring(6, 8))).toString().replace(")", ")\n"));
				}
				textView_yinyang_result.setText(builder.toString());
				textView_yinyang_result.setVisibility(View.VISIBLE);
			} catch (Exception e) {
				Toast toast = Toast.makeText(this, "%>_<%计算出错了,超出可算范围", Toast.LENGTH_SHORT);
				((LinearLayout) toast.getView()).setBackgroundResource(R.drawable.toastbg);
				toast.show();
				textView_yinyang_result.setVisibility(View.GONE);
				return;
			}
			break;
		case R.id.radio2:
			yin2yang = false;
			break;
		case R.id.radio3:
			yin2yang = true;
			break;

		case R.id.linearLayout_jiange_start:

			// The dialog opens on the stored date; Calendar.MONTH and DatePickerDialog both count
			// months from 0, so the month passes through unchanged. The row view is handed to
			// OnDateSet so the callback knows which Calendar to update.
			Dialog data_set2 = new android.app.DatePickerDialog(this, new OnDateSet(linearLayout_jiange_start), getJiangeStartCalendarDate().get(Calendar.YEAR), getJiangeStartCalendarDate().get(Calendar.MONTH), getJiangeStartCalendarDate().get(Calendar.DAY_OF_MONTH));
			data_set2.setTitle(getString(R.string.date_set_str));
			data_set2.show();
			break;
		case R.id.linearLayout_jiange_end:
			Dialog data_set3 = new android.app.DatePickerDialog(this, new OnDateSet(linearLayout_jiange_end), getJiangeEndCalendarDate().get(Calendar.YEAR), getJiangeEndCalendarDate().get(Calendar.MONTH), getJiangeEndCalendarDate().get(Calendar.DAY_OF_MONTH));
			data_set3.setTitle(getString(R.string.date_set_str));
			data_set3.show();
			break;
		case R.id.linearLayout_tuisuan_start:
			Dialog data_set1 = new android.app.DatePickerDialog(this, new OnDateSet(linearLayout_tuisuan_start), getTuisuanStartCalendarDate().get(Calendar.YEAR), getTuisuanStartCalendarDate().get(Calendar.MONTH), getTuisuanStartCalendarDate().get(Calendar.DAY_OF_MONTH));
			data_set1.setTitle(getString(R.string.date_set_str));
			data_set1.show();
			break;
		case R.id.linearLayout_yinyang_start:
			Dialog data_set4 = new android.app.DatePickerDialog(this, new OnDateSet(linearLayout_yinyang_start), getYinyangStartCalendarDate().get(Calendar.YEAR), getYinyangStartCalendarDate().get(Calendar.MONTH), getYinyangStartCalendarDate().get(Calendar.DAY_OF_MONTH));
			data_set4.setTitle(getString(R.string.date_set_str));
			data_set4.show();
			break;
		default:
			break;
		}
	}

	/**
	 * One listener type serves all four date rows; it tells them apart by comparing the stored row
	 * view against the row fields by reference.
	 */
	protected class OnDateSet implements android.app.DatePickerDialog.OnDateSetListener {
		private View mView;

		public OnDateSet(View view) {
			mView = view;
		}

		@Override
		public void onDateSet(DatePicker view, int year, int monthOfYear, int dayOfMonth) {
			if (mView == linearLayout_jiange_start) {
				setJiangeStartCalendarDate(year, monthOfYear, dayOfMonth);
				Date date = getJiangeStartCalendarDate().getTime();
				// DateFormat.getDateFormat follows the device's date format setting, so the label
				// matches how dates are shown elsewhere on the device.
				textView_jiange_start.setText(DateFormat.getDateFormat(CalendarDateCalculate.this).format(date));
			} else if (mView == linearLayout_jiange_end) {
				setJiangeEndCalendarDate(year, monthOfYear, dayOfMonth);
				Date date = getJiangeEndCalendarDate().getTime();
				textView_jiange_end.setText(DateFormat.getDateFormat(CalendarDateCalculate.this).format(date));

			} else if (mView == linearLayout_tuisuan_start) {
				setTuisuanStartCalendarDate(year, monthOfYear, dayOfMonth);
				Date date = getTuisuanStartCalendarDate().getTime();
				textView_tuisuan_start.setText(DateFormat.getDateFormat(CalendarDateCalculate.this).format(date));
			} else if (mView == linearLayout_yinyang_start) {
				setYinyangStartCalendarDate(year, monthOfYear, dayOfMonth);
				Date date = getYinyangStartCalendarDate().getTime();
				textView_yinyang_start.setText(DateFormat.getDateFormat(CalendarDateCalculate.this).format(date));
			}
		}
	}

	/**
	 * Sets all four panel dates to today and shows today in each date label, so every query works
	 * before any date is picked.
	 */
	private void initDateDisplay() {
		long currentTime = System.currentTimeMillis();
		Calendar calendar = Calendar.getInstance();
		calendar.setTime(new Date(currentTime));
		setJiangeStartCalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		setJiangeEndCalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		setTuisuanStartCalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		setYinyangStartCalendarDate(calendar.get(Calendar.YEAR), calendar.get(Calendar.MONTH), calendar.get(Calendar.DAY_OF_MONTH));
		java.util.Date d = calendar.getTime();
		textView_jiange_start.setText(DateFormat.getDateFormat(this).format(d));
		textView_jiange_end.setText(DateFormat.getDateFormat(this).format(d));
		textView_tuisuan_start.setText(DateFormat.getDateFormat(this).format(d));
		textView_yinyang_start.setText(DateFormat.getDateFormat(this).format(d));
	}

	/**
	 * Calendar.set only records fields and recomputes on the next get, so setting year, month and
	 * day in a row gives the intended date even when an intermediate combination is invalid, e.g.
	 * moving from Jan 31 to Feb 29, 2024.
	 */
	protected void setJiangeStartCalendarDate(int year, int month, int day) {
		mJiangeStartDateCalendar.set(Calendar.YEAR, year);
		mJiangeStartDateCalendar.set(Calendar.MONTH, month);
		mJiangeStartDateCalendar.set(Calendar.DAY_OF_MONTH, day);
	}

	protected void setJiangeEndCalendarDate(int year, int month, int day) {
		mJiangeEndDateCalendar.set(Calendar.YEAR, year);
		mJiangeEndDateCalendar.set(Calendar.MONTH, month);
		mJiangeEndDateCalendar.set(Calendar.DAY_OF_MONTH, day);
	}

	protected void setTuisuanStartCalendarDate(int year, int month, int day) {
		mTuisuanStartDateCalendar.set(Calendar.YEAR, year);
		mTuisuanStartDateCalendar.set(Calendar.MONTH, month);
		mTuisuanStartDateCalendar.set(Calendar.DAY_OF_MONTH, day);
	}

	protected void setYinyangStartCalendarDate(int year, int month, int day) {
		mYinyangStartDateCalendar.set(Calendar.YEAR, year);
		mYinyangStartDateCalendar.set(Calendar.MONTH, month);
		mYinyangStartDateCalendar.set(Calendar.DAY_OF_MONTH, day);
	}

	/**
	 * The getters return the live field, so a caller that changes the returned Calendar changes
	 * the panel's stored date.
	 */
	protected Calendar getJiangeStartCalendarDate() {
		return mJiangeStartDateCalendar;
	}

	protected Calendar getJiangeEndCalendarDate() {
		return mJiangeEndDateCalendar;
	}

	protected Calendar getTuisuanStartCalendarDate() {
		return mTuisuanStartDateCalendar;
	}

	protected Calendar getYinyangStartCalendarDate() {
		return mYinyangStartDateCalendar;
	}


	/**
	 * 关闭键盘事件
	 */
	private void closeKeyBoard() {
		// Hides the keyboard opened for the day count field, using that field's window token; if
		// the service is unavailable nothing is hidden.
		InputMethodManager imm = (InputMethodManager) getSystemService(android.content.Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(editText1.getWindowToken(), 0);
		}
	}

}
