/*
 * Shows the festival, solar-term or lunar-date details for one day, and lets the user step one day
 * at a time with swipes or the arrow buttons. The start date comes from the intent's "year",
 * "month" (1-based) and "day" extras and is kept in mCalendar. Each step moves mCalendar by one
 * day, refills the ViewSwitcher's hidden child through FestivalInfoView.updateFestivalInfoView,
 * then animates to that child. Touches reach one GestureDetector both from dispatchTouchEvent and
 * from the switcher's touch listener, and only onFling acts on them. The activity registers with
 * CalendarApplication in onCreate and unregisters in onDestroy.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Paint;
import android.graphics.drawable.BitmapDrawable;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.view.GestureDetector;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MenuItem;
import android.view.MotionEvent;
import android.view.View;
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

import org.belriren.calendar.assistant.CalendarDailyAssistant;
import org.belriren.calendar.util.CalendarUtils;

//主要用于查看节日，纪念日，节气详情。
public class CalendarFesDetail extends Activity implements View.OnClickListener,
		GestureDetector.OnGestureListener, View.OnTouchListener, ViewSwitcher.ViewFactory {

	/**
	 * The launching intent, read once in onCreate for the date extras.
	 */
	private Intent mIntent;

	/**
	 * The day currently shown. Its month is 0-based as Calendar keeps it, while the extras and
	 * updateFestivalInfoView use 1-based months.
	 */
	private Calendar mCalendar = Calendar.getInstance();

	private GestureDetector mGestureDetector;
	private ViewSwitcher mViewSwitcher;

	/**
	 * The start date from the extras, month 1-based. makeView renders this date into both switcher
	 * children.
	 */
	private int mYear;
	private int mMonth;
	private int mDay;

	/**
	 * One params object shared by every FestivalInfoView; its height is set to paramsHeight before
	 * each addView.
	 */
	private LinearLayout.LayoutParams params = new LinearLayout.LayoutParams(
			LinearLayout.LayoutParams.FILL_PARENT, LinearLayout.LayoutParams.FILL_PARENT);
	private LayoutInflater mInflater;
	private CalendarApplication app;
	private int paramsHeight;
	/**
	 * Scratch list of 24 solar-term entries, cleared and refilled on every update and shared by
	 * both switcher children.
	 */
	private ArrayList<String> listFtv = new ArrayList<String>();
	/**
	 * Divisor for the vertical distance in the onFling threshold.
	 */
	private int divide = 2;
	private View backgdView;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		// Must run before setContentView, or Android throws.
		requestWindowFeature(Window.FEATURE_NO_TITLE);

		super.onCreate(savedInstanceState);
		
		mIntent = getIntent();
		app = (CalendarApplication)getApplication();
		app.addActivity(this);
		
		// Screen height minus 25 density-scaled pixels. For example, 800 px at density 1.5 gives
		// 800 - 37.5 = 762.5, which the cast truncates to 762.
		paramsHeight =(int) (CalendarUtils.getScreenHeight(this) - 25 * CalendarUtils.getDensity(this));

		setContentView(R.layout.festival_info_activity);

		mInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);

		// The activity itself is the gesture listener, so flings arrive in onFling below.
		mGestureDetector = new GestureDetector(this);

		backgdView = (View)findViewById(R.id.top);
		// Any position other than THEME_INVALID indexes mBitmapResIds; THEME_INVALID selects the
		// bitmap in PagerCalendar.mPhoto instead.
		if(CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID){
			backgdView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		}else{
			backgdView.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}
		
		mViewSwitcher = (ViewSwitcher) findViewById(R.id.viewSwitcher);

		mViewSwitcher.setOnTouchListener(this);

		// A missing extra reads as 0.
		mYear = mIntent.getIntExtra("year", 0);
		mMonth = mIntent.getIntExtra("month", 0);
		mDay = mIntent.getIntExtra("day", 0);
		// Calendar months are 0-based, so extra month 3 sets Calendar.MONTH to 2.
		mCalendar.set(mYear, mMonth - 1, mDay);

		// setFactory calls makeView at once for both children, so the date fields above must
		// already be set.
		mViewSwitcher.setFactory(this);

	}
	@Override
	protected void onResume() {
		super.onResume();
		// Starts the analytics session that onPause closes.
		MobclickAgent.onResume(this);
		
	}
	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * Every touch in the window goes through the detector first; when onFling returns true, the
	 * event is consumed and child views never receive it.
	 */
	public boolean dispatchTouchEvent(MotionEvent ev) {
		if (mGestureDetector.onTouchEvent(ev))
			return true;
		return super.dispatchTouchEvent(ev);
	}

	// 用于初始化英文字符串的整数补零
	protected String formatStr(Context context, int stringId, int y, int m, int d) {
		// Pads single digits with a zero: 2012, 3, 5 become 2012, "03", "05". Two-digit values are
		// passed as Integer and padded ones as String, so the format resource's placeholders must
		// accept both.
		return context.getString(stringId,
				(y > 9) ? y : "0" + y, (m > 9) ? m : "0" + m,
						(d > 9) ? d : "0" + d);
	}
	
	public void onClick(View v) {
		// These ids belong to views inside each FestivalInfoView, which sets this activity as
		// their click listener on every update.
		if(v.getId() == R.id.legal_festival_info){
			
			ConnectivityManager connectivity = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
			// No active network only produces a warning toast; the CalendarFesDetails2 launch
			// below runs either way.
			if(connectivity.getActiveNetworkInfo() == null){
				Toast toast = Toast.makeText(this, getString(R.string.toast_network_error), 1000);
				LinearLayout toastView = (LinearLayout) toast.getView();
				toastView.setBackgroundResource(R.drawable.toastbg);
				toast.show();
			}
			
			Intent intent = new Intent(this, CalendarFesDetails2.class);
			// CalendarFesDetails2 shows its short list for "legal" and the tradition list for any
			// other value.
			intent.putExtra("category", "legal");
			startActivity(intent);
		}else if(v.getId() == R.id.tradition_festival_info){
			Intent intent = new Intent(this, CalendarFesDetails2.class);
			intent.putExtra("category", "tradition");
			startActivity(intent);
		}else if(v.getId() == R.id.day_forward_btn){
			showPrevious();
		}else if(v.getId() == R.id.day_next_btn){
			showNext();
		}else if(v.getId() == R.id.fes_plan){
			Intent intent = new Intent(this,CalendarIntroduct.class);
			// An extra equal to "fesPlan" makes CalendarIntroduct show the plan text instead of
			// the about screen.
			intent.putExtra("fesPlan", "fesPlan");
			startActivity(intent);
		}
		
	}

	public boolean onDown(MotionEvent e) {
		return false;
	}

	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		// GestureDetector can hand over a null first event; that case is ignored.
		if (e1 == null || e2 == null)
			return false;

		if(e1.getY()<(CalendarUtils.getScreenHeight(this)))
			divide = 1;
		else
			divide = 2;
		
		// The horizontal distance must reach the vertical distance divided by divide. With dx 60
		// and dy 100, divide 1 rejects the fling (60 < 100) and divide 2 accepts it (60 is not
		// below 50).
		if (Math.abs(e1.getX()- e2.getX()) < Math.abs((e1.getY()- e2.getY())/divide))
			return false;

		// A finger moving leftward (start x greater than end x) advances a day; a rightward move
		// goes back.
		if (e1.getX() > e2.getX())
			showNext();
		else
			showPrevious();

		return true;
	}

	public void onLongPress(MotionEvent e) {

	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {
		return false;
	}

	public void onShowPress(MotionEvent e) {

	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	private void showNext() {

		mViewSwitcher.getNextView();

		// The date is advanced before the hidden child is filled, so the incoming view shows the
		// new day. A lenient add rolls over month and year, so Dec 31 becomes Jan 1 of the next
		// year.
		mCalendar.add(Calendar.DAY_OF_MONTH, 1);

		((FestivalInfoView) mViewSwitcher.getNextView()).updateFestivalInfoView(
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH));

		mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_in));
		mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_left_out));

		// With two children, showNext swaps them, and the view just left becomes the hidden one
		// that the next step refills.
		mViewSwitcher.showNext();
	}

	private void showPrevious() {

		// With only two children, getNextView returns the hidden one in either direction, so the
		// same refill serves backward steps.
		mCalendar.add(Calendar.DAY_OF_MONTH, -1);

		((FestivalInfoView) mViewSwitcher.getNextView()).updateFestivalInfoView(
				mCalendar.get(Calendar.YEAR), mCalendar.get(Calendar.MONTH) + 1,
				mCalendar.get(Calendar.DAY_OF_MONTH));

		mViewSwitcher.setInAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_in));
		mViewSwitcher.setOutAnimation(AnimationUtils.loadAnimation(this,
				R.anim.push_right_out));

		mViewSwitcher.showPrevious();
	}

	/**
	 * Cancel events are kept out of the detector; everything else is consumed when the detector
	 * reports a handled gesture.
	 */
	public boolean onTouch(View view, MotionEvent event) {
		// we want only fling events currently..
		if (event.getAction() == MotionEvent.ACTION_CANCEL)
			return false;
		return mGestureDetector.onTouchEvent(event);
	}

	@SuppressWarnings("unused")
	class FestivalInfoView extends LinearLayout {

		private LinearLayout festivalInfoView;
		private Context context;
		/**
		 * Title and detail string resource picked by the last update; festivalResId feeds the
		 * details text.
		 */
		public String festivalTitleStr;
		public int festivalResId;

		public FestivalInfoView(Context context) {
			super(context);
			this.context = context;
		}

		public void updateFestivalInfoView(int year, int month, int day) {

			// Inflated only on the first call. Later calls reuse the same view tree and only reset
			// the texts and listeners.
			if (this.festivalInfoView == null)
				this.festivalInfoView = (LinearLayout) mInflater.inflate(
						R.layout.festival_info_item, null);

			View legalView = this.festivalInfoView
					.findViewById(R.id.legal_festival_info);
			View traditionView = this.festivalInfoView
					.findViewById(R.id.tradition_festival_info);
			TextView festivalDetails = (TextView) this.festivalInfoView
					.findViewById(R.id.festival_info_details);
			TextView title1 = (TextView) this.festivalInfoView
					.findViewById(R.id.festival_info_title1);
			TextView title2 = (TextView) this.festivalInfoView
					.findViewById(R.id.festival_info_title2);
			ImageButton forward = (ImageButton)festivalInfoView.findViewById(R.id.day_forward_btn);
			ImageButton next = (ImageButton)festivalInfoView.findViewById(R.id.day_next_btn);
			TextView fesPlan = (TextView)festivalInfoView.findViewById(R.id.fes_plan);
			fesPlan.setOnClickListener(CalendarFesDetail.this);
			forward.setOnClickListener(CalendarFesDetail.this);
			next.setOnClickListener(CalendarFesDetail.this);
			festivalInfoView.findViewById(R.id.scrollView);
			legalView.setOnClickListener(CalendarFesDetail.this);
			traditionView.setOnClickListener(CalendarFesDetail.this);

			listFtv.clear();
			for (int i = 0; i < 24; i++) {
				// Each entry is "i/2," followed by CalendarConvert.sTerm(year, i), so entries come
				// two per month index: i = 0 and 1 give "0,…", and i = 22 and 23 give "11,…".
				listFtv.add(i/2 + "," +   CalendarConvert.sTerm(year, i));
			}

			this.festivalTitleStr = CalendarUtils.getFestivalResTitle(context, listFtv,
					new Paint(), year, month, day);

			title2.setText(formatStr(context, R.string.day_info_str2, year, month, day));
			// The title is looked up in order in the lunar festival map, the solar-term map and
			// the festival map; the first hit supplies festivalResId. With no hit, the lunar date
			// is shown instead.
			if (CalendarFestival.lunarFestivalMap.get(this.festivalTitleStr)!= null) {// 针对大年初一，大年初二，大年初三
				// These two titles only count as festivals when the lunar month is "01"; otherwise
				// they fall back to the plain lunar-date display.
				if (this.festivalTitleStr.equals(context
						.getString(R.string.kalends2_str))
						|| this.festivalTitleStr.equals(context
								.getString(R.string.kalends3_str))) {
					String lunarDateStr = CalendarUtils.getLunar(year, month, day);
					// getLunar's result is read as four year digits, two month digits and two day
					// digits, so "20120102" gives month "01".
					String monthDateStr = lunarDateStr.substring(4, 6);
					if (monthDateStr.equals("01")) {
						this.festivalResId = CalendarFestival.lunarFestivalMap
								.get(this.festivalTitleStr);
						title1.setText(this.festivalTitleStr);
						title2
						.setText(formatStr(context,
								R.string.day_info_str2, year, month, day));
					} else {
						this.festivalResId = R.string.no_fes_str;
						String lunarDate = CalendarUtils.getLunar(year, month, day);
						CalendarLunarDate calendarLunarDate = new CalendarLunarDate(
								Integer.valueOf(lunarDate.substring(0, 4)), Integer
								.valueOf(lunarDate.substring(4, 6)), Integer
								.valueOf(lunarDate.substring(6, 8)));
						this.festivalTitleStr = calendarLunarDate.toString();
						// A line break is inserted after each ")" so the title wraps there.
						this.festivalTitleStr = this.festivalTitleStr.replace(")",
						")\n");
						title1.setText(this.festivalTitleStr);
					}
				} else {
					this.festivalResId = CalendarFestival.lunarFestivalMap
							.get(this.festivalTitleStr);
					title1.setText(this.festivalTitleStr);
					title2
							.setText(formatStr(context,
									R.string.day_info_str2, year, month, day));

				}
			} else if (CalendarFestival.solartermDetailsMap.get(this.festivalTitleStr) != null) {
				this.festivalResId = CalendarFestival.solartermDetailsMap
						.get(this.festivalTitleStr);
				title1.setText(this.festivalTitleStr);
				title2.setText(formatStr(context, R.string.day_info_str2,
						year, month, day));
			} else if (CalendarFestival.ftvDetailsMap.get(this.festivalTitleStr) != null) {
				this.festivalResId = CalendarFestival.ftvDetailsMap
						.get(this.festivalTitleStr);
				title1.setText(this.festivalTitleStr);
				title2.setText(formatStr(context, R.string.day_info_str2,
						year, month, day));
			} else {
				this.festivalResId = R.string.no_fes_str;
				String lunarDate = CalendarUtils.getLunar(year, month, day);
				CalendarLunarDate calendarLunarDate = new CalendarLunarDate(
						Integer.valueOf(lunarDate.substring(0, 4)), Integer
						.valueOf(lunarDate.substring(4, 6)), Integer
						.valueOf(lunarDate.substring(6, 8)));
				this.festivalTitleStr = calendarLunarDate.toString();
				this.festivalTitleStr = this.festivalTitleStr.replace(")",
				")\n");
				title1.setText(this.festivalTitleStr);
			}

			// Every branch above assigns festivalResId, so it is always set at this point.
			festivalDetails.setText(getString(festivalResId));
			// festivalInfoView is the same child on every call, so it must be detached before
			// being added again; adding a view that already has a parent throws.
			this.removeAllViews();
			params.height = paramsHeight;
			this.addView(this.festivalInfoView,params);

		}

	}

	/**
	 * Called by the ViewSwitcher when the factory is set, once per child. Each child starts on the
	 * start date from the extras.
	 */
	public View makeView() {
		FestivalInfoView newView = new FestivalInfoView(getApplicationContext());

		newView.updateFestivalInfoView(mYear, mMonth, mDay);

		return newView;
	}
	
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 0, 1 and 2 match the cases in menuItemClickListener.
		menu.add(Menu.NONE, 0, Menu.NONE, R.string.menu_assistant).setIcon(
				R.drawable.ic_menu_directions).setOnMenuItemClickListener(menuItemClickListener);
		menu.add(Menu.NONE, 1, Menu.NONE, R.string.menu_note).setIcon(
				R.drawable.ic_menu_compose).setOnMenuItemClickListener(menuItemClickListener);
		menu.add(Menu.NONE, 2, Menu.NONE, R.string.menu_exit).setIcon(
				R.drawable.ic_menu_quit).setOnMenuItemClickListener(menuItemClickListener);
		
		return super.onCreateOptionsMenu(menu);
	}
	
	private MenuItem.OnMenuItemClickListener menuItemClickListener = new MenuItem.OnMenuItemClickListener() {
		
		public boolean onMenuItemClick(MenuItem item) {
			switch(item.getItemId()){
			case 0:
				startActivity(new Intent(CalendarFesDetail.this, CalendarDailyAssistant.class));
				break;
			case 1:
				startActivity(new Intent(CalendarFesDetail.this, CalendarEventMgr.class));
				break;
			case 2:
				// Asks the application to close its activities, then kills this process.
				app.exit();
				android.os.Process.killProcess(android.os.Process.myPid());
				break;
			}
			// Returns true for every item, including ids with no case.
			return true;
		}
	};
	
	@Override
	public void onBackPressed() {
		super.onBackPressed();
	}
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Pairs with app.addActivity in onCreate, whichever way the screen closes.
		app.removeLastActivity();
	}
	@Override
	protected void onActivityResult(int requestCode, int resultCode, Intent data) {
		super.onActivityResult(requestCode, resultCode, data);
		// A successful result re-applies the background from mBitmapResIds using the current theme
		// position.
		if(resultCode == RESULT_OK){
			backgdView.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(CalendarFesDetail.this)]);
		}
	}
}
