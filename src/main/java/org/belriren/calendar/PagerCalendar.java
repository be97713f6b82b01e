/*
 * Runs the calendar's main screen: a ViewSwitcher with two CalendarPageView pages that slide past
 * each other, a marquee line for the next legal festival, a festival card reached by a 3D flip of
 * the container, and a background picture taken from built-in resources, a saved file, the gallery
 * or the camera. Touch gestures go through CalendarGestureListener to whichever page is shown, and
 * slides are run by switchViews (showNext) or switchViews1 (showPrevious); the date picker first
 * fills the hidden page in switchAssignedView and then calls switchViews. Photo sources return
 * through onActivityResult under three request codes, and the camera path first passes through the
 * generated PagerCalendarPermissionsDispatcher for CAMERA and WRITE_EXTERNAL_STORAGE. Broadcasts
 * from other screens restyle the marquee or swap the background while this activity exists, and
 * the static mPhoto holds the last decoded custom background until onDestroy recycles it.
 */
package org.belriren.calendar;

import android.Manifest;
import android.annotation.SuppressLint;
import android.app.Activity;
import android.app.AlertDialog;
import android.app.DatePickerDialog;
import android.app.Dialog;
import android.content.ActivityNotFoundException;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.DialogInterface;
import android.content.Intent;
import android.content.IntentFilter;
import android.content.SharedPreferences;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.graphics.Typeface;
import android.graphics.drawable.BitmapDrawable;
import android.media.MediaScannerConnection;
import android.net.ConnectivityManager;
import android.net.NetworkInfo;
import android.net.Uri;
import android.os.Build;
import android.os.Bundle;
import android.os.Environment;
import android.os.Handler;
import android.os.StrictMode;
import android.provider.MediaStore;
import android.provider.Settings;
import android.support.annotation.NonNull;
import android.support.annotation.RequiresApi;
import android.text.SpannableString;
import android.text.Spanned;
import android.text.TextUtils;
import android.text.format.Time;
import android.text.method.LinkMovementMethod;
import android.text.style.ClickableSpan;
import android.text.style.UnderlineSpan;
import android.view.ContextThemeWrapper;
import android.view.Display;
import android.view.GestureDetector;
import android.view.KeyEvent;
import android.view.LayoutInflater;
import android.view.Menu;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup;
import android.view.Window;
import android.view.WindowManager;
import android.view.animation.AccelerateInterpolator;
import android.view.animation.Animation;
import android.view.animation.AnimationUtils;
import android.view.animation.DecelerateInterpolator;
import android.view.animation.TranslateAnimation;
import android.widget.AdapterView;
import android.widget.ArrayAdapter;
import android.widget.DatePicker;
import android.widget.ImageButton;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.ListView;
import android.widget.PopupWindow;
import android.widget.RelativeLayout;
import android.widget.TextView;
import android.widget.Toast;
import android.widget.ViewSwitcher;

import com.umeng.analytics.MobclickAgent;

import java.io.BufferedInputStream;
import java.io.File;
import java.io.FileInputStream;
import java.io.IOException;
import java.io.InputStream;
import java.text.SimpleDateFormat;
import java.util.ArrayList;
import java.util.Calendar;
import java.util.Date;
import java.util.List;

import org.belriren.calendar.assistant.CalendarDailyAssistant;
import org.belriren.calendar.database.DBHelper;
import org.belriren.calendar.service.DBService;
import org.belriren.calendar.theme.ThemeActivity;
import org.belriren.calendar.util.CalendarUtils;
import org.belriren.calendar.util.GroupAdapter;
import org.belriren.calendar.util.Rotate3dAnimation;

import permissions.dispatcher.NeedsPermission;
import permissions.dispatcher.OnNeverAskAgain;
import permissions.dispatcher.OnPermissionDenied;
import permissions.dispatcher.RuntimePermissions;

@RuntimePermissions
public class PagerCalendar extends Activity implements ViewSwitcher.ViewFactory, View.OnClickListener {

    /**
     * Length in milliseconds of a full page slide; switchViews scales it down by the fraction of
     * the screen already dragged.
     */
    private static final long ANIMATION_DURATION = 400;
    /**
     * True from onCreate until the first switchViews call clears it.
     */
    protected boolean notInitNextView;

    /**
     * Holds the two CalendarPageView pages made by makeView; one is shown while the other waits
     * off screen to be filled before a slide.
     */
    private ViewSwitcher mViewSwitcher;
    /**
     * Background view carrying the theme picture; it trades visibility with mLegalDayView in the
     * second half of the flip.
     */
    private View mSystem_bg;
    protected GestureDetector mGestureDetector;

    /**
     * Parent of both the background and the festival card; both 3D flip halves are started on it.
     */
    private ViewGroup mContainer;

    private CalendarLegalDayView mLegalDayView;

    private View mDateSetView;

    private TextView mFestvialPromptView;

    private ImageButton mSettings;
    private View settingsView;
    private View view;
    private ListView lv_group;
    private List<String> groups;
    private PopupWindow popupWindow;
    private TextView promptDetailView;
    private ImageView imageView;

    /**
     * Date the picker opens at and that switchAssignedView jumps to; makeView and the picker both
     * write it through setCalendarDate.
     */
    private Calendar mDateCalendar = Calendar.getInstance();

    /**
     * Request codes told apart in onActivityResult: gallery pick (also used by the crop intent),
     * ThemeActivity list, and camera capture.
     */
    private static final int PHOTO_PICKED_WITH_DATA = 3021;

    private static final int PHOTO_LOCAL_DATA = 3022;

    private static final int CAMERA_WITH_DATA = 3023;

    /**
     * Folder the camera writes into; doTakePhoto creates it when absent.
     */
    private static final File PHOTO_DIR = new File(
            Environment.getExternalStorageDirectory() + "/DCIM/Camera");

    /**
     * File handed to the camera app; onActivityResult reads the photo back from it after the
     * camera returns.
     */
    private File mCurrentPhotoFile;

    /**
     * Side in pixels asked for in the square crop extras of the pick and crop intents.
     */
    private static final int ICON_SIZE = 96;

    /**
     * Last custom background decoded from the saved file, the gallery or the camera; it is static
     * and onDestroy recycles it.
     */
    public static Bitmap mPhoto;
    public Typeface mTypeface;
    Display display;
    private SharedPreferences sp;
    /**
     * Read once in onCreate from the mota preferences; the agreement dialog's OK button stores
     * false so later launches skip that dialog.
     */
    private boolean isFirst;

