/*
 * Calls a phone number picked from three preset entries or typed in, with optional speakerphone
 * and automatic redial, and puts a draggable overlay over other apps whose button ends the call.
 * dial sets the speaker, starts the call and, when auto-dial is checked, restarts
 * CalendarDialService with the number; 500 ms later it builds the overlay. Overlay position is
 * shared through the "float_pos" preferences: written when a drag ends, read when the overlay is
 * next built. The overlay goes away through its close button, through the close_floatview
 * broadcast once no drag is in progress, or with the activity.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.app.AlertDialog;
import android.app.Dialog;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Color;
import android.graphics.PixelFormat;
import android.graphics.drawable.BitmapDrawable;
import android.media.AudioManager;
import android.net.Uri;
import android.os.Bundle;
import android.os.Handler;
import android.os.RemoteException;
import android.telephony.PhoneNumberUtils;
import android.telephony.TelephonyManager;
import android.view.ContextThemeWrapper;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.Window;
import android.view.WindowManager;
import android.widget.ArrayAdapter;
import android.widget.AutoCompleteTextView;
import android.widget.Button;
import android.widget.CheckBox;
import android.widget.CompoundButton;
import android.widget.TextView;
import android.widget.Toast;

import java.lang.reflect.InvocationTargetException;
import java.lang.reflect.Method;

import org.belriren.calendar.ITelephony;
import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarTicketAssisant extends Activity implements CompoundButton.OnCheckedChangeListener,
		View.OnClickListener, View.OnTouchListener {
	private View linearLayout02;
	private WindowManager mWmgr;
	private View mFloatView;
	private Button toastBt, mListbutton, mDialButton;
	private WindowManager.LayoutParams mParams;
	private CheckBox mAuto_dialBox, mSpeakerBox;
	private TextView tipView, shareView;
	/**
	 * Set by onTouch during a drag and read by the receiver, which holds off removing the overlay
	 * while it is true.
	 */
	private boolean isOnTouch;
	/**
	 * Voice-call volume saved by openSpeaker just before it raises the stream to maximum;
	 * closeSpeaker restores it.
	 */
	private int currVolume;
	/**
	 * x_pos/y_pos hold the touch point inside the overlay at ACTION_DOWN; mx_pos/my_pos hold the
	 * latest ACTION_MOVE point.
	 */
	private float x_pos, y_pos, mx_pos, my_pos;
	private AutoCompleteTextView phone_number;
	/**
	 * Null when reflection in initalTelephony fails; the close button then only removes the
	 * overlay and stops the service.
	 */
	private ITelephony iTelephony;

	/**
	 * Removes the overlay on close_floatview; any exception from removeView, such as when no
	 * overlay is attached, is printed and ignored.
	 */
	private BroadcastReceiver mReceiver = new BroadcastReceiver() {

		@Override
		public void onReceive(Context context, Intent intent) {
			String action = intent.getAction();
			if (action.equals("org.belriren.calendar.close_floatview")) {
				System.out.println("-----------");
				synchronized (this) {
					if (!isOnTouch) {
						try {
							mWmgr.removeView(mFloatView);
						} catch (Exception e) {
							e.printStackTrace();
						}
					} else {
						// still being dragged: retry closing later
						new Handler().postDelayed(new Runnable() {
							@Override
							public void run() {

								sendBroadcast(new Intent(
										"org.belriren.calendar.close_floatview"));
							}
						}, 1500);
					}
				}
			}
		}
	};

	protected void onCreate(Bundle savedInstanceState) {
		// Window features must be requested before setContentView, so this comes first.
		this.requestWindowFeature(Window.FEATURE_NO_TITLE);
		super.onCreate(savedInstanceState);
		setContentView(R.layout.assistant_ticket_grabview);

		phone_number = (AutoCompleteTextView) findViewById(R.id.phone_number);
		phone_number.setText("95105105");

		mListbutton = (Button) findViewById(R.id.main_phone_listbutton);
		mListbutton.setOnClickListener(this);

		mDialButton = (Button) findViewById(R.id.dial);
		mDialButton.setOnClickListener(this);

		mAuto_dialBox = (CheckBox) findViewById(R.id.auto_dial);
		mSpeakerBox = (CheckBox) findViewById(R.id.speaker);

		shareView = (TextView) findViewById(R.id.share);
		tipView = (TextView) findViewById(R.id.tip);

		shareView.setOnClickListener(this);
		tipView.setOnClickListener(this);

		phone_number.setOnClickListener(this);

		mAuto_dialBox.setOnCheckedChangeListener(this);
		mSpeakerBox.setOnCheckedChangeListener(this);

		this.findViewById(R.id.image_back).setOnClickListener(this);
		this.findViewById(R.id.ly_back).setOnClickListener(this);

		linearLayout02 = this.findViewById(R.id.linearLayout02);
		// A valid theme position picks a bundled background resource; otherwise the bitmap in
		// PagerCalendar.mPhoto is used.
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			linearLayout02.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils
					.getThemeImagePos(this)]);
		} else {
			linearLayout02
					.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}

		// The listeners are already attached, so these calls run onCheckedChanged, which enables
		// the speaker box before it is checked.
		mAuto_dialBox.setChecked(true);
		mSpeakerBox.setChecked(true);

		IntentFilter filter = new IntentFilter(
				"org.belriren.calendar.close_floatview");
		// Registered here and unregistered in onDestroy, so the overlay can only be closed by
		// broadcast while this activity lives.
		registerReceiver(mReceiver, filter);

		initalTelephony();
	}

	/**
	 * Fetches the hidden ITelephony through reflection on TelephonyManager.getITelephony. The
	 * close button needs it to end a call; where it cannot be had, the field stays null and the
	 * close button only closes the overlay and stops the redial.
	 */
	private void initalTelephony() {
		TelephonyManager telephonyManager = (TelephonyManager) this
				.getSystemService(Context.TELEPHONY_SERVICE);
		Method getITelephonyMethod = null;
		try {
			// 获取ITelephony接口的telephonyManager类型的对象
			getITelephonyMethod = TelephonyManager.class
					.getDeclaredMethod("getITelephony");
			getITelephonyMethod.setAccessible(true);// 私有化函数也能使用
		} catch (SecurityException e) {
			e.printStackTrace();
			return;
		} catch (NoSuchMethodException e) {
			e.printStackTrace();
			return;
		}
		try {
			// 获取ITephony对象并实例化
			iTelephony = (ITelephony) getITelephonyMethod.invoke(telephonyManager);
		} catch (IllegalArgumentException e) {
			e.printStackTrace();
		} catch (IllegalAccessException e) {
			e.printStackTrace();
		} catch (InvocationTargetException e) {
			e.printStackTrace();
		} catch (ClassCastException e) {
			e.printStackTrace();
		}
	}

	protected Dialog createPickTelephoneDialog() {
		Context mContext = this;
		// Below Honeycomb the dialog gets an explicit light theme.
		if (android.os.Build.VERSION.SDK_INT < android.os.Build.VERSION_CODES.HONEYCOMB) {
			mContext = new ContextThemeWrapper(this,
					android.R.style.Theme_Light);
		}
		String[] items = new String[] { getString(R.string.telephone_1),
				getString(R.string.telephone_2), getString(R.string.telephone_3) };
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(mContext,
				android.R.layout.simple_list_item_1, items);

		AlertDialog.Builder builder = new AlertDialog.Builder(mContext);
		builder.setTitle(R.string.book_ticket_str);
		// Item 0 is shown as selected; a tap dismisses the dialog and writes that entry's number
		// into the phone field.
		builder.setSingleChoiceItems(adapter, 0,
				new DialogInterface.OnClickListener() {
					public void onClick(DialogInterface dialog, int which) {
						dialog.dismiss();
						switch (which) {
						case 0:
							phone_number.setText("95105105");
							break;
						case 1:
							phone_number.setText("02896006");
							break;
						case 2:
							phone_number.setText("02996688");

						default:
							break;
						}
					}
				});
		return builder.create();
	}

	public void onClick(View v) {
		switch (v.getId()) {
		// Both the phone field and the list button open the picker, so the number is normally
		// chosen rather than typed.
		case R.id.dial:
			dial();
			break;
		case R.id.phone_number:
		case R.id.main_phone_listbutton:
			Dialog dialog = createPickTelephoneDialog();
			dialog.show();
			break;
		case R.id.ly_back:
		case R.id.image_back:
			finish();
			break;
		// Comes from the overlay button that initalEndCallView wires to this listener; the overlay
		// is removed whether or not endCall succeeds, then the redial service is stopped.
		case R.id.close_dial:
			try {
				if(iTelephony != null && iTelephony.endCall()){
					mWmgr.removeView(mFloatView);
				}else{
					mWmgr.removeView(mFloatView);
				}
				stopService(new Intent(this, CalendarDialService.class));
			} catch (RemoteException e) {
				e.printStackTrace();
			}
			break;
		case R.id.share:
			Intent intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			// Add
			// data to the intent, the receiving app will decide what to do with
			// it.
			intent.putExtra(Intent.EXTRA_SUBJECT, "个税计算");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"点点万年历，是一款风格简朴而又功能强大的小软件，"
							+ "本着贴近生活，为民服务的宗旨，除了基本的年历信息，还涵盖了日期推算、车票抢订、"
							+ "个税计算、常用号码等灰常实用的功能。");
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case R.id.tip:
			startActivity(new Intent(this, CalendarAssistantTips.class));
			break;
		default:
			break;
		}
	}

	/**
	 * Ties the speaker box to auto-dial: unchecking auto-dial also unchecks, disables and greys
	 * the speaker box.
	 */
	@Override
	public void onCheckedChanged(CompoundButton buttonView, boolean isChecked) {
		if (!mAuto_dialBox.isChecked()) {
			mSpeakerBox.setChecked(false);
			mSpeakerBox.setEnabled(false);
			mSpeakerBox.setTextColor(Color.GRAY);
		} else {
			mSpeakerBox.setEnabled(true);
			mSpeakerBox.setTextColor(Color.BLACK);
		}
	}

	/**
	 * Order matters: the speaker mode is set before the call starts, and the overlay is only shown
	 * after the service has been restarted. An invalid number, an unchecked auto-dial box or any
	 * exception returns before the overlay is scheduled.
	 */
	private void dial() {
		try {
			
			if(mSpeakerBox.isChecked()){
				openSpeaker();
			}else{
				closeSpeaker();
			}
			
			String phoneNumber = phone_number.getText().toString();
			// A string with letters, for example, fails this check and only shows a toast; no call
			// is made.
			if (PhoneNumberUtils.isGlobalPhoneNumber(phoneNumber)) {
				Intent intent = new Intent(Intent.ACTION_CALL,
						Uri.parse("tel:" + phoneNumber));
				intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
				startActivity(intent);
			} else {
				Toast.makeText(this, "电话格式不对", Toast.LENGTH_LONG).show();
				return;
			}
			if (!mAuto_dialBox.isChecked()) {
				return;
			}
			Intent serviceIntent = new Intent(this, CalendarDialService.class);
			serviceIntent.putExtra("phoneNumber", phoneNumber);
			// Stopping first makes the service start again with the new phoneNumber extra even if
			// it is already running.
			stopService(serviceIntent);
			startService(serviceIntent);
		} catch (Exception e) {
			System.out.println(e.getMessage());
			return;
		}
		// Gives the call screen 500 ms to come up before the overlay is added above it.
		new Handler().postDelayed(new Runnable() {
			@Override
			public void run() {
				initalEndCallView();
			}
		}, 500);
	}

	/**
	 * Builds the overlay and adds it to the window manager; mParams stays in the field because
	 * onTouch moves the overlay by changing it.
	 */
	private void initalEndCallView() {
		// mWmgr must be set before getFloatViewYpos runs, because its default reads the display
		// size.
		mWmgr = (WindowManager) getApplication().getSystemService(
				Context.WINDOW_SERVICE);
		// An overlay that an earlier dial left on screen is replaced, not lost.
		if (mFloatView != null && mFloatView.getParent() != null) {
			mWmgr.removeView(mFloatView);
		}
		mFloatView = LayoutInflater.from(getBaseContext()).inflate(
				R.layout.ticket_floatview, null);
		toastBt = (Button) mFloatView.findViewById(R.id.close_dial);

		mParams = new WindowManager.LayoutParams();
		// TYPE_PHONE puts the overlay above other apps; FLAG_NOT_FOCUSABLE keeps key input going
		// to the window beneath, such as the call screen.
		mParams.type = WindowManager.LayoutParams.TYPE_PHONE;
		mParams.flags = WindowManager.LayoutParams.FLAG_NOT_FOCUSABLE;
		mParams.gravity = Gravity.CENTER_HORIZONTAL | Gravity.TOP;
		mParams.width = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.height = WindowManager.LayoutParams.WRAP_CONTENT;
		mParams.format = PixelFormat.RGBA_8888;
		mParams.x = getFloatViewXpos();
		mParams.y = getFloatViewYpos();

		mWmgr.addView(mFloatView, mParams);

		toastBt.setOnClickListener(this);
		mFloatView.setOnTouchListener(this);
	}

	/**
	 * getX/getY are relative to the overlay, which moves with each update, so the offset from the
	 * ACTION_DOWN point stays the drag step. Example: down at x=40, finger at x=55 gives mParams.x
	 * += 15; after the move the same finger spot reads 40 again, giving 0.
	 */
	@Override
	public boolean onTouch(View v, MotionEvent event) {
		switch (event.getAction()) {
		case MotionEvent.ACTION_DOWN:
			isOnTouch = true;
			x_pos = event.getX();
			y_pos = event.getY();
			break;

		case MotionEvent.ACTION_MOVE:
			isOnTouch = true;
			mx_pos = event.getX();
			my_pos = event.getY();

			mParams.x += mx_pos - x_pos;
			mParams.y += my_pos - y_pos;

			// Locks the activity, while the receiver locks itself; the two blocks do not exclude
			// each other.
			synchronized (this) {
				mWmgr.updateViewLayout(mFloatView, mParams);
			}

			break;
		case MotionEvent.ACTION_UP:
			// Only a finished drag is saved; other actions such as cancel clear isOnTouch without
			// saving.
			saveFloatViewPos(mParams.x, mParams.y);
			isOnTouch = false;
			break;
		default:
			isOnTouch = false;
			break;
		}
		// Returning false leaves the event unconsumed, so the view's other handling still runs.
		return false;
	}

	/**
	 * The volume is saved only when the speaker was off, so a second call does not overwrite the
	 * value closeSpeaker will restore.
	 */
	public void openSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			audioManager.setMode(AudioManager.MODE_IN_CALL);
			if (!audioManager.isSpeakerphoneOn()) {
				currVolume = audioManager.getStreamVolume(AudioManager.STREAM_VOICE_CALL);
				audioManager.setSpeakerphoneOn(true);
				audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
						audioManager.getStreamMaxVolume(AudioManager.STREAM_VOICE_CALL),
						AudioManager.STREAM_VOICE_CALL);
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	/**
	 * Only acts when the speaker is on, restoring the volume that openSpeaker saved.
	 */
	public void closeSpeaker() {
		try {
			AudioManager audioManager = (AudioManager) getSystemService(Context.AUDIO_SERVICE);
			if (audioManager != null) {
				if (audioManager.isSpeakerphoneOn()) {
					audioManager.setSpeakerphoneOn(false);
					audioManager.setStreamVolume(AudioManager.STREAM_VOICE_CALL,
							currVolume, AudioManager.STREAM_VOICE_CALL);
				}
			}
		} catch (Exception e) {
			e.printStackTrace();
		}
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (mReceiver != null)
			unregisterReceiver(mReceiver);
		// Without the receiver nothing could close the overlay any more, so it goes with the screen.
		if (mFloatView != null && mFloatView.getParent() != null)
			mWmgr.removeView(mFloatView);
	}

	/**
	 * Clearing first leaves the file with just the two keys; commit writes synchronously.
	 */
	protected void saveFloatViewPos(int x, int y) {
		SharedPreferences prefs = getSharedPreferences(
				"float_pos", Activity.MODE_PRIVATE);
		SharedPreferences.Editor edit = prefs.edit();
		edit.clear();
		edit.putInt("pos_x", x);
		edit.putInt("pos_y", y);
		edit.commit();
	}

	protected int getFloatViewXpos() {
		SharedPreferences prefs = getSharedPreferences(
				"float_pos", Activity.MODE_PRIVATE);
		// The overlay's gravity is CENTER_HORIZONTAL, so x is an offset from the centre; with no
		// saved value it is 0, the centre.
		return prefs.getInt("pos_x", 0);
	}

	/**
	 * With no saved value the overlay starts 150 px above the middle of the display; for a height
	 * of 800 that is y = 250 from the top, since gravity is TOP. mWmgr must already be set.
	 */
	protected int getFloatViewYpos() {
		SharedPreferences prefs = getSharedPreferences(
				"float_pos", Activity.MODE_PRIVATE);
		return prefs.getInt("pos_y", mWmgr.getDefaultDisplay().getHeight() / 2 - 150);
	}
}
