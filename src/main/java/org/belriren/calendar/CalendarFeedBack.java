/*
 * Opens a chooser for sending feedback mail to a fixed recipient and then finishes at once, so the
 * activity only serves as a launcher.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.os.Bundle;
import android.widget.Toast;

public class CalendarFeedBack extends Activity {
	private static final String EMAIL_RECEIVER = "feedback@calendar.example";
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		ConnectivityManager manager = (ConnectivityManager) getSystemService(Context.CONNECTIVITY_SERVICE);
		// Without an active network only a toast is shown; the send intent is still started.
		if (manager.getActiveNetworkInfo() == null) {
			Toast.makeText(this, getString(R.string.toast_network_error), 1000).show();
		}
		Intent intent = new Intent(Intent.ACTION_SEND);
		intent.setType("plain/text");
		intent.putExtra(android.content.Intent.EXTRA_EMAIL,
				new String[] {
					EMAIL_RECEIVER
				});
		intent.putExtra(android.content.Intent.EXTRA_TEXT, "");
		startActivity(Intent.createChooser(intent, getResources().getString(R.string.suggest_pref_str)));
		finish();
	}
}
