/*
 * Shows one day's detail page, with its formatted date and a festival, solar-term or lunar-date
 * title plus its description, and lets a horizontal fling step to the next or previous day. The
 * starting date comes from the launching intent's 1-based year, month and day extras and is held
 * in mCalendar, which every later fling and click reads. The ViewSwitcher gets its two
 * MonthInfoView pages from makeView. Each fling moves mCalendar by one day, refills the hidden
 * page through updateMonthInfoView and animates it in. Taps on page sections and menu items open
 * other screens, and a RESULT_OK from settings reloads the background.
 */
package org.belriren.calendar;

import android.annotation.SuppressLint;
import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.animation.AnimationUtils;
import android.widget.ImageButton;
import android.widget.LinearLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.Calendar;

import org.belriren.calendar.animals.PagerAnimalAbstruct;
import org.belriren.calendar.assistant.CalendarDailyAssistant;
import org.belriren.calendar.util.CalendarUtils;

/**
 * 日历每日信息界面
 */
public class CalendarMonthInfo extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, ViewSwitcher.ViewFactory {

	private ViewSwitcher mViewSwitcher;
	/**
	 * Day currently shown; Calendar months are 0-based, so every read adds 1 before passing the
	 * month on and every write subtracts 1.
	 */
	private Calendar mCalendar = Calendar.getInstance();
	private GestureDetector mGestureDetector;
	/**
	 * One params object is shared by both pages; its height is overwritten with paramsHeight on
	 * each update before addView.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			ViewGroup.LayoutParams.FILL_PARENT,
			ViewGroup.LayoutParams.FILL_PARENT);
	private LayoutInflater mInflater;
	private View backgdView;
	private int mYear, mMonth, mDay;
	private Intent mIntent;
	/**
	 * Reused by both pages; cleared and refilled with 24 entries on every updateMonthInfoView
	 * call.
	 */
	private ArrayList<String> listFtv = new ArrayList<String>();
	/**
	 * Refers to the button of whichever page was filled most recently.
	 */
	private ImageButton mEditEvent;
	/**
	 * Fixed page height, computed once in onCreate.
	 */
	private int paramsHeight;
	private CalendarApplication app;//退出

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before content is set, so this precedes
		// setContentView.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		mIntent = this.getIntent();

		app = (CalendarApplication) this.getApplication();
		app.addActivity(this);
		
		// Screen height minus 25 times the density; for example 800 px at density 1.5 gives 800 -
		// 37.5 = 762.5, cast down to 762.
		paramsHeight = (int) (CalendarUtils.getScreenHeight(this) - CalendarUtils
				.getDensity(CalendarMonthInfo.this) * 25);
		setContentView(R.layout.month_info_activity);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// This activity is the listener; the detector is fed from both dispatchTouchEvent and
		// onTouch.
		mGestureDetector = new GestureDetector(this);

		backgdView = findViewById(R.id.top);
		backgdView.setOnTouchListener(this);

