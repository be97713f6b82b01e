/*
 * Watches call state on behalf of CalendarDialService. It remembers whether the phone has gone
 * off-hook since this listener was built, and on every return to idle it hands that flag to
 * dialService.autoCall. justCall starts true and is never set back, so every idle after the first
 * off-hook reports false.
 */
package org.belriren.calendar.assistant;

import android.telephony.PhoneStateListener;
import android.telephony.TelephonyManager;

public class CalendarPhoneListener extends PhoneStateListener {
	private CalendarDialService dialService;
	private boolean justCall = true;

	public CalendarPhoneListener(CalendarDialService calendarDialService) {
		this.dialService = calendarDialService;
	}

	@Override
	public void onCallStateChanged(int state, String incomingNumber) {
		super.onCallStateChanged(state, incomingNumber);
		switch (state) {
		case TelephonyManager.CALL_STATE_IDLE:
			// 空闲状态，通话结束，将justCall交给服务处理
			dialService.autoCall(justCall);
			break;
		case TelephonyManager.CALL_STATE_RINGING:
			// 来电响铃，忽略
			break;
		case TelephonyManager.CALL_STATE_OFFHOOK:
			// 摘机状态，justCall置为false
			justCall = false;
			break;
		default:
			break;
		}
	}

}
