package org.belriren.calendar.assistant;

import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.IBinder;
import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

/**
 * Auto redial for the ticket screen: started with the "phoneNumber" extra, it dials that number
 * again each time a call ends, until it is stopped.
 */
public class CalendarDialService extends Service {
	private TelephonyManager mTelephonyManager;
	private CalendarPhoneListener mPhoneListener;
	private String mPhoneNumber;

	@Override
	public void onCreate() {
		super.onCreate();
		mTelephonyManager = (TelephonyManager) getSystemService(Context.TELEPHONY_SERVICE);
		mPhoneListener = new CalendarPhoneListener(this);
	}

	@Override
	public int onStartCommand(Intent intent, int flags, int startId) {
		mPhoneNumber = intent.getStringExtra("phoneNumber");
		// 注册后会先收到一次当前状态(空闲), 此时justCall仍为true
		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_CALL_STATE);
		return START_NOT_STICKY;
	}

	/**
	 * Called by CalendarPhoneListener when the line is idle. justCall is true until a call has
	 * gone off-hook, so only the end of a placed call dials again.
	 */
	public void autoCall(boolean justCall) {
		if (justCall) {
			return;
		}
		Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:" + mPhoneNumber));
		intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
		startActivity(intent);
	}

	@Override
	public void onDestroy() {
		super.onDestroy();
		// 停止监听, 并通知抢票界面关闭悬浮窗
		mTelephonyManager.listen(mPhoneListener, PhoneStateListener.LISTEN_NONE);
		sendBroadcast(new Intent("org.belriren.calendar.close_floatview"));
	}

	@Override
	public IBinder onBind(Intent intent) {
		return null;
	}
}