		// -1001 表示自定义图片主题
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			// A valid theme position indexes CalendarUtils.mBitmapResIds; otherwise the photo held
			// in PagerCalendar.mPhoto is wrapped as the background.
			backgdView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils
					.getThemeImagePos(this)]);
		} else {
			backgdView.setBackgroundDrawable(new BitmapDrawable(
					PagerCalendar.mPhoto));
		}
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);
		// Missing extras default to 0; Calendar is lenient by default, so month 0 and day 0 roll
		// back into the previous year instead of throwing.
		mYear = mIntent.getIntExtra("year", 0);
		mMonth = mIntent.getIntExtra("month", 0);
		mDay = mIntent.getIntExtra("day", 0);

		/* set a starting day . */
		mCalendar.set(mYear, mMonth - 1, mDay);
		// setFactory creates both switcher children at once through makeView, so the date fields
		// must already be set by this point.
		mViewSwitcher.setFactory(this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		//分析
		MobclickAgent.onResume(this);
	}
	
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}
	
	@Override
	public View makeView() {
		// Both pages start on the intent's date; later flings refill only the hidden one.
		MonthInfoView mMonthInfoView = new MonthInfoView(this
				.getApplicationContext());
		mMonthInfoView.updateMonthInfoView(mYear, mMonth, mDay);
		return mMonthInfoView;
	}

	/**
	 * 每日详情界面 上一天下一天展示
	 */
	class MonthInfoView extends LinearLayout {
		private LinearLayout monthInfoView;
		private Context context;
		public MonthInfoView(Context context) {
			super(context);
			this.context = context;
		}

		public int festivalResId;
		public String festivalTitleStr;

		// 显示某一天的详情
		public void updateMonthInfoView(int year, int month, int day) {
			// The item layout is inflated once per page and then reused; later calls only rebind
			// its views and listeners.
			if (monthInfoView == null) {
				monthInfoView = (LinearLayout) mInflater.inflate(
						R.layout.month_info_item, null);
			}
			View animalInfoView = (View) monthInfoView
					.findViewById(R.id.animal_info);
			View constellationInfoView = (View) monthInfoView
					.findViewById(R.id.constellation_info);
			View festivalInfoView = (View) monthInfoView
					.findViewById(R.id.festival_info_view);
			TextView dayInfoTxt = (TextView) monthInfoView
					.findViewById(R.id.day_info_txt);
			TextView festivalInfoTxt = (TextView) monthInfoView
					.findViewById(R.id.fes_info_txt);
			TextView festivalTitleTxt = (TextView) monthInfoView
					.findViewById(R.id.festival_title);
			monthInfoView.findViewById(R.id.scrollView).setOnTouchListener(
					CalendarMonthInfo.this);
			// Listeners are bound again on every call, and mEditEvent is repointed to this page's
			// button.
			mEditEvent = (ImageButton) monthInfoView
					.findViewById(R.id.btn_edit_note);
			mEditEvent.setOnClickListener(CalendarMonthInfo.this);
			animalInfoView.setOnClickListener(CalendarMonthInfo.this);
			constellationInfoView.setOnClickListener(CalendarMonthInfo.this);
			festivalInfoView.setOnClickListener(CalendarMonthInfo.this);
			View moreInfoView = monthInfoView
					.findViewById(R.id.more_info);
			moreInfoView.setVisibility(View.INVISIBLE);
			dayInfoTxt.setText(CalendarUtils.formatStr(
					CalendarMonthInfo.this,
					year,
					month,
					day,
					CalendarUtils.getWeekTitleColumn(year, month - 1, day)));
			listFtv.clear();
			// Each entry pairs a month index i/2 with CalendarConvert.sTerm(year, i); i = 0 and 1
			// give 0, and i = 22 and 23 give 11.
			for (int i = 0; i < 24; i++) {
				listFtv.add((i / 2) + ","
						+ CalendarConvert.sTerm(year, i));
			}
			festivalTitleStr = CalendarUtils.getFestivalResTitle(context,
					listFtv, new Paint(), year, month, day);
			// Lookup order: lunar festival map, then solar-term map, then ftv map. If none
			// matches, the title falls back to the lunar date and the description to no_fes_str.
			if (CalendarFestival.lunarFestivalMap.get(festivalTitleStr) != null) {
				// These two titles count as festivals only in lunar month 01; in any other month
				// they fall back to the lunar-date title.
				if (festivalTitleStr.equals(context
						.getString(R.string.kalends2_str))
						|| festivalTitleStr.equals(context
								.getString(R.string.kalends3_str))) {
					// 仅当农历月份为 01 时才显示该节日
					String lunarDate = CalendarUtils.getLunar(year, month, day);
					// The lunar string is read by position: characters 0-3 are the year, 4-5 the
					// month and 6-7 the day, so "20240115" gives month "01".
					String lunarMonth = lunarDate.substring(4, 6);
					if (lunarMonth.equals("01")) {
						festivalResId = CalendarFestival.lunarFestivalMap
								.get(festivalTitleStr);
					} else {
						festivalResId = R.string.no_fes_str;
						String lYear = lunarDate.substring(0, 4);
						String lMonth = lunarDate.substring(4, 6);
						String lDay = lunarDate.substring(6, 8);
						CalendarLunarDate cd = new CalendarLunarDate(Integer
								.valueOf(lYear), Integer.valueOf(lMonth),
								Integer.valueOf(lDay));
						// The title becomes the text of the lunar date, paired with the
						// no-festival description.
						festivalTitleStr = cd.toString();
					}
				} else {
					festivalResId = CalendarFestival.lunarFestivalMap
							.get(festivalTitleStr);
				}
			} else if (CalendarFestival.solartermDetailsMap
					.get(festivalTitleStr) != null) {
				festivalResId = CalendarFestival.solartermDetailsMap
						.get(festivalTitleStr);
			} else if (CalendarFestival.ftvDetailsMap.get(festivalTitleStr) != null) {

				festivalResId = CalendarFestival.ftvDetailsMap
						.get(festivalTitleStr);
			} else {
				festivalResId = R.string.no_fes_str;
				String lunarDate = CalendarUtils.getLunar(year, month, day);
				String lYear = lunarDate.substring(0, 4);
				String lMonth = lunarDate.substring(4, 6);
				String lDay = lunarDate.substring(6, 8);
				CalendarLunarDate cd = new CalendarLunarDate(Integer
						.valueOf(lYear), Integer.valueOf(lMonth), Integer
						.valueOf(lDay));
				festivalTitleStr = cd.toString();
			}
			festivalInfoTxt.setText(festivalResId);
			festivalTitleTxt.setText(festivalTitleStr);
			// monthInfoView is already a child after the first call; removing it first lets
			// addView attach it again instead of failing on an existing parent.
			removeAllViews();
			params.height = paramsHeight;
			this.addView(monthInfoView, params);
		}
	}
	/**
	 * Takes a 1-based month and compares it with Time's 0-based month; for example March 5 passes
	 * month 3, which must equal Time.month 2.
	 */
	protected boolean isToday(int year, int month, int day) {
		Time mNow = new Time();
		mNow.set(System.currentTimeMillis());
		return mNow.year == year && mNow.month == month - 1
				&& mNow.monthDay == day;
	}

	@Override
	public void onClick(View v) {
		// This default intent is used only for ids not handled below. Animal and constellation
		// clicks delegate and return, festival clicks open CalendarFesDetail with the date, and
		// the note button opens CalendarEventMgr without extras.
		Intent intent = new Intent(CalendarMonthInfo.this,
				PagerAnimalAbstruct.class);
		intent.putExtra("year", mCalendar.get(Calendar.YEAR));
		intent.putExtra("month", mCalendar.get(Calendar.MONTH) + 1);
		intent.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));		
		if (v.getId() == R.id.animal_info) {
			goAnimal();
			return;
		} else if (v.getId() == R.id.constellation_info) {
			goConstellation();
			return;
		} else if (v.getId() == R.id.festival_info_view) {
			
			intent = new Intent(CalendarMonthInfo.this, CalendarFesDetail.class);
			intent.putExtra("year", mCalendar.get(Calendar.YEAR));
			intent.putExtra("month", mCalendar.get(Calendar.MONTH) + 1);
			intent.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
		} else if (v.getId() == R.id.btn_edit_note) {
			intent = new Intent(CalendarMonthInfo.this, CalendarEventMgr.class);
		} else if (v.getId() == R.id.more_info) {
			return;
		}
		startActivity(intent);
	}

	/**
	 * Chooses the target after a successful score update: 0 opens goAnimal, any other value opens
	 * goConstellation.
	 */
	private int clickItem = 0;

	// 星座
	private void goConstellation() {
		Intent intent = new Intent(CalendarMonthInfo.this,
				PagerAnimalAbstruct.class);
		intent.putExtra("year", mCalendar.get(Calendar.YEAR));
		intent.putExtra("month", mCalendar.get(Calendar.MONTH) + 1);
		intent.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
		// With no active network a toast with a custom background is shown, and the activity is
		// launched either way.
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null) {
			Toast toast = Toast.makeText(CalendarMonthInfo.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT);
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			toastLayout.setBackgroundResource(R.drawable.toastbg);
			toast.show();
		}
		// The target extra tells PagerAnimalAbstruct which section to open.
		intent.putExtra("target", "constellation");
		startActivity(intent);
	}

	// 动物
	private void goAnimal() {
		Intent intent = new Intent(CalendarMonthInfo.this,
				PagerAnimalAbstruct.class);
		intent.putExtra("year", mCalendar.get(Calendar.YEAR));
		intent.putExtra("month", mCalendar.get(Calendar.MONTH) + 1);
		intent.putExtra("day", mCalendar.get(Calendar.DAY_OF_MONTH));
		ConnectivityManager cm = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
		NetworkInfo networkinfo = cm.getActiveNetworkInfo();
		if (networkinfo == null) {
			Toast toast = Toast.makeText(CalendarMonthInfo.this, getString(R.string.toast_network_error), Toast.LENGTH_SHORT);
			LinearLayout toastLayout = (LinearLayout) toast.getView();
			toastLayout.setBackgroundResource(R.drawable.toastbg);
			toast.show();
		}
		intent.putExtra("target", "animal");
		startActivity(intent);
	}

	@Override
	public boolean dispatchTouchEvent(MotionEvent ev) {
		// Every touch reaches the gesture detector first; once onFling returns true, the event is
		// not passed down to child views.
		if (mGestureDetector.onTouchEvent(ev)) {
			return true;
		}
		return super.dispatchTouchEvent(ev);
	}

	@Override
	public boolean onDown(MotionEvent e) {
		return false;
	}

	@Override
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		if (e1 == null || e2 == null) {
			return false;
		}

		/** when the x offset less than half of the y offset. */
		if (Math.abs(e1.getX() - e2.getX()) < Math.abs(((e1.getY() - e2.getY()) / 2))) {
			return false;
		}
		// A leftward drag of more than 1 px goes to the next day; anything else, including a 0 or
		// 1 px difference, goes to the previous day.
		if ((e1.getX() - e2.getX()) > 1) {
			/** to next day. */
			mViewSwitcher.getNextView();
			// Calendar.add carries across month and year ends, so Dec 31 becomes Jan 1 of the next
			// year.
			mCalendar.add(Calendar.DATE, 1);
			((MonthInfoView) mViewSwitcher.getNextView()).updateMonthInfoView(
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH) + 1,
					mCalendar.get(Calendar.DAY_OF_MONTH));
			mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_in));
			mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_left_out));
			mViewSwitcher.showNext();
		} else {
			/** to previous day. */
			mCalendar.add(Calendar.DATE, -1);
			((MonthInfoView) mViewSwitcher.getNextView()).updateMonthInfoView(
					mCalendar.get(Calendar.YEAR),
					mCalendar.get(Calendar.MONTH) + 1,
					mCalendar.get(Calendar.DAY_OF_MONTH));
			mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_in));
			mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
					R.anim.push_right_out));
			mViewSwitcher.showPrevious();
		}
		return true;
	}

	@Override
	public void onLongPress(MotionEvent e) {
	}

	@Override
	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		return false;
	}

	@Override
	public void onShowPress(MotionEvent e) {
	}

	@Override
	public boolean onSingleTapUp(MotionEvent e) {

		return false;
	}

	@Override
	public boolean onTouch(View v, MotionEvent event) {
		// Cancel events are not forwarded to the detector.
		if (event.getAction() != MotionEvent.ACTION_CANCEL) {
			return mGestureDetector.onTouchEvent(event);
		}

		return false;
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0 to 3 are the cases matched in menuItemClickListener.
		menu.add(0, 0, 0, R.string.menu_assistant).setIcon(
				R.drawable.ic_menu_directions).setOnMenuItemClickListener(
				menuItemClickListener);
		menu.add(0, 1, 0, R.string.menu_note).setIcon(
				R.drawable.ic_menu_compose).setOnMenuItemClickListener(
				menuItemClickListener);
		menu.add(0, 2, 0, R.string.menu_sets).setIcon(R.drawable.ic_menu_sets)
				.setOnMenuItemClickListener(menuItemClickListener);
		menu.add(0, 3, 0, R.string.menu_exit).setIcon(R.drawable.ic_menu_quit)
				.setOnMenuItemClickListener(menuItemClickListener);
		return super.onCreateOptionsMenu(menu);
	}

	private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		public boolean onMenuItemClick(MenuItem item) {
			switch (item.getItemId()) {
			case 0:
				Intent intentAssistant = new Intent(CalendarMonthInfo.this,
						CalendarDailyAssistant.class);
				startActivity(intentAssistant);
				break;
			case 1:

				Intent intentNote = new Intent(CalendarMonthInfo.this,
						CalendarEventMgr.class);
				startActivity(intentNote);
				break;
			case 2:
				Intent intentSet = new Intent(CalendarMonthInfo.this,
						CalendarPreference.class);
				// Started for a result so onActivityResult can reload the background after a theme
				// change.
				startActivityForResult(intentSet, 0);
				break;
			case 3:
				// Calls app.exit, then ends the whole process.
				app.exit();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			default:
				break;
			}
			return true;
		}
	};

	@SuppressLint("NewApi")
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}

	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// Reapplies the background with the same rule as onCreate.
		if (resultCode == Activity.RESULT_OK) {
			if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
				backgdView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils
						.getThemeImagePos(this)]);
			} else {
				backgdView.setBackgroundDrawable(new BitmapDrawable(
						PagerCalendar.mPhoto));
			}
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		// This pairs with app.addActivity in onCreate, whichever way the screen closes.
		app.removeLastActivity();
	}

	/**
	 * Created on the main thread, so the score callbacks below can post here from any thread. What
	 * 0 shows the failure text; what 1 with arg1 1 checks the returned balance.
	 */
	public Handler handler = new Handler() {
		public void handleMessage(Message msg) {
			super.handleMessage(msg);

			String message = "";
			switch (msg.what) {
			// 更新个人积分失败
			case 0:
				message = msg.obj.toString();
				Toast.makeText(CalendarMonthInfo.this, message,
						Toast.LENGTH_SHORT).show();

				break;
			// 更新个人积分成功
			case 1:
				int type = msg.arg1;

				if (type == 1) {
					// obj holds the boxed balance from updateScoreSuccess and is parsed back to an
					// int.
					int score = Integer.valueOf(msg.obj.toString());
					// A balance below 50 only shows a toast; 50 or more opens the section chosen
					// by clickItem.
					if (score < 50) {
						Toast.makeText(CalendarMonthInfo.this,
								"积分不足，快去精品推荐赚积分吧！乐趣十足", Toast.LENGTH_SHORT)
								.show();
					} else {
						if (clickItem == 0) {

							goAnimal();
						} else {

							goConstellation();

						}
					}

				}

				break;

			}

		}
	};

	// 扣积分失败
	public void updateScoreFailed(int type, int consumerScore, String message) {
		System.out.println("updateScoreFailed");
		System.out.println(message);
		// Packs the failure into a message so the toast is shown on the handler's thread.
		Message msg = new Message();
		msg.what = 0;
		msg.arg1 = type;
		msg.obj = message;
		handler.sendMessage(msg);
	}

	// 扣积分成功

	public void updateScoreSuccess(int type, int balance, int consumerScore,
			String message) {
		System.out.println("updateScoreSuccess");

		Message msg = new Message();
		msg.what = 1;
		msg.arg1 = type;
		// The balance travels boxed in obj and arg1 carries type, which the handler checks against
		// 1.
		msg.obj = balance;
		handler.sendMessage(msg);
	}
}
