/*
 * Shows the stored notes in a list and lets the user add, edit, view, delete or clear them.
 * onCreate builds the views and then calls prepareData. prepareData reads every row from DBHelper
 * into three parallel lists: mData for display, dataIds and dataTimes. It fills them in cursor
 * order, so one list position addresses the same note in all three. CalendarEventMgrDialog and
 * CalendarListDialog receive this activity and a position, use its shared dbHelper, and call
 * prepareData again after changing the table. The helper and the last cursor are closed in
 * onDestroy.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.app.AlertDialog;
import android.content.Context;
import android.content.DialogInterface;
import android.content.res.Configuration;
import android.database.Cursor;
import android.graphics.Color;
import android.graphics.drawable.BitmapDrawable;
import android.os.Bundle;
import android.text.format.DateFormat;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ImageButton;
import android.widget.ListView;
import android.widget.SimpleAdapter;
import android.widget.TextView;
import android.widget.Toast;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.Map;

import org.belriren.calendar.database.DBHelper;
import org.belriren.calendar.util.CalendarUtils;

public class CalendarEventMgr extends Activity implements View.OnClickListener,
		AdapterView.OnItemLongClickListener, AdapterView.OnItemClickListener {
	/**
	 * Points at this activity so that anonymous listeners can pass it as the Context and owner of
	 * dialogs and toasts.
	 */
	private CalendarEventMgr mgr;
	public DBHelper dbHelper;
	public SimpleAdapter mAdapter;
	/**
	 * Row maps keyed by note_content, note_date and note_time, the keys that SimpleAdapter binds
	 * to the three item text views.
	 */
	public ArrayList<Map<String, Object>> mData = new ArrayList<Map<String, Object>>();
	private CalendarEventMgrDialog mgrDialog;
	/**
	 * Database ID of each row, at the same index as its map in mData; edits build their update
	 * clause from it.
	 */
	public ArrayList<Integer> dataIds = new ArrayList<Integer>();
	/**
	 * Raw note_time millis per row, kept because mData only holds the formatted strings.
	 */
	public ArrayList<Long> dataTimes = new ArrayList<Long>();
	private CalendarListDialog listDialog;
	public String[] listStr;
	private TextView showText;
	private ImageButton mAddEvent, mBackBt;
	private Cursor cursor;
	public ListView mListNotes;

	private View event_mgr_bg;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		this.setContentView(R.layout.day_event_list);
		mgr = this;
		event_mgr_bg = (View) findViewById(R.id.event_mgr_bg);
		// Any value other than THEME_INVALID is used as an index into mBitmapResIds; THEME_INVALID
		// falls back to the photo held by PagerCalendar.
		if (CalendarUtils.getThemeImagePos(this) != CalendarUtils.THEME_INVALID) {
			event_mgr_bg.setBackgroundResource(CalendarUtils.mBitmapResIds[CalendarUtils.getThemeImagePos(this)]);
		} else {
			event_mgr_bg.setBackgroundDrawable(new BitmapDrawable(PagerCalendar.mPhoto));
		}
		// The dialogs share this helper through the public field, so it must exist before any
		// dialog opens; it is closed only in onDestroy.
		dbHelper = new DBHelper(CalendarEventMgr.this);
		mAddEvent = (ImageButton) findViewById(R.id.btn_add_event);
		mBackBt = (ImageButton) findViewById(R.id.btn_back);
		showText = (TextView) findViewById(R.id.no_notes_str);
		mListNotes = (ListView) findViewById(R.id.list_notes);
		mListNotes.setCacheColorHint(Color.parseColor("#00000000"));
		mListNotes.setDivider(getResources().getDrawable(R.drawable.pref_divider));
		mListNotes.setOnItemLongClickListener(this);
		mListNotes.setOnItemClickListener(this);
		mAddEvent.setOnClickListener(this);
		mBackBt.setOnClickListener(this);
		listStr = new String[] {
				getString(R.string.view_event),
				getString(R.string.del_event)
		};
		// When getConfigState returns true, setConfigState is called first, and then a note with
		// the about text is stored with both timestamps set to the current time. prepareData runs
		// afterwards, so this note is listed.
		if (CalendarUtils.getConfigState(this)) {
			CalendarUtils.setConfigState(this);
			dbHelper.save(getString(R.string.about_simple_calendar_str) + "\n\n", System.currentTimeMillis(),
					System.currentTimeMillis());
		}
		prepareData(CalendarEventMgr.this);
	}

	@Override
	protected void onResume() {
		super.onResume();
		MobclickAgent.onResume(this);
	}

	@Override
	protected void onPause() {
		super.onPause();
		MobclickAgent.onPause(this);
	}

	/**
	 * 准备数据源
	 */
	public void prepareData(Context context) {
		// All three lists are cleared together so their indexes stay aligned with the new cursor
		// order.
		mData.clear();
		dataIds.clear();
		dataTimes.clear();
		// The rows are copied into the lists, so an earlier cursor is closed before the next.
		if (cursor != null) {
			cursor.close();
		}
		cursor = dbHelper.loadAll();
		// A null or empty result keeps the previous adapter and only shows the empty text. Because
		// that adapter wraps mData, which was just cleared, notifying it afterwards empties the
		// list on screen.
		if (cursor != null && cursor.getCount() > 0) {
			showText.setVisibility(android.view.View.GONE);
			if (cursor.moveToFirst()) {
				do {
					Map<String, Object> map = new HashMap<String, Object>();
					map.put("note_content",
							cursor.getString(cursor
							.getColumnIndex("note_content")));

					// The date and time strings both come from this one millis value, formatted
					// with the system's date and time formats.
					long date = cursor.getLong(cursor.getColumnIndex("note_time"));
					map.put("note_date", formatDateStr(date));
					map.put("note_time", formatTimeStr(date));
					dataIds.add(cursor.getInt(cursor.getColumnIndex("ID")));
					dataTimes.add(date);
					mData.add(map);
				} while (cursor.moveToNext());
			}
			mAdapter = new SimpleAdapter(CalendarEventMgr.this, mData,
					R.layout.day_event_item, new String[] { "note_content",
					"note_date", "note_time" }, new int[] {
					R.id.note_item_content, R.id.note_item_date,
					R.id.note_item_time });
			mListNotes.setAdapter(mAdapter);
		} else {
			showText.setVisibility(android.view.View.VISIBLE);
		}
	}

	protected String formatDateStr(long date) {
		/* 按系统日期格式进行格式化 */
		return DateFormat.getDateFormat(CalendarEventMgr.this).format(date);
	}

	protected String formatTimeStr(long date) {
		return DateFormat.getTimeFormat(CalendarEventMgr.this).format(date);
	}

	@Override
	protected void onDestroy() {
		super.onDestroy();
		if (dbHelper != null)
			dbHelper.close();
		if (cursor != null) {
			cursor.close();
			cursor = null;
		}
	}

	@Override
	public void onConfigurationChanged(Configuration newConfig) {
		super.onConfigurationChanged(newConfig);
		// Both dialogs size their scroll view from the screen width, so they recompute it here;
		// either may still be null if it was never opened.
		if (mgrDialog != null)
			mgrDialog.setLayoutParams();
		if (listDialog != null)
			listDialog.setLayoutParams();
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
			case R.id.btn_add_event: {
				// Position -1 tells the dialog to create a new note rather than edit an existing
				// row.
				mgrDialog = new CalendarEventMgrDialog(mgr, R.style.note_dialog, -1);
				mgrDialog.show();
				break;
			}
			case R.id.btn_back: {
				this.finish();
				break;
			}
		}
	}

	@Override
	public boolean onItemLongClick(AdapterView<?> parent, View view, int position,
		long id) {
		// Returning true consumes the long press, so onItemClick does not also open the edit
		// dialog.
		listDialog = new CalendarListDialog(mgr, R.style.note_dialog, listStr, position);
		listDialog.show();
		return true;
	}

	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
		long id) {
		// The tapped position indexes mData, dataIds and dataTimes, which lets the dialog preload
		// and update that note.
		mgrDialog = new CalendarEventMgrDialog(mgr, R.style.note_dialog, position);
		mgrDialog.show();
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		menu.add(0, 0, 0, R.string.clear_notes_str).setIcon(
				R.drawable.ic_menu_clear_cancel).setOnMenuItemClickListener(
						new MenuItem.OnMenuItemClickListener() {
			@Override
			public boolean onMenuItemClick(MenuItem item) {
				// The "no notes" text shows when the list is empty, so a toast is shown instead of
				// the confirmation.
				if (showText.getVisibility() == View.VISIBLE) {
					Toast.makeText(mgr, R.string.no_notes_str, 1000).show();
				} else {
					new AlertDialog.Builder(mgr)
							.setTitle(R.string.clear_confirm_str)
							.setPositiveButton(
									android.R.string.ok,
									dialogClearListener)
							.setNegativeButton(
									android.R.string.cancel,
									dialogClearListener).create().show();
				}

				return false;
			}
		});
		return super.onCreateOptionsMenu(menu);
	}

	/**
	 * Handles both buttons of the clear confirmation; only the positive button acts, and the
	 * negative one just lets the dialog close.
	 */
	private DialogInterface.OnClickListener dialogClearListener = new DialogInterface.OnClickListener() {
		@Override
		public void onClick(DialogInterface dialog, int which) {
			switch (which) {
				case DialogInterface.BUTTON_POSITIVE: {
					// A positive count of deleted rows means success and reloads the list; zero
					// reports failure and leaves the list untouched.
					if (dbHelper.clearTable() > 0) {
						prepareData(mgr);
						mAdapter.notifyDataSetChanged();
						mListNotes.invalidate();
						Toast.makeText(mgr, R.string.del_success, 1000).show();
					} else {
						Toast.makeText(mgr, R.string.del_failed, 1000).show();
					}
					break;
				}
			}
		}
	};
}
