/*
 * A dialog shown over CalendarEventMgr that lists listStr actions for the event at position. Row 0
 * opens an edit dialog. Row 1 asks for confirmation and, on OK, deletes the database row and
 * refreshes the manager's list. It reads and changes mgr's dataIds, dbHelper, mAdapter and
 * mListNotes directly.
 */
package org.belriren.calendar;

import android.app.AlertDialog;
import android.app.Dialog;
import android.content.Context;
import android.content.DialogInterface;
import android.os.Bundle;
import android.view.ContextThemeWrapper;
import android.view.View;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.Toast;

import org.belriren.calendar.util.CalendarUtils;

public class CalendarListDialog extends Dialog implements AdapterView.OnItemClickListener, DialogInterface.OnClickListener{

	private LinearLayout.LayoutParams params;
	
	private ListView mListView;
	private CalendarEventMgr mgr;
	private String[] listStr;
	private int position;
	private Context mContext;
	
	/**
	 * position is an index into mgr.dataIds and is also passed on to CalendarEventMgrDialog.
	 */
	public CalendarListDialog(CalendarEventMgr mgr, int theme, String[] listStr, int position){
		super(mgr, theme);
		this.mgr = mgr;
		this.mContext = mgr;
		this.listStr = listStr;
		this.position = position;
	}
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.list_selection_dialog);
		
		mListView = (ListView)findViewById(R.id.listSelectItem);
		// The light-theme wrapper gives the list rows the light theme's colors.
		ContextThemeWrapper themeWrapper = new ContextThemeWrapper(mContext, android.R.style.Theme_Light);
		ArrayAdapter<String> adapter = new ArrayAdapter<String>(themeWrapper, android.R.layout.simple_list_item_1, listStr);
		mListView.setAdapter(adapter);
		
		setLayoutParams();
		
		mListView.setOnItemClickListener(this);
		
	}
	/**
	 * Only takes effect before the dialog is first shown, because the adapter is built from
	 * listStr in onCreate.
	 */
	protected void setListData(String[] listStr){
		this.listStr = listStr;
	}
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		switch(position){
		case 0:
			new CalendarEventMgrDialog(mgr, R.style.note_dialog, this.position).show();
			// Row 0 closes this dialog. Row 1 leaves it open until a confirm button reaches
			// onClick, and other positions do nothing.
			this.dismiss();
			break;
		case 1:
			new AlertDialog.Builder(mgr)
			.setTitle(R.string.del_event)
			.setPositiveButton(android.R.string.ok, CalendarListDialog.this)
			.setNegativeButton(android.R.string.cancel, CalendarListDialog.this)
			.create().show();
			break;
			
		}
		
	}
	public void onClick(DialogInterface dialog, int which) {
		if (which == AlertDialog.BUTTON_POSITIVE) {
			// Builds the delete clause from the stored id; for example, dataIds.get(3) = 17 gives
			// "ID = 17".
			String where = "ID = " + String.valueOf(mgr.dataIds.get(position));
			if (mgr.dbHelper.delete(where, null)) {
				// The data is reloaded before notifyDataSetChanged so the adapter sees the list
				// without the deleted row.
				mgr.prepareData(mgr);
				mgr.mAdapter.notifyDataSetChanged();
				mgr.mListNotes.invalidate();
				Toast.makeText(mgr, R.string.del_success, 1000).show();
			} else {
				Toast.makeText(mgr, R.string.del_failed, 1000).show();
			}
		}
		// Both confirm buttons close this list dialog.
		this.dismiss();
	}
	protected void setLayoutParams(){
		// The dialog is 49/50 of the screen width, using integer arithmetic: 480 * 49 / 50 = 470.
		params = new LinearLayout.LayoutParams(CalendarUtils.getScreenWidth(mgr) * 49/50, LinearLayout.LayoutParams.WRAP_CONTENT);
		
		mListView.setLayoutParams(params);
	}

}
