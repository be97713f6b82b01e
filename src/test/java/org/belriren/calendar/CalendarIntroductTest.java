/*
 * Robolectric tests of the about screen and the feedback flow it leads to. aboutToFeedback()
 * checks the about texts, taps the email view and returns the intent for CalendarFeedBack. Each
 * test builds the feedback activity from that intent, as a real launch would. assertSendChooser
 * then expects a mail chooser and a finishing activity. One test runs with a network and expects
 * no toast. The other clears the network first and expects a warning toast, with the chooser still
 * sent.
 */
package org.belriren.calendar;

import static org.junit.Assert.assertArrayEquals;
import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

import android.content.Context;
import android.content.Intent;
import android.net.ConnectivityManager;
import android.widget.TextView;

import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowToast;

/** 关于页面与意见反馈。 */
@RunWith(RobolectricTestRunner.class)
public class CalendarIntroductTest {

	private static Intent aboutToFeedback() {
		CalendarIntroduct a = Robolectric.buildActivity(CalendarIntroduct.class).setup().get();
		// The about text is shown with two leading tabs in front of the string resource.
		assertEquals("\t\t" + a.getString(R.string.about_simple_calendar_str),
				((TextView) a.findViewById(R.id.text)).getText().toString());
		assertEquals("版本：1.0", ((TextView) a.findViewById(R.id.version)).getText().toString());
		a.findViewById(R.id.email_id).performClick();
		Intent sent = shadowOf(a).getNextStartedActivity();
		// Only the target class is checked; the returned intent is reused to launch the feedback
		// screen.
		assertEquals(CalendarFeedBack.class.getName(), sent.getComponent().getClassName());
		return sent;
	}

	/**
	 * The feedback screen wraps an ACTION_SEND with the fixed address in a chooser titled 意见反馈 and
	 * finishes itself right away.
	 */
	private static void assertSendChooser(CalendarFeedBack f) {
		Intent chooser = shadowOf(f).getNextStartedActivity();
		assertEquals(Intent.ACTION_CHOOSER, chooser.getAction());
		assertEquals("意见反馈", chooser.getStringExtra(Intent.EXTRA_TITLE));
		Intent send = chooser.getParcelableExtra(Intent.EXTRA_INTENT);
		assertEquals(Intent.ACTION_SEND, send.getAction());
		assertArrayEquals(new String[] {"feedback@calendar.example"},
				send.getStringArrayExtra(Intent.EXTRA_EMAIL));
		assertTrue(f.isFinishing());
	}

	@Test
	public void aboutScreenOpensFeedbackChooser() {
		CalendarFeedBack f = Robolectric.buildActivity(CalendarFeedBack.class, aboutToFeedback()).setup().get();
		assertSendChooser(f);
		// With Robolectric's default network present, no warning toast is shown.
		assertEquals(0, ShadowToast.shownToastCount());
	}

	@Test
	public void withoutNetworkFeedbackWarnsAndStillSends() {
		Intent sent = aboutToFeedback();
		ConnectivityManager cm = (ConnectivityManager) RuntimeEnvironment.getApplication()
				.getSystemService(Context.CONNECTIVITY_SERVICE);
		// This must run before the activity is built, so that its startup check finds no active
		// network.
		shadowOf(cm).setActiveNetworkInfo(null);
		CalendarFeedBack f = Robolectric.buildActivity(CalendarFeedBack.class, sent).setup().get();
		assertEquals(f.getString(R.string.toast_network_error), ShadowToast.getTextOfLatestToast());
		// Missing network only adds the toast; the chooser is still sent and the activity still
		// finishes.
		assertSendChooser(f);
	}
}
