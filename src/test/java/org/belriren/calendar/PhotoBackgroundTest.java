/*
 * Drives the main screen's photo-background flows under Robolectric, from the 主题 dialog to the
 * background view and the service intent. The camera entry is checked twice. With both permissions
 * granted, it asks MediaStandIn, registered under the media authority, to scan a file, sends the
 * returned uri as the capture target, and on RESULT_OK shows that file and hands its file uri to a
 * service. With the permissions denied, the request is refused and a reminder appears whose OK
 * opens the app's settings page. The gallery entry shows the picked file, and DBService, run by
 * hand, copies it to external storage and resets the theme position to THEME_INVALID.
 */
package org.belriren.calendar;

import static android.Manifest.permission.CAMERA;
import static android.Manifest.permission.WRITE_EXTERNAL_STORAGE;
import static org.junit.Assert.*;
import static org.robolectric.Shadows.shadowOf;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.ContentProvider;
import android.content.ContentValues;
import android.content.Intent;
import android.content.pm.PackageManager;
import android.graphics.Bitmap;
import android.graphics.Color;
import android.database.Cursor;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.net.Uri;
import android.os.Environment;
import android.os.Looper;
import android.provider.MediaStore;
import android.provider.Settings;

import java.io.File;
import java.io.FileOutputStream;
import java.nio.file.Files;

import org.belriren.calendar.service.DBService;
import org.belriren.calendar.util.CalendarUtils;
import org.junit.Test;
import org.junit.runner.RunWith;
import org.robolectric.Robolectric;
import org.robolectric.RobolectricTestRunner;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.shadows.ShadowActivity;
import org.robolectric.shadows.ShadowAlertDialog;
import org.robolectric.shadows.ShadowEnvironment;

@RunWith(RobolectricTestRunner.class)
public class PhotoBackgroundTest {

	/**
	 * Granted and denied together; the denial array in the camera test has one entry per element
	 * here, so both must keep the same length.
	 */
	private static final String[] PERMS = {CAMERA, WRITE_EXTERNAL_STORAGE};

	/**
	 * Stands in for the device's media provider, which the platform asks to scan the file a
	 * camera intent names (targetSdk below 30) and which answers with a content uri for it.
	 */
	public static class MediaStandIn extends ContentProvider {
		/**
		 * Static so the test can read it after the platform's call returns; call overwrites it
		 * each time, and nothing here clears it between tests.
		 */
		static File scanned;

		@Override
		public Bundle call(String method, String arg, Bundle extras) {
			// arg carries the path of the file the camera intent names; keeping it lets the test
			// check where the picture is expected and write it there.
			scanned = new File(arg);
			Bundle out = new Bundle();
			// The same fixed uri is compared against the capture intent's EXTRA_OUTPUT in the
			// camera test, so the two must match.
			out.putParcelable(Intent.EXTRA_STREAM, Uri.parse("content://media/external/images/media/1"));
			return out;
		}

		@Override
		public boolean onCreate() {
			// Returning true reports the provider as created, so setupContentProvider can attach
			// it.
			return true;
		}

		@Override
		public Cursor query(Uri u, String[] p, String s, String[] a, String o) {
			// The remaining provider operations answer null or 0 because these tests only go
			// through call.
			return null;
		}

		@Override
		public String getType(Uri u) {
			return null;
		}

		@Override
		public Uri insert(Uri u, ContentValues v) {
			return null;
		}

		@Override
		public int delete(Uri u, String s, String[] a) {
			return 0;
		}

		@Override
		public int update(Uri u, ContentValues v, String s, String[] a) {
			return 0;
		}
	}

	/** Taps an entry of the main screen's 主题 dialog: 0 camera, 1 themes, 2 gallery. */
	private static void pick(PagerCalendar main, int which) {
		// Opens the dialog; the list item click then selects the entry by position, and idling the
		// main looper runs posted work so the started activity or dialog is recorded before the
		// caller checks.
		main.findViewById(R.id.ly0001).performClick();
		ShadowAlertDialog.getLatestAlertDialog().getListView().performItemClick(null, which, which);
		shadowOf(Looper.getMainLooper()).idle();
	}

	private static File png(File f, int colour) throws Exception {
		// Every pixel gets the one colour, so background's read of pixel (0,0) returns it exactly;
		// PNG is lossless, so the colour also survives the write and any later decode.
		Bitmap b = Bitmap.createBitmap(30, 20, Bitmap.Config.ARGB_8888);
		b.eraseColor(colour);
		try (FileOutputStream out = new FileOutputStream(f)) {
			b.compress(Bitmap.CompressFormat.PNG, 100, out);
		}
		return f;
	}

	private static int background(PagerCalendar main) {
		// Expects the backgroud view's background to be a BitmapDrawable; any other drawable
		// throws ClassCastException, which fails the test.
		return ((BitmapDrawable) main.findViewById(R.id.backgroud).getBackground()).getBitmap().getPixel(0, 0);
	}