    @Override
    public void onCreate(Bundle savedState) {

        // Window features must be requested before any content is added, so this comes ahead of
        // super.onCreate and setContentView.
        requestWindowFeature(Window.FEATURE_NO_TITLE);

        super.onCreate(savedState);
        if (savedState != null) {
            // The camera's file, when the process was killed while the camera app was in front.
            mCurrentPhotoFile = (File) savedState.getSerializable("photo_file");
        }
        // Loads mTypeface first, because CUFestivalPromptContent below applies it to the marquee.
        initFonts();
        app = ((CalendarApplication) getApplication());
        app.addActivity(this);
        setContentView(R.layout.main_activity);

        getWindow().setBackgroundDrawableResource(R.drawable.dd_bg);

        // Needs the layout set above; it also loads anim, which onResume starts on the marquee.
        CUFestivalPromptContent();
        CalendarUtils.setColorForFestivalTitle(this);
        CalendarUtils.setColorForFestivalTitle2(this);
        mViewSwitcher = (ViewSwitcher) findViewById(R.id.switcher);
        mSystem_bg = findViewById(R.id.backgroud);
        mContainer = (ViewGroup) findViewById(R.id.container);

        mDateSetView = findViewById(R.id.date_set_view);
        mDateSetView.setOnClickListener(this);

        mLegalDayView = (CalendarLegalDayView) findViewById(R.id.festival_details);
        findViewById(R.id.image_back).setOnClickListener(this);
        findViewById(R.id.bt_back).setOnClickListener(this);


        // The card's picture comes from the next legal festival, and its text from the details
        // string CalendarUtils builds for that festival.
        promptDetailView = (TextView) mLegalDayView.findViewById(R.id.legal_fes_details);
        imageView = (ImageView) mLegalDayView.findViewById(R.id.imageView1);
        imageView.setImageResource(CalendarUtils.getNextLegalFestivalDrawableId());
        promptDetailView.setText(CalendarUtils.formatStr(imageView, promptDetailView,
                CalendarUtils.getNextFestivalDetailsStr(this), 0));
        mLegalDayView.setClickable(true);
        mLegalDayView.setFocusable(true);
        mLegalDayView.setOnClickListener(this);

        findViewById(R.id.legal_festival_info).setOnClickListener(this);
        findViewById(R.id.tradition_festival_info).setOnClickListener(this);

        // Both the settings button and its surrounding ly002 area open the popup in showWindow;
        // go_Vacation and ly0001 both open the photo source dialog.
        mSettings = (ImageButton) findViewById(R.id.settings);
        mSettings.setOnClickListener(this);
        settingsView = findViewById(R.id.ly002);
        settingsView.setOnClickListener(this);

        findViewById(R.id.go_Vacation).setOnClickListener(this);
        findViewById(R.id.ly0001).setOnClickListener(this);

        // setFactory makes both pages through makeView at once, so getCurrentView only returns a
        // page after this call.
        mViewSwitcher.setFactory(this);
        mViewSwitcher.getCurrentView().requestFocus();
        // Every gesture from here on is forwarded by the listener to the page being shown.
        mGestureDetector = new GestureDetector(this, new CalendarGestureListener());

        // mSystem_bg must already be looked up, since loadThemeImage sets its background.
        loadThemeImage(this);

        // Sends the updateWidget broadcast on every creation of this screen.
        sendBroadcast(new Intent("org.belriren.action.updateWidget"));

        // Registered here and unregistered in onDestroy, so theme and marquee changes reach this
        // screen only while it exists.
        registerBroadCastReceiver();

        notInitNextView = true;
        // Keeps the container's drawing cache across animations, which both halves of the flip run
        // on it.
        mContainer.setPersistentDrawingCache(ViewGroup.PERSISTENT_ANIMATION_CACHE);
        display = getWindowManager().getDefaultDisplay();
        sp = getSharedPreferences("mota", Context.MODE_PRIVATE);
        isFirst = sp.getBoolean("isFirst", true);
        //首次启动时延迟弹出协议弹窗
        new Handler().postDelayed(new Runnable() {
            @Override
            public void run() {
                if (isFirst == true) {

                    showDialog();
                }
            }
        }, 200);

        initPhotoError();

    }

    private void initFonts() {
        mTypeface = Typeface.createFromAsset(getAssets(), "fonts/GOTHIC.TTF");
    }

    @Override
    protected void onResume() {
        super.onResume();
        MobclickAgent.onResume(this);
        if (mFestvialPromptView != null) {
            mFestvialPromptView.startAnimation(anim);
        }

    }

    @Override
    protected void onSaveInstanceState(Bundle outState) {
        super.onSaveInstanceState(outState);
        outState.putSerializable("photo_file", mCurrentPhotoFile);
    }

    // just use for calendar's starting activity
    private void loadThemeImage(Context context) {
        // THEME_INVALID selects the saved file below; any other value is used directly as an index
        // into mBitmapResIds.
        int pos = CalendarUtils.getThemeImagePos(context);
        if (pos != CalendarUtils.THEME_INVALID) {
            mSystem_bg.setBackgroundResource(CalendarUtils.mBitmapResIds[pos]);
            return;
        } else {
            // A saved custom picture needs mounted external storage and the file present; without
            // either, setDeaultBackgroundRes shows the first built-in image.
            if (Environment.getExternalStorageState().equals(Environment.MEDIA_MOUNTED)) {
                File file = new File(Environment.getExternalStorageDirectory()
                        + "/SimpleCalendar/201201010101");
                if (file.isFile()) {
                    FileInputStream fis = null;
                    try {
                        fis = new FileInputStream(file);
                        BufferedInputStream bis = new BufferedInputStream(fis);
                        // available() is taken as the file length and one read fills the array. An
                        // empty file gives length 0, the read returns 0 and the default background
                        // is used.
                        int length = fis.available();
                        byte[] bs = new byte[length];
                        int i = bis.read(bs, 0, length);
                        if (i == 0) {
                            System.err.println("load theme from sdcard error!");
                            setDeaultBackgroundRes();
                        } else {
                            BitmapFactory.Options options = new BitmapFactory.Options();
                            // inSampleSize divides each side by its factor: a 450000-byte file
                            // decodes at a quarter of its width and height, 300000 bytes at half,
                            // 150000 at full size.
                            if (i > 400000) {// downsample files larger than 400k
                                options.inSampleSize = 4;
                            } else if (i > 200000) {
                                options.inSampleSize = 2;
                            } else {
                                options.inSampleSize = 1;
                            }
                            // Decoded into the static mPhoto, so onDestroy can recycle it.
                            mPhoto = BitmapFactory.decodeByteArray(bs, 0, length, options);
                            mSystem_bg.setBackgroundDrawable(new BitmapDrawable(mPhoto));
                        }
                    } catch (Exception e) {
                        e.printStackTrace();
                        System.err.println("load theme from sdcard error!");
                        setDeaultBackgroundRes();
                    } finally {
                        try {
                            if (fis != null) {
                                fis.close();
                            }
                        } catch (IOException e) {
                            e.printStackTrace();
                        }
                    }
                } else {
                    setDeaultBackgroundRes();
                }
            } else {
                setDeaultBackgroundRes();
            }
        }
    }

