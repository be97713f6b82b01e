/*
 * Checks the theme picker, which fills its gallery from a background loading task, in both of the
 * ways it is opened. From a plain intent, a tap stores the chosen position, finishes with
 * RESULT_OK and changes the main screen's background. From the main screen's theme dialog, the
 * picker opens on the stored position, and its result is handed back to the main screen by hand.
 */
package org.belriren.calendar.theme;

import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.BitmapFactory;
import android.graphics.drawable.BitmapDrawable;
import android.os.Looper;
import android.view.View;

import org.belriren.calendar.PagerCalendar;
import org.belriren.calendar.R;
import org.belriren.calendar.SettingsTest;
import org.belriren.calendar.util.CalendarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowAlertDialog;

@RunWith(RobolectricTestRunner.class)
public class ThemeActivityTest {

	/**
	 * Reads the top-left pixel of the view's background bitmap. Comparing it with a drawable's
	 * decoded pixel tells which bg image is shown.
	 */
	static int colour(View v) {
		return ((BitmapDrawable) v.getBackground()).getBitmap().getPixel(0, 0);
	}

	static int colour(int res) {
		return BitmapFactory.decodeResource(RuntimeEnvironment.getApplication().getResources(), res)
				.getPixel(0, 0);
	}

	/** Starts the picker and waits for its loading task to fill the gallery. */
	static ThemeGallery open(Intent intent) throws InterruptedException {
		ThemeActivity t = Robolectric.buildActivity(ThemeActivity.class, intent).setup().get();
		ThemeGallery g = t.findViewById(R.id.gallery);
		// Polls for at most 500 rounds of 10 ms, about 5 s, idling the main looper each round so
		// that the loading task's result can arrive.
		for (int i = 0; i < 500 && g.getAdapter() == null; i++) {
			Thread.sleep(10);
			shadowOf(Looper.getMainLooper()).idle();
		}
		return g;
	}

	@Test
	public void tapStoresThePositionAndTheMainBackgroundFollows() throws Exception {
		Context app = RuntimeEnvironment.getApplication();
		PagerCalendar main = SettingsTest.openMain();
		View bg = main.findViewById(R.id.backgroud);
		assertEquals(colour(R.drawable.bg_0), colour(bg));

		// opened from settings: the choice goes out as a broadcast
		ThemeGallery g = open(new Intent(app, ThemeActivity.class));
		assertEquals(11, g.getAdapter().getCount());
		// thumbnails at 1/8 size; the settled item is swapped for its full-size image
		ThemeActivity t = (ThemeActivity) g.getContext();
		// Waits up to about 3 s, without idling, for item 0 to reach 48 px, while item 1 stays at
		// 48 / 8 = 6 px.
		for (int i = 0; i < 300 && t.mListBitmaps.get(0).getWidth() != 48; i++) {
			Thread.sleep(10);
		}
		assertEquals(48, t.mListBitmaps.get(0).getWidth());
		assertEquals(6, t.mListBitmaps.get(1).getWidth());
		g.performItemClick(null, 4, 4);
		shadowOf(Looper.getMainLooper()).idle();
		assertTrue(t.isFinishing());
		assertEquals(Activity.RESULT_OK, shadowOf(t).getResultCode());
		assertEquals(4, CalendarUtils.getThemeImagePos(app));
		assertEquals(colour(R.drawable.bg_4), colour(bg));

		// opened from the main screen's theme dialog: the choice comes back as the result
		main.findViewById(R.id.ly0001).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, 1, 1);
		Intent call = shadowOf(main).getNextStartedActivityForResult().intent;
		g = open(call);
		// The gallery opens on position 4, which was stored by the first tap.
		assertEquals(4, g.getSelectedItemPosition());
		g.performItemClick(null, 7, 7);
		t = (ThemeActivity) g.getContext();
		assertEquals(7, CalendarUtils.getThemeImagePos(app));
		// Robolectric does not pass the picker's result to the main screen by itself, so the code
		// and data are handed to receiveResult together with the original intent.
		shadowOf(main).receiveResult(call, shadowOf(t).getResultCode(), shadowOf(t).getResultIntent());
		assertEquals(colour(R.drawable.bg_7), colour(bg));
	}
}