	@Test
	public void cameraOnlyWithPermissionsElseReminder() throws Exception {
		Robolectric.setupContentProvider(MediaStandIn.class, MediaStore.AUTHORITY);
		shadowOf(RuntimeEnvironment.getApplication()).grantPermissions(PERMS);
		PagerCalendar main = SettingsTest.openMain();
		pick(main, 0);
		// getNextStartedActivityForResult removes the entry from the queue, so later reads see
		// only newer starts.
		Intent camera = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(MediaStore.ACTION_IMAGE_CAPTURE, camera.getAction());
		assertEquals(Uri.parse("content://media/external/images/media/1"),
				camera.getParcelableExtra(MediaStore.EXTRA_OUTPUT));
		File out = MediaStandIn.scanned;
		assertTrue(out.isFile());
		assertEquals("Camera", out.getParentFile().getName());
		// the camera wrote the picture: it becomes the background and goes to DBService
		png(out, Color.BLUE);
		// The result data is null: the background has to come from the file the capture intent
		// named, which png just filled with blue.
		shadowOf(main).receiveResult(camera, Activity.RESULT_OK, null);
		assertEquals(Color.BLUE, background(main));
		// The next started service's data is the plain file uri of the picture, not the content
		// uri the camera was given.
		assertEquals(Uri.fromFile(out), shadowOf(main).getNextStartedService().getData());

		shadowOf(RuntimeEnvironment.getApplication()).denyPermissions(PERMS);
		pick(main, 0);
		// The permission request is recorded as an activity started for result with this action,
		// before any answer is given.
		assertEquals("android.content.pm.action.REQUEST_PERMISSIONS",
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
		ShadowActivity.PermissionsRequest ask = shadowOf(main).getLastRequestedPermission();
		// Two entries, one per requested permission, both denied, which leads to the reminder
		// dialog.
		int[] denied = {PackageManager.PERMISSION_DENIED, PackageManager.PERMISSION_DENIED};
		main.onRequestPermissionsResult(ask.requestCode, ask.requestedPermissions, denied);
		AlertDialog reminder = ShadowAlertDialog.getLatestAlertDialog();
		assertEquals("请授予权限，否则影响相机使用功能", shadowOf(reminder).getMessage());
		// no rationale left (never ask again): OK leads to the app's settings page
		reminder.getButton(AlertDialog.BUTTON_POSITIVE).performClick();
		shadowOf(Looper.getMainLooper()).idle();
		assertEquals(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
				shadowOf(main).getNextStartedActivityForResult().intent.getAction());
	}

	@Test
	public void galleryPickSetsBackgroundAndServiceKeepsTheCopy() throws Exception {
		// Storage is reported mounted before the screen opens; the kept copy checked later lies
		// under the external storage directory.
		ShadowEnvironment.setExternalStorageState(Environment.MEDIA_MOUNTED);
		PagerCalendar main = SettingsTest.openMain();
		pick(main, 2);
		Intent get = shadowOf(main).getNextStartedActivityForResult().intent;
		assertEquals(Intent.ACTION_GET_CONTENT, get.getAction());
		File photo = png(new File(main.getCacheDir(), "photo.png"), Color.GREEN);
		// The picked result carries a file uri of the green PNG in the cache directory, and the
		// background shows it at once.
		shadowOf(main).receiveResult(get, Activity.RESULT_OK, new Intent().setData(Uri.fromFile(photo)));
		assertEquals(Color.GREEN, background(main));

		// Once the theme image position is set to 3, the next started service is DBService.
		CalendarUtils.setThemeImagePos(main, 3);
		Intent copy = shadowOf(main).getNextStartedService();
		assertEquals(DBService.class.getName(), copy.getComponent().getClassName());
		// Robolectric does not run started services by itself, so the service is built from the
		// captured intent and given one start command (flags 0, startId 1).
		Robolectric.buildService(DBService.class, copy).create().startCommand(0, 1);
		// Polls up to 500 times at 10 ms, about 5 seconds, because the position only turns to
		// THEME_INVALID after startCommand has returned.
		for (int i = 0; i < 500 && CalendarUtils.getThemeImagePos(main) != CalendarUtils.THEME_INVALID; i++) {
			Thread.sleep(10);
		}
		assertEquals(CalendarUtils.THEME_INVALID, CalendarUtils.getThemeImagePos(main));
		File kept = new File(Environment.getExternalStorageDirectory(), "SimpleCalendar/201201010101");
		// Byte-for-byte equality shows the file kept under SimpleCalendar is an exact copy of the
		// picked PNG.
		assertArrayEquals(Files.readAllBytes(photo.toPath()), Files.readAllBytes(kept.toPath()));
		// the next start of the main screen shows the kept photo
		assertEquals(Color.GREEN, background(SettingsTest.openMain()));
	}
}