    /**
     * Shows the first built-in image and stores 0 as the theme position, so the next launch takes
     * the resource branch of loadThemeImage and no longer looks for the file.
     */
    private void setDeaultBackgroundRes() {
        mSystem_bg.setBackgroundResource(CalendarUtils.mBitmapResIds[0]);
        CalendarUtils.setThemeImagePos(this, 0);
    }

    /**
     * Sets up the marquee from stored preferences: scrolling or plain text, colour, size, repeat
     * count and the next legal festival text. It runs in onCreate and again on the refresh.marquee
     * broadcast, each time loading a fresh anim for onResume.
     */
    private void CUFestivalPromptContent() {
        mFestvialPromptView = (TextView) findViewById(R.id.festival_prompt);
        mFestvialPromptView.setOnClickListener(this);
        // With no ellipsize the text stays still; MARQUEE makes it scroll when it is too long for
        // the line.
        if (!CalendarUtils.getMarqueeState(this)) {
            mFestvialPromptView.setEllipsize(null);
        } else {
            mFestvialPromptView.setEllipsize(TextUtils.TruncateAt.MARQUEE);
        }
        String str = CalendarUtils.caculateNextLegalFestival(this);
        mFestvialPromptView.setText(str);
        mFestvialPromptView.setTextColor(CalendarUtils.getFontColor(this));
        mFestvialPromptView.setTextSize(CalendarUtils.getFontSize(this));
        mFestvialPromptView.setTypeface(mTypeface);

        mFestvialPromptView.setMarqueeRepeatLimit(CalendarUtils.getMarqueeRepeatNum(this));
        // A TextView marquee runs only while the view is focused or selected, so focus is
        // requested here.
        mFestvialPromptView.requestFocus();
        anim = AnimationUtils.loadAnimation(this, R.anim.fes_animation);
    }

