/*
 * Shows the theme images in a gallery and reports the tapped one as the chosen theme. A background
 * task first decodes every image at reduced size into mListBitmaps, then posts INIT_MESSAGE so the
 * handler builds the adapter and starts a decoder thread. That thread waits for the selection to
 * settle, replaces the selected slot with a full-size decode and posts UPDATE_MESSAGE to redraw.
 * Touch gestures stop the decoder on press and restart it after a fling or a pause in scrolling,
 * and all of these share mListBitmaps, mSelectItemPos and mPreviosPos.
 */
package org.belriren.calendar.theme;

import android.app.Activity;
import android.app.ProgressDialog;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.os.AsyncTask;
import android.os.Bundle;
import android.os.Handler;
import android.os.Message;
import android.view.GestureDetector;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.widget.AdapterView;
import android.widget.BaseAdapter;
import android.widget.Gallery;
import android.widget.ImageView;

import com.umeng.analytics.MobclickAgent;

import java.util.ArrayList;
import java.util.List;

import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;

public class ThemeActivity extends Activity implements
		AdapterView.OnItemClickListener,GestureDetector.OnGestureListener,View.OnTouchListener {

	private static final int INIT_MESSAGE = 1000;
	private static final int START_THREAD_MESSAGE = 1001;
	private static final int UPDATE_MESSAGE = 1002;
	
	/**
	 * Created on the main thread, so adapter and gallery changes asked for by the worker threads
	 * run there through these messages.
	 */
	private Handler mHandler = new Handler(){

		@Override
		public void handleMessage(Message msg) {

			switch (msg.what) {
			case INIT_MESSAGE:
				// Built only after the background load has filled mListBitmaps, so getCount sees
				// every image.
				mAdapter = new GalleryAdapter(ThemeActivity.this);
				mGallery.setAdapter(mAdapter);
				mGallery.setOnItemClickListener(ThemeActivity.this);
				// Restores the saved theme position so the gallery opens on the current theme.
				mGallery.setSelection(CalendarUtils.getThemeImagePos(ThemeActivity.this));
				progressDialog.dismiss();
				// Queued rather than run inline, so the decoder starts after this message has
				// finished.
				sendEmptyMessage(START_THREAD_MESSAGE);
				break;
			case START_THREAD_MESSAGE:
				// The old thread is only flagged; it exits at its next loop check, so two may
				// briefly overlap.
				if (null != judeStateThread) {
					judeStateThread.setIsStopThread(true);
				}
				judeStateThread = new JudeGalleryStateThread();
				// With this flag each pass resets mPreviosPos to -1, so a settled selection is
				// never taken as the one held before the touch.
				judeStateThread.setIsInitState(true);
				judeStateThread.start();
				break;
			case UPDATE_MESSAGE:
				if (null != mAdapter) {
					// Redraws after a slot was swapped for its full-size bitmap; reselecting keeps
					// the gallery on the item the user settled on.
					mAdapter.notifyDataSetChanged();
					mGallery.setSelection(mSelectItemPos);
				}
				break;
			default:
				break;
			}
		}
		
	};
	
	private GalleryAdapter mAdapter;
	/**
	 * Latest gallery selection, written by the listener on the main thread and read by the decoder
	 * thread.
	 */
	private int mSelectItemPos;
	private JudeGalleryStateThread judeStateThread ;
	/**
	 * Selection sampled by the decoder before its 500 ms sleep, to tell whether the gallery has
	 * stopped moving.
	 */
	private int mCurrentPos;
	/**
	 * Position selected when the finger went down; the decoder skips a position equal to it unless
	 * its init flag resets it.
	 */
	private int mPreviosPos;
	private ProgressDialog progressDialog ;
	private LoadingBitmapsAsyncTask loadingBitmapsAsyncTask;
	/**
	 * Positions whose slot already holds a full-size bitmap, so each is decoded at full size at
	 * most once.
	 */
	private List<Integer> mHasDecodePosList = new ArrayList<Integer>();
	/**
	 * One bitmap per entry of CalendarUtils.mBitmapResIds, in the same order, so a position
	 * indexes both and a slot can be replaced in place.
	 */
	public final List<Bitmap> mListBitmaps=new ArrayList<Bitmap>();
	
	private ThemeGallery mGallery;
	private GestureDetector mGestureDetector;

	
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.theme_activity);
		
		mGallery = (ThemeGallery) findViewById(R.id.gallery);
		mGestureDetector = new GestureDetector(this);
		mGallery.setOnItemSelectedListener(new AdapterView.OnItemSelectedListener() {

			@Override
			public void onItemSelected(AdapterView<?> parent, View view,
					int position, long id) {
				mSelectItemPos = position;
			}

			@Override
			public void onNothingSelected(AdapterView<?> parent) {
			}
		});
		mGallery.setOnTouchListener(this);
		// Stays up until INIT_MESSAGE dismisses it after the background load.
		progressDialog = ProgressDialog.show(this, getString(R.string.loading_str), getString(R.string.wait_str), true, true);

		if(loadingBitmapsAsyncTask!=null && loadingBitmapsAsyncTask.getStatus() == AsyncTask.Status.RUNNING ){
			loadingBitmapsAsyncTask.setIsStop(true);
		}
		loadingBitmapsAsyncTask=new LoadingBitmapsAsyncTask();
		loadingBitmapsAsyncTask .execute();
	}
	
	
	/** thread**/
	class JudeGalleryStateThread extends Thread{
		/**
		 * Set from the main thread and read in the loop, hence volatile.
		 */
		protected volatile boolean isStopThread=false;
		protected boolean isInit=false;
		
		@Override
		public void run() {
			// Each pass samples the selection, waits 500 ms and acts only if it did not change;
			// settling on position 3 decodes slot 3 at full size and posts an update, and the next
			// pass finds 3 already decoded and ends the thread.
			while (!isStopThread) {
				try {
					mCurrentPos = mSelectItemPos;
					Thread.sleep(500);
					
					if(isInit){
						mPreviosPos = -1;
					}
					if(mCurrentPos == mSelectItemPos && mPreviosPos != mCurrentPos) {
						if(!mHasDecodePosList.contains(mSelectItemPos)){
							mHasDecodePosList.add(mSelectItemPos);
							// Decodes without the sample size the first load used, replacing the
							// reduced bitmap at the same index.
							mListBitmaps.set(mSelectItemPos,BitmapFactory.decodeResource(getResources(),CalendarUtils.mBitmapResIds[mSelectItemPos]));
							mHandler.sendEmptyMessage(UPDATE_MESSAGE);
						}else{
							// Leaving the loop ends the thread; a new one starts after the next
							// fling or scroll pause.
							break;
						}
					}
				} catch (Exception e) {
					// An exception in one pass, such as an interrupted sleep, is printed and the
					// loop goes on.
					e.printStackTrace();
				}
			}
		}
		
		public void setIsStopThread(boolean isStopThread){
			this.isStopThread = isStopThread;
		}
		public void setIsInitState(boolean isInit){
			this.isInit = isInit; 
		}
	}
	
	class GalleryAdapter extends BaseAdapter {
		protected Context mContext;

		public GalleryAdapter(Context context){
			 this.mContext = context;
		}
		
		@Override
		public int getCount() {
			return mListBitmaps.size();
		}

		@Override
		public Object getItem(int position) {
			return position;
		}

		@Override
		public long getItemId(int position) {
			return position;
		}

		@Override
		public View getView(int position, View convertView, ViewGroup parent) {
			
			// A new view is made on each call, ignoring convertView.
			ImageView imageView = new ImageView(ThemeActivity.this);
			imageView.setImageBitmap(mListBitmaps.get(position));
			// Each item is 5/12 of the screen width by 3/8 of its height, e.g. 300 by 480 pixels
			// on a 720 by 1280 screen.
			imageView.setLayoutParams(new Gallery.LayoutParams(CalendarUtils.getScreenWidth(ThemeActivity.this) * 5 / 12, CalendarUtils.getScreenHeight(ThemeActivity.this) * 3 / 8));
			imageView.setScaleType(ImageView.ScaleType.CENTER_CROP);
            return imageView;
		}
		
		public float getScale(boolean focused, int offset) {
			// Halves the scale for each step from the centre: offset 0 gives 1, offset 1 gives
			// 0.5, offset -2 gives 0.25.
			return Math.max(0, 1.0f / (float) Math.pow(2, Math.abs( offset )));
		}
	}
	
	class LoadingBitmapsAsyncTask extends AsyncTask<Void, Void, Void>{
		
		//if the async task stop,setIsStop is true & stop add bitmap.
		private volatile boolean isStop;
		
		@Override
		protected Void doInBackground(Void... params) {
			// Fills mListBitmaps in resource order so each index matches its resource id.
			for (int i = 0; i < CalendarUtils.mBitmapResIds.length; i++) {
				// Checked before each decode so a stopped task adds no more bitmaps.
				if(getIsStop()){
					return null;
				}
				BitmapFactory.Options options = new BitmapFactory.Options();
				// Decodes at 1/8 of the width and height, so 1/64 of the pixels.
				options.inSampleSize = 8;
				//init text_bitmap set for faster is "8"
				mListBitmaps.add(BitmapFactory.decodeResource(getResources(),CalendarUtils.mBitmapResIds[i], options));
			}
			return null;
		}
		
		@Override
		protected void onPostExecute(Void result) {
			super.onPostExecute(result);
			//已经执行完该线程，发送初始化消息
			mHandler.sendEmptyMessage(INIT_MESSAGE);
		}
		
		public void setIsStop(boolean isStop){
			this.isStop=isStop;
		}
		public boolean getIsStop(){
			return this.isStop;
		}
	}
	
	
	//----------------------- lifesycle -------------------------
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
	
	@Override
	protected void onDestroy() {
		super.onDestroy();
		// Stops the loading task and the decoder, so neither goes on decoding into the list cleared
		// below; the cancelled task skips onPostExecute, which would start the decoder again.
		loadingBitmapsAsyncTask.setIsStop(true);
		loadingBitmapsAsyncTask.cancel(false);
		if (judeStateThread != null) {
			judeStateThread.setIsStopThread(true);
		}
		// Recycles every live bitmap, skipping null or already recycled slots, before the list is
		// emptied.
		for (int i = 0; i < mListBitmaps.size(); i++) {
			Bitmap tempBmp = mListBitmaps.get(i);
			if (tempBmp != null && !tempBmp.isRecycled()) {
				tempBmp.recycle();
			}
		}
		mListBitmaps.clear();
		mHasDecodePosList.clear();
	}

	//----------------------- click event ------------------------
	@Override
	public void onItemClick(AdapterView<?> parent, View view, int position,
			long id) {
		
		// The chosen position travels under the key position on both paths.
		Intent intent = new Intent();
		intent.putExtra("position", position);
		// A caller that set call_back gets the position as the activity result; otherwise it is
		// broadcast with the change_theme action and only RESULT_OK is returned.
		if(getIntent().getBooleanExtra("call_back", false)){
			setResult(RESULT_OK,intent);
			finish();
		}else{
			intent.setAction("org.belriren.calendar.change_theme");
			sendBroadcast(intent);
			setResult(RESULT_OK);
			finish();
		}
		// finish only schedules closing, so this still runs and saves the choice that INIT_MESSAGE
		// restores next time.
		CalendarUtils.setThemeImagePos(this, position);
	}


	
	// ---------------------- gesture interface ----------------------- 
	public boolean onDown(MotionEvent e) {

		// Remembered so the decoder ignores the item selected before this touch.
		mPreviosPos = mGallery.getSelectedItemPosition();

		if (judeStateThread != null) {
			judeStateThread.setIsStopThread(true);
		}
		return false;
	}
	
	public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
			float velocityY) {
		
		// A fling restarts the decoder at once; it then waits for the gallery to stop.
		mHandler.sendEmptyMessage(START_THREAD_MESSAGE);
		return false;
	}
	
	public void onLongPress(MotionEvent e) {
	}

	public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
			float distanceY) {

		// Each scroll event pushes the restart 500 ms later, so the decoder starts only once
		// scrolling pauses.
		mHandler.removeMessages(START_THREAD_MESSAGE);
		mHandler.sendEmptyMessageDelayed(START_THREAD_MESSAGE, 500);
		return false;
	}

	public void onShowPress(MotionEvent e) {
	}

	public boolean onSingleTapUp(MotionEvent e) {
		return false;
	}

	public boolean onTouch(View v, MotionEvent event) {
		// Every touch goes through the detector; when it returns false the gallery still handles
		// the event itself.
		return mGestureDetector.onTouchEvent(event);
	}
}