    /**
     * Handles the five actions registered in registerBroadCastReceiver. A theme position outside
     * mBitmapResIds, such as -1 or the array length, is ignored, and a missing position extra
     * selects index 0.
     */
    private BroadcastReceiver mReceiver = new BroadcastReceiver() {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals("org.belriren.calendar.change_theme")) {
                int position = intent.getIntExtra("position", 0);
                if (position < 0 || position >= CalendarUtils.mBitmapResIds.length) {
                    return;
                }
                mSystem_bg.setBackgroundResource(CalendarUtils.mBitmapResIds[position]);
            } else if (intent.getAction().equals("org.belriren.calendar.refresh.marquee.color")) {
                mFestvialPromptView.setTextColor(CalendarUtils.getFontColor(context));
            } else if (intent.getAction().equals("org.belriren.calendar.refresh.marquee.size")) {
                mFestvialPromptView.setTextSize(CalendarUtils.getFontSize(PagerCalendar.this));
            } else if (intent.getAction().equals("org.belriren.calendar.refresh.marquee.repeatnum")) {
                mFestvialPromptView.setMarqueeRepeatLimit(CalendarUtils
                        .getMarqueeRepeatNum(PagerCalendar.this));
            } else if (intent.getAction().equals("org.belriren.calendar.refresh.marquee")) {
                CUFestivalPromptContent();
            }
        }

    };

    private void registerBroadCastReceiver() {
        // Holds the same five action strings the receiver compares against; an action added to one
        // must be added to the other.
        IntentFilter intentFilter = new IntentFilter();
        intentFilter.addAction("org.belriren.calendar.change_theme");
        intentFilter.addAction("org.belriren.calendar.refresh.marquee.color");
        intentFilter.addAction("org.belriren.calendar.refresh.marquee.size");
        intentFilter.addAction("org.belriren.calendar.refresh.marquee.repeatnum");
        intentFilter.addAction("org.belriren.calendar.refresh.marquee");
        registerReceiver(mReceiver, intentFilter);
    }

    @Override
    protected void onPause() {
        // Marks the shown page with mRedrawScreen and invalidates it before pausing.
        CalendarPageView cpv = (CalendarPageView) mViewSwitcher.getCurrentView();
        cpv.mRedrawScreen = true;
        cpv.invalidate();
        super.onPause();
        MobclickAgent.onPause(this);
    }

    /**
     * Called by the ViewSwitcher factory once per page. Each call makes a page, keeps it in mView
     * and resets mDateCalendar to today, so after setup mView is the second page.
     */
    @Override
    public View makeView() {
        mView = new CalendarPageView(this);
        mView.setBackgroundResource(R.drawable.content_bg);
        Time t = new Time();
        t.set(System.currentTimeMillis());
        setCalendarDate(t.year, t.month, t.monthDay);
        return mView;
    }

    /**
     * The page not shown, which switchAssignedView fills before sliding to it.
     */
    public CalendarPageView getNextView() {
        return (CalendarPageView) mViewSwitcher.getNextView();
    }


    /**
     * Slides to the other page with showNext. The drag distance over the screen width, capped at
     * 1, sets where the slide starts and how long it runs. With xoffset 540 and width 1080 going
     * forward, the incoming page moves from 0.5 to 0 and the outgoing one from -0.5 to -1 widths
     * over 200 ms. With 0 the full 400 ms slide runs.
     */
    public View switchViews(boolean forward, float xoffset, float widthScreen) {

        notInitNextView = false;

        long duration;

        // The drag's sign is dropped; only forward picks the side. A drag of -540 and one of 540
        // give the same 0.5.
        float baseOffset = Math.abs(xoffset) / widthScreen;

        // A drag longer than the screen would give a negative duration and start offsets past the
        // edge, so the fraction stops at 1 and the duration at 0.
        if (baseOffset > 1.0f) {
            baseOffset = 1.0f;
        }

        float inFromX;
        float outToX;
        float outFromX;
        if (forward) {
            inFromX = 1.0f - baseOffset;
            outFromX = -baseOffset;
            outToX = -1.0f;
        } else {
            // Backward mirrors the numbers: with xoffset -270 and width 1080, baseOffset is 0.25,
            // the incoming page starts at -0.75 widths and the outgoing one moves from 0.25 to 1
            // over 300 ms.
            inFromX = baseOffset - 1.0f;
            outFromX = baseOffset;
            outToX = 1.0f;
        }
        // Only X moves, as fractions of each page's own width; Y stays at 0 pixels.
        TranslateAnimation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, inFromX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);

        TranslateAnimation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, outFromX,
                Animation.RELATIVE_TO_SELF, outToX,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);

        duration = (long) ((1.0f - baseOffset) * ANIMATION_DURATION);
        inAnim.setDuration(duration);
        outAnim.setDuration(duration);

        // Both animations must be set before showNext, which runs them on the incoming and
        // outgoing pages.
        mViewSwitcher.setInAnimation(inAnim);
        mViewSwitcher.setOutAnimation(outAnim);
        mViewSwitcher.showNext();
        // After showNext the formerly hidden page is current; it takes focus and is returned.
        CalendarPageView shownPage = (CalendarPageView) mViewSwitcher.getCurrentView();

        shownPage.requestFocus();
        return shownPage;
    }

    /**
     * Same slide arithmetic as switchViews, but it calls showPrevious and leaves notInitNextView
     * alone. With two pages, showPrevious wraps round and also brings in the other page.
     */
    public View switchViews1(boolean forward, float xoffset, float widthScreen) {
        long duration;

        float baseOffset = Math.abs(xoffset) / widthScreen;

        if (baseOffset > 1.0f) {
            baseOffset = 1.0f;
        }

        float inFromX;
        float outToX;
        float outFromX;
        if (forward) {
            inFromX = 1.0f - baseOffset;
            outFromX = -baseOffset;
            outToX = -1.0f;
        } else {
            inFromX = baseOffset - 1.0f;
            outFromX = baseOffset;
            outToX = 1.0f;
        }
        TranslateAnimation inAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, inFromX,
                Animation.RELATIVE_TO_SELF, 0.0f,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);
        TranslateAnimation outAnim = new TranslateAnimation(
                Animation.RELATIVE_TO_SELF, outFromX,
                Animation.RELATIVE_TO_SELF, outToX,
                Animation.ABSOLUTE, 0.0f,
                Animation.ABSOLUTE, 0.0f);

        duration = (long) ((1.0f - baseOffset) * ANIMATION_DURATION);
        inAnim.setDuration(duration);
        outAnim.setDuration(duration);

        mViewSwitcher.setInAnimation(inAnim);
        mViewSwitcher.setOutAnimation(outAnim);

        mViewSwitcher.showPrevious();
        CalendarPageView shownPage = (CalendarPageView) mViewSwitcher.getCurrentView();
        shownPage.requestFocus();
        return shownPage;
    }

    private CalendarApplication app;
    private Animation anim;
    private CalendarPageView mView;

    /**
     * Releases what onCreate set up: both pages' bitmaps, the receiver, the container's animation,
     * cache and views, the static mPhoto and the marquee animation, then calls app.exit.
     */
    @SuppressLint("NewApi")
    @Override
    protected void onDestroy() {
        super.onDestroy();
        // Pairs with app.addActivity in onCreate, so a screen recreated on rotation is not kept.
        app.removeLastActivity();
        if (mViewSwitcher.getCurrentView() != null) {
            ((CalendarPageView) mViewSwitcher.getCurrentView()).recyleBitmap();
        }
        if (mViewSwitcher.getNextView() != null) {
            ((CalendarPageView) mViewSwitcher.getNextView()).recyleBitmap();
        }
        if (dbHelper != null) {
            dbHelper.close();
        }
        if (mReceiver != null) {
            unregisterReceiver(mReceiver);
        }
        if (mContainer != null) {
            mContainer.clearAnimation();
            mContainer.destroyDrawingCache();
            mContainer.removeAllViews();
        }
        if (mPhoto != null) {
            mPhoto.recycle();
        }

        if (anim != null) {
            anim.cancel();
        }
        app.exit();
    }

    /**
     * Dispatches by view id: the back ids flip to the background, the marquee flips to the
     * festival card, settings opens the popup, the two info ids open CalendarFesDetails2 with a
     * category extra, the date area opens a picker, and the photo ids open the source dialog.
     */
    @Override
    public void onClick(View v) {
        if (v.getId() == R.id.image_back || v.getId() == R.id.bt_back) {
            // Position -1 with 360 to 270 makes SwapViews show the background and end with 90 to
            // 0; the marquee's 1 with 0 to 90 shows the card and ends with 270 to 360.
            applyRotation(-1, 360, 270);
        } else if (v.getId() == R.id.festival_prompt) {
            applyRotation(1, 0, 90);
        } else if (v.getId() == R.id.ly002 || v.getId() == R.id.settings) {
            showWindow(v);

        } else if (v.getId() == R.id.legal_festival_info) {
            // With no active network a toast warns, but the details screen opens with category
            // legal either way.
            ConnectivityManager cmr = (ConnectivityManager) getSystemService(CONNECTIVITY_SERVICE);
            NetworkInfo info = cmr.getActiveNetworkInfo();
            if (info == null) {
                Toast toast = Toast
                        .makeText(this, getString(R.string.toast_network_error), 1000);
                View tView = toast.getView();
                ((LinearLayout) tView).setBackgroundResource(R.drawable.toastbg);
                toast.show();
            }
            Intent i = new Intent(this, CalendarFesDetails2.class);
            i.putExtra("category", "legal");
            startActivity(i);
        } else if (v.getId() == R.id.tradition_festival_info) {
            Intent i = new Intent(this, CalendarFesDetails2.class);
            i.putExtra("category", "tradition");
            startActivity(i);

        } else if (v.getId() == R.id.date_set_view) {
            // The picker opens at mDateCalendar; choosing a date stores it and slides to it at
            // once.
            Dialog datePicker = new DatePickerDialog(this, new DatePickerDialog.OnDateSetListener() {
                @Override
                public void onDateSet(DatePicker datePicker, int year, int monthOfYear,
                                      int dayOfMonth) {
                    setCalendarDate(year, monthOfYear, dayOfMonth);
                    switchAssignedView();
                }
            }, mDateCalendar.get(Calendar.YEAR), mDateCalendar.get(Calendar.MONTH),
                    mDateCalendar.get(Calendar.DAY_OF_MONTH));
            datePicker.setTitle(getString(R.string.date_set_str));
            datePicker.show();
        } else if (v.getId() == R.id.ly0001 || v.getId() == R.id.go_Vacation) {
            Dialog pickPhotoDialog = createPickPhotoDialog();
            showAndManageDialog(pickPhotoDialog);
        }

    }

    /**
     * Fills the hidden page for mDateCalendar and slides to it. The page's own Time is set,
     * normalized and passed to init, then the page is laid out and given fresh solar and lunar
     * labels, so it is complete before it comes into view.
     */
    private void switchAssignedView() {
        CalendarPageView toBeUsedView = getNextView();
        toBeUsedView.mRedrawScreen = true;
        Time t = toBeUsedView.mViewCalendar;
        t.set(mDateCalendar.getTimeInMillis());
        // Any moment at or after now slides forward, an earlier one backward. mDateCalendar keeps
        // the time of day from when it was made, so picking today gives a time before now and
        // slides backward.
        boolean forward = mDateCalendar.getTimeInMillis() - System.currentTimeMillis() >= 0;

        t.normalize(true);
        toBeUsedView.init(t.toMillis(false), this);
        toBeUsedView.layout(toBeUsedView.getLeft(), toBeUsedView.getTop(),
                toBeUsedView.getRight(), toBeUsedView.getBottom());
        toBeUsedView.setSolarDate(toBeUsedView.formatSolarDate(this, t));
        toBeUsedView.setLunarDate(toBeUsedView.formatLunarDate(this, t));
        toBeUsedView.solarView.setText(toBeUsedView.getSolarDate());
        toBeUsedView.lunarView.setText(toBeUsedView.getLunarDate());
        toBeUsedView.invalidate();
        // An xoffset of 0 runs the full 400 ms slide.
        switchViews(forward, 0.0f, CalendarUtils.getScreenWidth(this));

    }

    /**
     * Only the date fields change; the time of day stays. Calendar is lenient by default, so month
     * 1 with day 30 resolves to early March when read.
     */
    protected void setCalendarDate(int year, int month, int day) {
        mDateCalendar.set(Calendar.YEAR, year);
        mDateCalendar.set(Calendar.MONTH, month);
        mDateCalendar.set(Calendar.DAY_OF_MONTH, day);
    }

    protected void showAndManageDialog(Dialog dialog) {
        dialog.show();
    }

    /**
     * Builds the three-item photo source list: item 0 asks for camera and storage through the
     * permission dispatcher, item 1 opens ThemeActivity with call_back set for a built-in theme,
     * item 2 opens a gallery picker. Before Honeycomb the list and dialog use a light theme
     * wrapper.
     */
    @SuppressLint("NewApi")
    protected Dialog createPickPhotoDialog() {
        Context localContext;
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.HONEYCOMB) {
            localContext = new ContextThemeWrapper(this, android.R.style.Theme_Light);
        } else {
            localContext = this;
        }
        String items[] = {
                getString(R.string.take_photo), getString(R.string.self_photo),
                getString(R.string.pick_photo)
        };
        ArrayAdapter<String> adapter = new ArrayAdapter<String>(localContext,
                android.R.layout.simple_list_item_1, items);
        AlertDialog.Builder builder = new AlertDialog.Builder(localContext);
        builder.setTitle(R.string.theme_settings);
        // -1 starts with no item checked; the dialog closes on a tap before the chosen action
        // runs.
        builder.setSingleChoiceItems(adapter, -1, new DialogInterface.OnClickListener() {
            @Override
            public void onClick(DialogInterface dialog, int which) {
                dialog.dismiss();
                switch (which) {
                    case 0:
                        PagerCalendarPermissionsDispatcher.requestPermissionWithCheck(PagerCalendar.this);
                        break;
                    case 1:
                        Intent i = new Intent(PagerCalendar.this, ThemeActivity.class);
                        i.putExtra("call_back", true);
                        startActivityForResult(i, PHOTO_LOCAL_DATA);
                        break;
                    case 2:
                        doPickPhotoFromGallery();
                        break;
                }
            }
        });
        return builder.create();
    }

    /**
     * When no app handles the pick intent, a toast says so and nothing else happens.
     */
    protected void doPickPhotoFromGallery() {
        try {
            Intent i = getPhotoPickIntent();
            startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    @Override
    protected void onActivityResult(int requestCode, int resultCode, Intent data) {
        // Cancelled or failed results return here and never reach super.onActivityResult. The
        // app-details settings screen (1000) always reports a cancelled result, so it goes on.
        if (resultCode != RESULT_OK && requestCode != 1000) {

            return;
        }
        InputStream is = null;
        switch (requestCode) {
            case 1000:
                // Code 1000 comes from the app-details settings screen opened in multiNeverAsk; the
                // dispatcher takes the photo only if the permissions were granted there.
                PagerCalendarPermissionsDispatcher.requestPermissionWithCheck(this);
                break;
            // ThemeActivity sends the chosen index in position; 0 is used when the extra is
            // absent.
            case PHOTO_LOCAL_DATA:
                int pos = data.getIntExtra("position", 0);
                mSystem_bg.setBackgroundResource(CalendarUtils.mBitmapResIds[pos]);
                break;
            case PHOTO_PICKED_WITH_DATA:
                try {
                    Uri uri = data.getData(); // 选择好照片的图片url
                    is = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    // The stream's available() count stands in for the picture size, with the same
                    // 400000 and 200000 byte steps as loadThemeImage.
                    if (is.available() > 400000) {// downsample files
                        // larger than 400K
                        options.inSampleSize = 4;
                    } else if (is.available() > 200000) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }
                    mPhoto = BitmapFactory.decodeStream(is, null, options);

                    mSystem_bg.setBackgroundDrawable(new BitmapDrawable(mPhoto));

                    // DBService is started with the picture's URI as its data, after the
                    // background already shows the picture.
                    Intent i = new Intent(this, DBService.class);
                    i.setData(uri);
                    i.putExtras(i);
                    startService(i);
                } catch (Exception e) {
                    e.printStackTrace();
                }

                break;
            case CAMERA_WITH_DATA:
                try {
                    // Reads back the file the camera wrote through EXTRA_OUTPUT, using
                    // mCurrentPhotoFile set in doTakePhoto or restored in onCreate.
                    Uri uri = Uri.fromFile(mCurrentPhotoFile);

                    is = getContentResolver().openInputStream(uri);
                    BitmapFactory.Options options = new BitmapFactory.Options();
                    if (is.available() > 400000) {// downsample files
                        // larger than 400K
                        options.inSampleSize = 4;
                    } else if (is.available() > 200000) {
                        options.inSampleSize = 2;
                    } else {
                        options.inSampleSize = 1;
                    }
                    mPhoto = BitmapFactory.decodeStream(is, null, options);

                    mSystem_bg.setBackgroundDrawable(new BitmapDrawable(mPhoto));

                    Intent i = new Intent(this, DBService.class);
                    i.setData(uri);
                    i.putExtras(i);
                    startService(i);

                } catch (Exception e) {
                    // A failure here, for example an unreadable file, only prints the stack trace
                    // and leaves the background unchanged.
                    e.printStackTrace();
                }
                break;

            default:
                break;
        }
        // Closes the picked or taken photo's stream, also when reading or decoding it threw.
        if (is != null) {
            try {
                is.close();
            } catch (IOException e) {
                e.printStackTrace();
            }
        }
        super.onActivityResult(requestCode, resultCode, data);
    }

    /**
     * GET_CONTENT for any image type; the result arrives under PHOTO_PICKED_WITH_DATA and is
     * opened from data.getData().
     */
    public static Intent getPhotoPickIntent() {
        Intent intent = new Intent(Intent.ACTION_GET_CONTENT, null);
        intent.setType("image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", false);
        return intent;
    }

    /**
     * Registers the file with the media scanner, then starts the crop intent under
     * PHOTO_PICKED_WITH_DATA, so its result goes through the gallery branch of onActivityResult.
     * Any exception, a missing crop activity included, shows the picker-not-found toast.
     */
    @SuppressLint("NewApi")
    protected void doCropPhoto(File f) {
        try {

            MediaScannerConnection.scanFile(this, new String[]
                    {
                            f.getAbsolutePath()
                    }, new String[]
                    {
                            null
                    }, null);
            Intent i = getCropImageIntent(Uri.fromFile(f));
            startActivityForResult(i, PHOTO_PICKED_WITH_DATA);
        } catch (Exception e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText,
                    Toast.LENGTH_LONG).show();
        }
    }

    /**
     * Same square extras as getPhotoPickIntent but with return-data set to true, on the given
     * photo URI.
     */
    public static Intent getCropImageIntent(Uri photoUri) {
        Intent intent = new Intent("com.android.camera.action.CROP");
        intent.setDataAndType(photoUri, "image/*");
        intent.putExtra("aspectX", 1);
        intent.putExtra("aspectY", 1);
        intent.putExtra("outputX", ICON_SIZE);
        intent.putExtra("outputY", ICON_SIZE);
        intent.putExtra("return-data", true);
        return intent;
    }

    /**
     * Gives names of the form IMG_, eight date digits, an underscore, six time digits and .jpg;
     * the quotes keep IMG literal in the pattern.
     */
    private String getPhotoFileName() {

        Date dt = new Date(System.currentTimeMillis());
        SimpleDateFormat dateFormat = new SimpleDateFormat("'IMG'_yyyyMMdd_HHmmss");
        return dateFormat.format(dt) + ".jpg";
    }


    /**
     * EXTRA_OUTPUT hands the camera app a file URI to write the full picture into.
     */
    public static Intent getTakePickIntent(File f) {
        Intent intent = new Intent(MediaStore.ACTION_IMAGE_CAPTURE, null);
        intent.addCategory(Intent.CATEGORY_DEFAULT);
        intent.putExtra(MediaStore.EXTRA_OUTPUT, Uri.fromFile(f));
        return intent;
    }

    /**
     * Reached only once the dispatcher sees both permissions granted. Two photos in the same
     * second map to the same name, and the existing file is then reused.
     */
    protected void doTakePhoto() {
        try {
            if (!PHOTO_DIR.exists()) {
                PHOTO_DIR.mkdirs();
            }

            mCurrentPhotoFile = new File(PHOTO_DIR, getPhotoFileName());
            if (!mCurrentPhotoFile.exists()) {
                mCurrentPhotoFile.createNewFile();
            }

            Intent intent = getTakePickIntent(mCurrentPhotoFile);
            // The result comes back under CAMERA_WITH_DATA; with no camera app a toast shows, and
            // a failure creating the file is printed and no camera starts.
            startActivityForResult(intent, CAMERA_WITH_DATA);
        } catch (ActivityNotFoundException e) {
            Toast.makeText(this, R.string.photoPickerNotFoundText, Toast.LENGTH_LONG)
                    .show();
        } catch (IOException e) {
            e.printStackTrace();
        }
    }

    /**
     * 重设VmPolicy，避免相片文件URI暴露检测报错
     */
    @RequiresApi(api = Build.VERSION_CODES.JELLY_BEAN_MR2)
    private void initPhotoError() {
        // setVmPolicy installs the policy as built at this point, with no checks added, in place
        // of the current one.
        StrictMode.VmPolicy.Builder builder = new StrictMode.VmPolicy.Builder();
        StrictMode.setVmPolicy(builder.build());
        builder.detectFileUriExposure();
    }



    private DBHelper dbHelper;

    @Override
    public boolean onPrepareOptionsMenu(Menu menu) {
        super.onPrepareOptionsMenu(menu);
        // Menu group 1 is hidden while the festival card shows and visible otherwise.
        if (mLegalDayView.getVisibility() == View.VISIBLE) {
            menu.setGroupVisible(1, false);
        } else {
            menu.setGroupVisible(1, true);
        }
        return true;
    }

    /**
     * First half of the flip: rotates the container about its centre from start to end over 200
     * ms, speeding up, and fillAfter holds the end pose until SwapViews starts the second half.
     * position only decides which side SwapViews shows.
     */
    public void applyRotation(int position, float start, float end) {
        // Find the center of the container
        final float centerX = mContainer.getWidth() / 2.0f;
        final float centerY = mContainer.getHeight() / 2.0f;

        // Create a new 3D rotation with the supplied parameter
        // The animation listener is used to trigger the next animation
        final Rotate3dAnimation rotation = new Rotate3dAnimation(start, end,
                centerX, centerY, 310.0f, true);
        rotation.setDuration(200);
        rotation.setFillAfter(true);
        rotation.setInterpolator(new AccelerateInterpolator());
        rotation.setAnimationListener(new DisplayNextView(position));

        mContainer.startAnimation(rotation);

    }

    /**
     * Joins the two halves: when the first rotation ends it posts SwapViews to the container, so
     * the swap runs on a later pass of the UI thread and not inside the animation callback.
     */
    private final class DisplayNextView implements Animation.AnimationListener {
        private final int mPosition;

        private DisplayNextView(int position) {
            mPosition = position;
        }

        @Override
        public void onAnimationEnd(Animation animation) {
            mContainer.post(new SwapViews(mPosition));
        }

        @Override
        public void onAnimationRepeat(Animation animation) {
        }

        @Override
        public void onAnimationStart(Animation animation) {
        }
    }

    /**
     * Second half of the flip: swaps which of card and background is visible, focuses it and
     * rotates the container the rest of the way over 200 ms, slowing down. Any position above -1
     * shows the card; -1 or lower shows the background.
     */
    private final class SwapViews implements Runnable {
        private final int mPosition;

        public SwapViews(int position) {
            mPosition = position;
        }

        @Override
        public void run() {
            final float centerX = mContainer.getWidth() / 2.0f;
            final float centerY = mContainer.getHeight() / 2.0f;
            Rotate3dAnimation rotation;

            if (mPosition > -1) {
                mSystem_bg.setVisibility(View.GONE);
                mLegalDayView.setVisibility(View.VISIBLE);
                mLegalDayView.requestFocus();

                rotation = new Rotate3dAnimation(270, 360, centerX, centerY, 310.0f,
                        false);
            } else {
                mLegalDayView.setVisibility(View.GONE);
                mSystem_bg.setVisibility(View.VISIBLE);
                mSystem_bg.requestFocus();

                rotation = new Rotate3dAnimation(90, 0, centerX, centerY, 310.0f, false);
            }

            rotation.setDuration(200);
            rotation.setFillAfter(true);
            rotation.setInterpolator(new DecelerateInterpolator());

            mContainer.startAnimation(rotation);
        }
    }

    /**
     * Forwards each gesture to the page shown at the moment of the event, so after a slide the new
     * page receives them; the methods that return a value return true.
     */
    class CalendarGestureListener extends GestureDetector.SimpleOnGestureListener {
        @Override
        public boolean onSingleTapUp(MotionEvent e) {
            ((CalendarPageView) mViewSwitcher.getCurrentView()).doSingleTapUp(e);
            return true;
        }

        @Override
        public void onLongPress(MotionEvent e) {
            ((CalendarPageView) mViewSwitcher.getCurrentView()).doLongPress(e);
        }

        @Override
        public boolean onScroll(MotionEvent e1, MotionEvent e2, float distanceX,
                                float distanceY) {
            ((CalendarPageView) mViewSwitcher.getCurrentView()).doScroll(e1, e2, distanceX,
                    distanceY);
            return true;
        }

        @Override
        public boolean onFling(MotionEvent e1, MotionEvent e2, float velocityX,
                               float velocityY) {

            ((CalendarPageView) mViewSwitcher.getCurrentView()).doFling(e1, e2, velocityX,
                    velocityY);
            return true;
        }

        @Override
        public boolean onDown(MotionEvent e) {
            ((CalendarPageView) mViewSwitcher.getCurrentView()).doDown(e);
            return true;
        }

        @Override
        public void onShowPress(MotionEvent e) {
            super.onShowPress(e);
        }

    }

    /**
     * Builds the four-entry menu popup on the first call only, a third of the display wide, and
     * reuses it after that. Each call sets focus, outside touch and a background drawable, shows
     * it under settingsView and sets the item listener again.
     */
    private void showWindow(View parent) {
        if (popupWindow == null) {
            LayoutInflater layoutInflater = (LayoutInflater) getSystemService(Context.LAYOUT_INFLATER_SERVICE);
            view = layoutInflater.inflate(R.layout.group_list0, null);
            lv_group = (ListView) view.findViewById(R.id.lvGroup);

            // 自定义适配器
            groups = new ArrayList<String>();
            groups.add("娱乐");
            groups.add("生活助手");
            groups.add("记事本");
            groups.add("设置");
            GroupAdapter adapter = new GroupAdapter(this, groups, 20);
            lv_group.setAdapter(adapter);
            popupWindow = new PopupWindow(view, (display.getWidth()) / 3,
                    ViewGroup.LayoutParams.WRAP_CONTENT);

        }

        // 这里是位置显示方式,在设置按钮区域的底部显示
        popupWindow.setFocusable(true);
        popupWindow.setOutsideTouchable(true);
        popupWindow.setBackgroundDrawable(new BitmapDrawable());
        WindowManager windowManager = (WindowManager) getSystemService(Context.WINDOW_SERVICE);
        // The display width minus the popup width, used as the x offset from settingsView's left
        // edge.
        int xPos = windowManager.getDefaultDisplay().getWidth() - popupWindow.getWidth();

        popupWindow.showAsDropDown(settingsView, xPos, 0);
        lv_group.setOnItemClickListener(new AdapterView.OnItemClickListener() {

            @Override
            public void onItemClick(AdapterView<?> parent, View view, int position, long id) {
                // Positions follow the order of groups: 0 GameActivity, 1 CalendarDailyAssistant,
                // 2 CalendarEventMgr, 3 CalendarPreference. The popup closes after every tap, an
                // unknown position included.
                switch (position) {
                    case 0:
                        Intent i1 = new Intent(PagerCalendar.this, GameActivity.class);
                        startActivity(i1);
                        break;
                    case 1:
                        Intent i2 = new Intent(PagerCalendar.this, CalendarDailyAssistant.class);
                        startActivity(i2);
                        break;
                    case 2:
                        Intent i3 = new Intent(PagerCalendar.this, CalendarEventMgr.class);
                        startActivity(i3);
                        break;
                    case 3:
                        Intent i5 = new Intent(PagerCalendar.this, CalendarPreference.class);
                        startActivity(i5);
                        break;
                    default:
                        break;
                }
                if (popupWindow != null) {
                    popupWindow.dismiss();
                }
            }

        });
    }


    @Override
    public boolean onKeyDown(int keyCode, KeyEvent event) {
        // Back asks for confirmation; only the positive button finishes, the neutral one only
        // closes the dialog. Returning true stops the default back handling, which would finish at
        // once.
        if (keyCode == KeyEvent.KEYCODE_BACK) {
            //初始化一个Relative
            RelativeLayout relativeLayout = new RelativeLayout(this);
            AlertDialog.Builder adBuilder = new AlertDialog.Builder(this);
            adBuilder.setTitle("退出").setView(relativeLayout)
                    .setPositiveButton("退出", new DialogInterface.OnClickListener() {

                        @Override
                        public void onClick(DialogInterface dialog, int which) {
                            finish();
                        }
                    })
                    .setNeutralButton("再呆一会", null).show();
            return true;
        }
        return super.onKeyDown(keyCode, event);
    }

    /**
     * Shows the first-launch agreement with both titles underlined and tappable, each opening
     * WebActivity with that title. Back and outside taps cannot close it: cancel finishes the
     * activity, and OK stores isFirst false and closes the dialog.
     */
    public void showDialog() {
        String msg = getString(R.string.xieyi_content);
        SpannableString spannableString = new SpannableString(msg);
        UnderlineSpan underlineSpan = new UnderlineSpan();
        UnderlineSpan underlineSpan2 = new UnderlineSpan();

        // Each title, brackets included, is six characters long, hence index + 6. The string
        // resource must contain both; if one is absent, indexOf gives -1 and setSpan throws.
        int firstindex = msg.indexOf("《服务协议》");
        int lastindex = msg.indexOf("《隐私政策》");
        spannableString.setSpan(underlineSpan, firstindex, firstindex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(PagerCalendar.this, WebActivity.class);
                intent.putExtra("title", "服务协议");
                startActivity(intent);
            }
        }, firstindex, firstindex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);

        spannableString.setSpan(underlineSpan2, lastindex, lastindex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        spannableString.setSpan(new ClickableSpan() {
            @Override
            public void onClick(@NonNull View view) {
                Intent intent = new Intent(PagerCalendar.this, WebActivity.class);
                intent.putExtra("title", "隐私政策");
                startActivity(intent);
            }
        }, lastindex, lastindex + 6, Spanned.SPAN_EXCLUSIVE_EXCLUSIVE);
        View inflate = LayoutInflater.from(this).inflate(R.layout.dialog_xieyi, null);
        final Dialog diayog = new Dialog(this, R.style.DiyDialog);
        diayog.setContentView(inflate);
        diayog.setCancelable(false);
        diayog.setCanceledOnTouchOutside(false);
        TextView content = (TextView) inflate.findViewById(R.id.diy_dialog_msg);
        TextView tv02 = (TextView) inflate.findViewById(R.id.diy_dialog_cancle);
        TextView tv03 = (TextView) inflate.findViewById(R.id.diy_dialog_ok);
        content.setText(spannableString);
        // LinkMovementMethod is what sends taps to the ClickableSpans; a transparent highlight
        // colour removes the tint on a tapped link.
        content.setMovementMethod(LinkMovementMethod.getInstance());
        content.setHighlightColor(Color.TRANSPARENT);
        tv02.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                finish();
            }
        });
        tv03.setOnClickListener(new View.OnClickListener() {
            @Override
            public void onClick(View v) {
                // commit writes synchronously, so the flag is stored before the dialog closes.
                sp.edit().putBoolean("isFirst", false).commit();
                diayog.dismiss();
            }
        });
        diayog.show();
    }
    public void updateScoreSuccess(int type, int balance, int consumerScore, String message) {

    }

    public void updateScoreFailed(int type, int consumerScore, String message) {

    }

    // Note: Permissions Dispatcher Code
    @OnPermissionDenied({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void multiDenied() {
        // Called by the dispatcher when a permission is refused; OK asks again through the
        // dispatcher and Cancel only closes the dialog.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("请授予权限，否则影响相机使用功能")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {
                        PagerCalendarPermissionsDispatcher.requestPermissionWithCheck(PagerCalendar.this);
                    }
                })
                .show();
    }

    @OnNeverAskAgain({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void multiNeverAsk() {
        // Called when the system will not ask again; OK opens this app's settings page with
        // request code 1000, and onActivityResult retries through the dispatcher when it returns.
        new AlertDialog.Builder(this)
                .setTitle("温馨提示")
                .setMessage("请授予权限，否则影响相机使用功能")
                .setCancelable(false)
                .setNegativeButton("取消", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        dialog.dismiss();
                    }
                })
                .setPositiveButton("确定", new DialogInterface.OnClickListener() {
                    @Override
                    public void onClick(DialogInterface dialog, int which) {

                        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS);
                        Uri uri = Uri.parse("package:" + getPackageName()); // 根据包名打开对应的设置界面
                        intent.setData(uri);
                        startActivityForResult(intent, 1000);
                    }
                })
                .show();
    }

    /**
     * Run by the dispatcher's requestPermissionWithCheck once CAMERA and WRITE_EXTERNAL_STORAGE
     * are both granted.
     */
    @NeedsPermission({Manifest.permission.CAMERA, Manifest.permission.WRITE_EXTERNAL_STORAGE})
    public void requestPermission() {
        doTakePhoto();
    }

    @Override
    public void onRequestPermissionsResult(int requestCode, @NonNull String[] permissions, @NonNull int[] grantResults) {
        super.onRequestPermissionsResult(requestCode, permissions, grantResults);
        // The system's answer has to reach the dispatcher, which then calls requestPermission,
        // multiDenied or multiNeverAsk.
        PagerCalendarPermissionsDispatcher.onRequestPermissionsResult(this, requestCode, grantResults);
    }
}
