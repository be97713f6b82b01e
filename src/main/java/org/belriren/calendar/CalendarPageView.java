/*
 * Draws one month of a Sunday-first calendar grid and lets the user drag or fling between months.
 * doDraw paints the cells into an offscreen bitmap whenever mRedrawScreen is set, and onDraw
 * copies that bitmap to the screen, sliding it beside the neighbour page that the activity hands
 * out through getNextView. The gesture handlers share mTouchMode, mViewStartX and mSelectionMode
 * to choose between a month switch, a snap back, a selection or a rotation. initNextView loads the
 * adjacent month into the neighbour before it shows, and the solar and lunar title views follow
 * whichever page is about to be visible.
 */
package org.belriren.calendar;

import android.content.Context;
import android.content.Intent;
import android.content.res.Resources;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.NinePatch;
import android.graphics.Paint;
import android.graphics.Rect;
import android.graphics.RectF;
import android.graphics.Typeface;
import android.os.Handler;
import android.os.Message;
import android.text.format.Time;
import android.util.AttributeSet;
import android.view.Gravity;
import android.view.LayoutInflater;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewGroup.LayoutParams;
import android.widget.Button;
import android.widget.PopupWindow;
import android.widget.TextView;
import android.widget.Toast;

import java.util.ArrayList;
import java.util.Calendar;
import java.util.TimerTask;

import org.belriren.calendar.util.CalendarUtils;

public class CalendarPageView extends View implements View.OnClickListener {
    /**
     * Touch modes: the two scroll modes are separate bits and are tested with a bitwise AND.
     * TOUCH_MODE_DOWN is the state between a finger going down and the first scroll event.
     */
    private static final int TOUCH_MODE_INITIAL_STATE = 0;
    private static final int TOUCH_MODE_DOWN = 1;
    /**
     * Selection modes: drawBox treats every mode other than SELECTION_HIDDEN alike, draws the
     * highlight once, then resets the mode to hidden.
     */
    private static final int SELECTION_HIDDEN = 0;
    private static final int SELECTION_PRESSED = 1;
    private static final int SELECTION_SELECTED = 2;
    private static final int SELECTION_LONGPRESS = 3;
    private static final int TOUCH_MODE_VSCROLL = 0x20;
    private static final int TOUCH_MODE_HSCROLL = 0x40;
    /**
     * Minimum horizontal drag or fling in pixels before the page switches. It is static, so
     * onSizeChanged on any page resets it for all pages, to an eighth of that page's width.
     */
    private static int HORIZONTAL_SCROLL_THRESHOLD = 50;
    private int mViewWidth;
    /**
     * Owning activity: it supplies the typeface, the title views, the gesture detector and the
     * neighbour page.
     */
    protected PagerCalendar mParentActivity;
    // Nine-patches for the day cells
    private NinePatch mNpatchToday;
    private NinePatch mNpatchSelect;
    private NinePatch mNpatchWork;
    private NinePatch mNpatchRest;
    private Bitmap mTodayBitmap;
    private Bitmap mSelectBitmap;

    private Bitmap mRestBitmap;
    private Bitmap mWorkBitmap;
    /**
     * Set whenever the grid must be repainted into mCanvasBitmap; onDraw clears it after doDraw
     * runs.
     */
    protected boolean mRedrawScreen = true;
    /**
     * Reused by drawCalendarView for the destination rectangle, so no Rect is allocated on each
     * frame.
     */
    Rect dest = new Rect();
    private Time mToday;
    /**
     * Filled by doDraw with 24 entries for the viewed year and read by the festival title lookup
     * in drawBox.
     */
    private ArrayList<String> listFtv = new ArrayList<String>();
    /**
     * Number of rows of day cells, switched between 5 and 6 by doDraw for each month; the column
     * count stays at 7.
     */
    private int mRow = 5;
    private int mCol = 7;
    private int mViewHeight;
    private int cellWidth;
    private int cellHeight;
    private int WEEK_GAP = 1;
    private int MONTH_DAY_GAP = 1;
    // 绘制文字的高度
    private int textY;
    // 绘制文字的宽度
    private int textX;
    // 当前显示的年，月
    public Time mViewCalendar;
    /**
     * Month grid for this page, built in init with Sunday as the first column. Drawing, hit
     * testing and the detail intent all read day numbers from it.
     */
    public CalendarMonthCursor mCursor;
    private Canvas mCanvas;
    private int dayOfBox;
    private int rowTop;
    /**
     * Horizontal drag offset in pixels: the start x minus the current x, so it is positive when
     * the finger moves left. onDraw shifts both pages by it, and it returns to 0 after every down,
     * fling, release or switch.
     */
    private int mViewStartX;
    private int mBorder;
    private int boxX;
    // weekStr 为一周中的日
    private String weekStr[] = {"日", "一", "二", "三", "四", "五", "六"};
    private boolean isToday;
    private boolean withinCurrentMonth;
    private int MONTH_DAY_TEXT_SIZE;
    private Bitmap mCanvasBitmap;
    @SuppressWarnings("unused")
    private int mPreviousDistanceX;
    @SuppressWarnings("unused")
    private int mPreviousDirection;
    /**
     * Held only through its getter and setter; drawing and selection use mCursor instead.
     */
    private CalendarMonthCursor dayOfMonthCursor;
    private String solarDate;
    private String lunarDate;
    private int mMonthDayNumberColor;

    private int mWeekendNumberColor;

    public TextView solarView;
    public TextView lunarView;

    private Button goToday;
    private View goView;
    private Rect mRect;

    private int mTouchMode = TOUCH_MODE_INITIAL_STATE;
    private int mScrollStartY;
    /**
     * Kept between 0 and mMaxViewStartY during vertical scrolls.
     */
    private int mViewStartY;
    private int mMaxViewStartY;
    private int mSelectionMode = SELECTION_HIDDEN;
    /**
     * These come from the last successful setSelectionFromPosition and are read by drawBox and
     * switchViews.
     */
    private int mSelectionDay;
    private int mSelectRow;
    private int mSelectCol;
    public Canvas canvas;
    /**
     * Set by doFling so that the ACTION_UP handling in onTouchEvent skips its own
     * switch-or-snap-back decision; doDown clears it.
     */
    private boolean mOnFlingCalled;
    private Context mContext;
    // 外边框
    private int BUSY_BITS_MARGIN;
    // 日期文字间隔
    private int TEXT_TOP_MARGIN;
    private int wk_textSize;
    // 节气文字高度
    private int mFes_textSize;
    private int text_offset;
    private int header_bar;

    private Typeface mTypeface;
    /**
     * Built with the default constructor, so it delivers messages on the looper of the thread that
     * creates the view. initPopupWindow sends message 1 here so that showPopupWindow runs on that
     * thread and not on the timer thread.
     */
    private Handler mHandler = new Handler() {
        @Override
        public void handleMessage(Message msg) {
            if (msg.what == 1) {
                showPopupWindow();
            }
        }
    };

    /**
     * The inflation constructors set no activity, so init and initConfigs never run and the page
     * has no grid or resources.
     */
    public CalendarPageView(Context context, AttributeSet attrs) {
        super(context, attrs);
    }

    public CalendarPageView(Context context, AttributeSet attrs, int defStyle) {
        super(context, attrs, defStyle);
    }

    /**
     * Builds a working page. init must run first, because initConfigs puts the date strings it
     * formats into the title views.
     */
    public CalendarPageView(final PagerCalendar activity) {
        super(activity);
        mParentActivity = activity;
        mTypeface = mParentActivity.mTypeface;
        init(System.currentTimeMillis(), mParentActivity);
        initConfigs(mParentActivity);
    }

    /**
     * Stores the first day of the month that contains time, builds the grid cursor for it, formats
     * both titles and reports the date to the activity. Example: a time on 17 March gives
     * mViewCalendar on 1 March with the time of day kept, because only monthDay is replaced;
     * normalize(true) then recomputes the other fields.
     */
    public void init(long time, Context context) {
        mViewCalendar = new Time();
        mViewCalendar.set(time);
        mViewCalendar.monthDay = 1;
        mViewCalendar.normalize(true);
        // The grid starts on Sunday, as the weekday titles and weekend colours do.
        mCursor = new CalendarMonthCursor(mViewCalendar.year, mViewCalendar.month,
                mViewCalendar.monthDay, Calendar.SUNDAY);
        // Both titles are computed once here and only read back later. The activity's date is
        // updated on every init, so preparing a neighbour page also changes it.
        setSolarDate(formatSolarDate(context, mViewCalendar));
        setLunarDate(formatLunarDate(context, mViewCalendar));
        mParentActivity.setCalendarDate(mViewCalendar.year, mViewCalendar.month,
                mViewCalendar.monthDay);
    }

    /**
     * Looks up the activity's title views and buttons, loads colours, nine-patch bitmaps and
     * dimensions, and fixes the page height. Every step runs inside one try block, so a failure
     * such as a missing view leaves the remaining fields unset without stopping construction.
     */
    private void initConfigs(Context context) {
        try {
            mContext = context;
            solarView = (TextView) mParentActivity.findViewById(R.id.solar);
            lunarView = (TextView) mParentActivity.findViewById(R.id.lunar);
            goToday = (Button) mParentActivity.findViewById(R.id.go_Toady);
            // Each page registers itself as the click listener, so the activity's buttons call
            // whichever page registered last.
            goToday.setOnClickListener(this);
            goView = mParentActivity.findViewById(R.id.ly001);
            goView.setOnClickListener(this);
            solarView.setText(getSolarDate());
            solarView.setTypeface(mTypeface);
            lunarView.setText(getLunarDate());
            final Resources res = context.getResources();
            mMonthDayNumberColor = res.getColor(R.color.black_color);
            mWeekendNumberColor = res.getColor(R.color.yellow_widget);

            mTodayBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.current_date);
            mSelectBitmap = BitmapFactory.decodeResource(context.getResources(),
                    R.drawable.date_bg_sel);
            mRestBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.rest);
            mWorkBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.work);
            // getNinePatchChunk reads the stretch data stored in the decoded nine-patch resource.
            // The same bitmaps are recycled later by recyleBitmap.
            mNpatchToday = new NinePatch(mTodayBitmap, mTodayBitmap.getNinePatchChunk(), null);
            mNpatchSelect = new NinePatch(mSelectBitmap, mSelectBitmap.getNinePatchChunk(), null);
            mNpatchRest = new NinePatch(mRestBitmap, mRestBitmap.getNinePatchChunk(), null);
            mNpatchWork = new NinePatch(mWorkBitmap, mWorkBitmap.getNinePatchChunk(), null);
            MONTH_DAY_TEXT_SIZE = res.getDimensionPixelSize(R.dimen.mothday_textsize);
            TEXT_TOP_MARGIN = res.getDimensionPixelSize(R.dimen.top_margin);
            mFes_textSize = res.getDimensionPixelSize(R.dimen.fes_textsize);
            BUSY_BITS_MARGIN = 1;
            text_offset = res.getDimensionPixelSize(R.dimen.text_offset);
            wk_textSize = res.getDimensionPixelSize(R.dimen.weektitle_textsize);
            header_bar = res.getDimensionPixelSize(R.dimen.header_bar);
            // The page height is the screen height less 125 density-scaled pixels; for example, a
            // 1280-pixel screen at density 2 gives 1280 - 250 = 1030.
            mViewHeight = (int) (CalendarUtils.getScreenHeight(mParentActivity) - CalendarUtils
                    .getDensity(context) * 125);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Repaints the offscreen bitmap first if needed, then during a horizontal drag draws the
     * neighbour page beside this one. With width 720 and mViewStartX 100 (finger moved left), the
     * neighbour is drawn at x 620 and this page at x -100. With mViewStartX -100, the neighbour
     * sits at -620 and this page at 100.
     */
    @Override
    protected void onDraw(Canvas canvas) {
        super.onDraw(canvas);

        if (mRedrawScreen) {
            // mCanvas is passed here; when it is null, doDraw paints into a canvas wrapped around
            // mCanvasBitmap.
            doDraw(mCanvas, mCursor, 0);
            mRedrawScreen = false;
        }
        if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
            canvas.save();

            if (mViewStartX > 0) {
                canvas.translate(mViewWidth - mViewStartX, 0);
            } else {
                canvas.translate(-(mViewWidth + mViewStartX), 0);

            }
            final CalendarPageView view = mParentActivity.getNextView();
            // Clearing the neighbour's mode makes its onDraw skip this sliding branch and paint
            // only itself at the translated origin. Its own doDraw still runs if initNextView
            // flagged it.
            view.mTouchMode = TOUCH_MODE_INITIAL_STATE;
            view.onDraw(canvas);
            canvas.restore();
            // This save is matched by the restore after drawCalendarView, so the -mViewStartX
            // shift applies only to this page.
            canvas.save();
            canvas.translate(-mViewStartX, 0);
        }
        // The bitmap is absent until doDraw has managed to create it.
        if (null != mCanvasBitmap) {
            drawCalendarView(canvas);
        }
        if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
            canvas.restore();
        }

    }

    /**
     * Stretches the offscreen bitmap over the current width and height. The bitmap is created
     * once, at the size it had on its first doDraw, so later size changes scale the old image
     * instead of rebuilding it.
     */
    private void drawCalendarView(Canvas canvas) {
        dest.top = 0;
        dest.bottom = mViewHeight;
        dest.left = 0;
        dest.right = mViewWidth;
        canvas.save();
        canvas.clipRect(dest);
        canvas.drawBitmap(mCanvasBitmap, null, dest, null);
        canvas.restore();
    }

    /**
     * Picks one of two title strings by month. Months 10 to 12 use solar_date1 with year and
     * month; months 1 to 9 use solar_date2 with an extra 0 argument before the month. Example:
     * March is month 2, so month + 1 = 3 selects solar_date2 with the arguments year, 0, 3.
     */
    public String formatSolarDate(Context context, Time time) {

        if (time.month + 1 > 9) {
            return context.getResources().getString(R.string.solar_date1, time.year,
                    time.month + 1);

        }
        return context.getResources().getString(R.string.solar_date2, time.year, 0,
                time.month + 1);
    }

    /**
     * Converts the given day to the lunar calendar and returns the era, the animal, the lunar
     * label and two characters of the lunar date around the month marker. getLunar's result is cut
     * as characters 0-3 for the year, 4-5 for the month and 6-7 for the day, so it needs at least
     * eight numeric characters or parsing throws. The slice starts one character before the first
     * month_str; if the marker is absent, indexOf gives -1 and substring throws.
     */
    public String formatLunarDate(Context context, Time time) {
        String lunar = CalendarUtils.getLunar(time.year, time.month + 1, time.monthDay);
        int lunarYear = Integer.valueOf(lunar.substring(0, 4));
        String lunarDate = new CalendarLunarDate(lunarYear, Integer.valueOf(lunar.substring(4, 6)), Integer.valueOf(lunar.substring(6, 8))).toString();
        return new ChineseEra(lunarYear).getEra() + " " + new ChineseEra(lunarYear).getAnimalStr() + " " + context.getString(R.string.lunar_str)
                + " " + lunarDate.substring(lunarDate.indexOf(context.getString(R.string.month_str)) - 1, lunarDate.indexOf(context.getString(R.string.month_str)) + 1);
    }

    public CalendarMonthCursor getDayOfMonthCursor() {
        return dayOfMonthCursor;

    }

    public void setDayOfMonthCursor(CalendarMonthCursor dayOfMonthCursor) {
        this.dayOfMonthCursor = dayOfMonthCursor;
    }

    public String getSolarDate() {
        return solarDate;
    }

    public void setSolarDate(String solarDate) {
        this.solarDate = solarDate;
    }

    public String getLunarDate() {
        return lunarDate;
    }

    public void setLunarDate(String lunarDate) {
        this.lunarDate = lunarDate;
    }

    /**
     * Repaints every cell of the month into mCanvasBitmap. The bitmap is cleared to transparent
     * for reuse, or created at mViewWidth by mViewHeight on first use. distance shifts every cell
     * horizontally, and onDraw passes 0. Any exception, such as a zero width before layout, is
     * printed and stops the repaint.
     */
    public void doDraw(Canvas canvas, CalendarMonthCursor calendar, float distance) {

        try {
            if (mCanvasBitmap != null ) {
                mCanvasBitmap.eraseColor(Color.TRANSPARENT);
            } else {
                mCanvasBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight, Bitmap.Config.ARGB_8888);
            }

            Canvas targetCanvas;
            if (null == mCanvas) {
                targetCanvas = new Canvas(mCanvasBitmap);
            } else {
                targetCanvas = canvas;
            }

            listFtv.clear();
            // Two entries per month: k / 2 gives the month index, so k = 0 and 1 give prefix 0 and
            // k = 22 and 23 give prefix 11. Each prefix is followed by CalendarConvert.sTerm for
            // that year and k.
            for (int k = 0; k < 24; k++) {
                listFtv.add(k / 2 + "," + CalendarConvert
                        .sTerm(calendar.getYear(), k));

            }
            Paint paint = new Paint(Paint.ANTI_ALIAS_FLAG);
            mRect = new Rect();
            // A sixth row is used when the cursor reports cell (5, 0) or (5, 1) inside the month.
            // Otherwise five rows fill the page and each cell is taller.
            boolean withDays = calendar.isWithinCurrentMonth(5, 0)
                    || calendar.isWithinCurrentMonth(5, 1);
            if (withDays) {
                mRow = 6;
            } else {
                mRow = 5;
            }
            for (int row = 0; row < mRow; row++) {
                for (int col = 0; col < mCol; col++) {
                    if (calendar == null) {
                        calendar = mCursor;
                    }
                    drawBox(calendar, distance, row, col, targetCanvas, paint, mRect);
                }
            }

            Paint linePaint = new Paint(Paint.ANTI_ALIAS_FLAG);
            linePaint.setColor(Color.RED);
            // Draws a red vertical line along the left edge, from y 4 to the page bottom.
            targetCanvas.drawLine(0, 4, 0, mViewHeight, linePaint);
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    /**
     * Paints one cell: the weekday title on row 0, then, for days of this month, the today,
     * selection and holiday backgrounds, the day number and a festival line. Order matters because
     * later nine-patches cover earlier ones. Cells outside the month return right after the
     * weekday title, so they stay blank.
     */
    private void drawBox(CalendarMonthCursor calendar, float distance, int row, int col,
                         Canvas canvas, Paint paint, Rect mRect) {
        // 2012年9月30到10月7放假
        // 2013年1月1日至3日放假，1月5日至6日补班；2月9日至15日放假，2月16日至17日补班
        withinCurrentMonth = calendar.isWithinCurrentMonth(row, col);
        // Today is read afresh for every cell, so a repaint after midnight moves the today marker.
        mToday = new Time();
        mToday.set(System.currentTimeMillis());
        isToday = false;
        dayOfBox = calendar.getDayAt(row, col);
        if ((dayOfBox == mToday.monthDay) && calendar.getYear() == mToday.year
                && calendar.getMonth() == mToday.month) {
            isToday = true;
        }

        // Worked geometry with mViewHeight 1030, header_bar 40, mRow 5 and width 725: cellHeight =
        // (1030 - 40 - 10) / 5 = 196. Row 2 has rowTop = 1 + 197 * 2 = 395. cellWidth = (725 - 6)
        // / 7 = 102. mBorder = (725 - 618 - 102) / 2 = 2, so the leftover pixels are split between
        // both sides.
        cellHeight = (mViewHeight - header_bar - 10) / mRow;
        rowTop = WEEK_GAP + (WEEK_GAP + cellHeight) * row;
        cellWidth = (mViewWidth - MONTH_DAY_GAP * 6) / mCol;
        mBorder = (mViewWidth - (cellWidth + MONTH_DAY_GAP) * 6 - cellWidth) / 2;
        boxX = (int) distance + (mBorder + (MONTH_DAY_GAP + cellWidth) * col);
        mRect.left = boxX;
        mRect.top = header_bar + rowTop;
        mRect.right = mRect.left + cellWidth;
        // The cell rectangle is header_bar shorter than cellHeight, so its bottom lies above the
        // next row's top.
        mRect.bottom = mRect.top + cellHeight - header_bar;
        // The outer columns are widened to the screen edges: column 0 starts at -1 and column 6
        // takes in the border plus 2 pixels. The last row gains 4 pixels.
        if (col == 0) {
            mRect.left = -1;
        } else if (col == 6) {
            mRect.right += mBorder + 2;
        }
        if (row == 5) {
            mRect.bottom += 4;
        }
        paint.setFlags(Paint.ANTI_ALIAS_FLAG);
        paint.setStyle(Paint.Style.FILL);
        paint.setAntiAlias(true);
        paint.setTypeface(mTypeface);
        paint.setTextAlign(Paint.Align.CENTER);
        // Text is centred in the cell, with BUSY_BITS_MARGIN taken off the width before halving.
        textX = mRect.left + (mRect.right - BUSY_BITS_MARGIN - mRect.left) / 2;
        if (row == 0) {
            paint.setTextSize(wk_textSize);
            paint.setColor(mMonthDayNumberColor);
            if (col == 0 || col == 6) {
                paint.setColor(mWeekendNumberColor);
            }
            // Weekday titles sit in the header band, header_bar above the first row's cell top,
            // and Sunday and Saturday use the weekend colour.
            textY = (int) (mRect.top - header_bar + paint.getTextSize() + TEXT_TOP_MARGIN - 3);
            canvas.drawText(weekStr[col], textX, textY, paint);
        }

        paint.setTextSize(MONTH_DAY_TEXT_SIZE);
        // Days from neighbouring months get no number, no background and no festival text.
        if (!withinCurrentMonth) {
            return;
        }
        if (isToday) {
            paint.setColor(mMonthDayNumberColor);
            drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchToday);
        } else {
            paint.setColor(mMonthDayNumberColor);
        }
        // The highlight goes on the cell whose day equals mSelectionDay, and the mode is then
        // cleared, so the highlight lasts only until the next repaint.
        if ((mSelectionMode != SELECTION_HIDDEN) && (mSelectionDay == dayOfBox)) {
            drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchSelect);
            mSelectionMode = SELECTION_HIDDEN;
        }

        // 2012.9.30~10.7
        // 2012年度工作日和休息日的安排
        if (calendar.getYear() == 2012) {
            // Cursor months are zero-based, the same scale as the Calendar constants. Rest days
            // get mNpatchRest and make-up work days get mNpatchWork, drawn over any today or
            // selection background.
            if (calendar.getMonth() == Calendar.SEPTEMBER && dayOfBox == 30) {

                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchRest);
            } else if (calendar.getMonth() == Calendar.OCTOBER) {
                if (dayOfBox > 0 && dayOfBox < 8) {
                    drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchRest);
                }
            }
            if (calendar.getMonth() == Calendar.SEPTEMBER && dayOfBox == 29) {
                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchWork);
            }
        }
        if (calendar.getYear() == 2013) {
            if (calendar.getMonth() == Calendar.JANUARY && dayOfBox > 0 && dayOfBox < 4) {
                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchRest);
            }
            if (calendar.getMonth() == Calendar.JANUARY && (dayOfBox == 5 || dayOfBox == 6)) {
                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchWork);
            }

            if (calendar.getMonth() == Calendar.FEBRUARY && dayOfBox > 8 && dayOfBox < 16) {
                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchRest);
            }
            if (calendar.getMonth() == Calendar.FEBRUARY && (dayOfBox == 17 || dayOfBox == 16)) {
                drawRectGridBackGround(paint, row, col, mRect, canvas, mNpatchWork);
            }
        }

        // Day numbers in the Sunday and Saturday columns switch to the weekend colour; other
        // columns keep the colour set earlier.
        if (col == 0 || col == 6) {
            paint.setColor(mWeekendNumberColor);
        }
        // The number sits at the vertical middle of the cell. The festival or term title goes
        // text_offset below it in the smaller festival size, and the lookup receives the one-based
        // month.
        textY = mRect.top + cellHeight / 2;
        canvas.drawText(String.valueOf(dayOfBox), textX, textY, paint);
        paint.setTextSize(mFes_textSize);

        canvas.drawText(CalendarUtils.getFestivalResTitle(mContext, listFtv, paint,
                calendar.getYear(), calendar.getMonth() + 1, dayOfBox), textX, textY + text_offset, paint);
    }

    /**
     * Draws a nine-patch of cellWidth by cellHeight anchored at the cell's top-left, so it reaches
     * header_bar below the cell rectangle. Column 0 moves 2 pixels right and column 6 moves 2
     * pixels left to stay inside the widened edge cells. Only row 0, column 6 also moves 2 pixels
     * down; the row 5 branch gives the same rectangles as the general case.
     */
    private void drawRectGridBackGround(Paint paint, int row, int col, Rect r, Canvas canvas,
                                        NinePatch ninePatch) {
        if (row == 0) {
            if (col == 0) {
                ninePatch.draw(canvas, new RectF(r.left + 2, r.top, r.left + 2 + cellWidth, r.top
                        + cellHeight));
            } else if (col == 6) {
                ninePatch.draw(canvas, new RectF(r.left - 2, r.top + 2, r.left - 2 + cellWidth,
                        r.top + 2 + cellHeight));
            } else {
                ninePatch.draw(canvas, new RectF(r.left, r.top, r.left + cellWidth, r.top
                        + cellHeight));
            }
        } else if (row == 5) {
            if (col == 0) {
                ninePatch.draw(canvas, new RectF(r.left + 2, r.top, r.left + 2 + cellWidth, r.top
                        + cellHeight));
            } else if (col == 6) {
                ninePatch.draw(canvas, new RectF(r.left - 2, r.top, r.left - 2 + cellWidth, r.top
                        + cellHeight));
            } else {
                ninePatch.draw(canvas, new RectF(r.left, r.top, r.left + cellWidth, r.top
                        + cellHeight));
            }
        } else {
            if (col == 0) {
                ninePatch.draw(canvas, new RectF(r.left + 2, r.top, r.left + 2 + cellWidth, r.top
                        + cellHeight));
            } else if (col == 6) {
                ninePatch.draw(canvas, new RectF(r.left - 2, r.top, r.left - 2 + cellWidth, r.top
                        + cellHeight));
            } else {
                ninePatch.draw(canvas, new RectF(r.left, r.top, r.left + cellWidth, r.top
                        + cellHeight));
            }
        }
    }

    /**
     * A tap on a day of this month selects it, repaints with the highlight and opens the detail
     * screen for that day. Any other tap goes to the activity's applyRotation instead.
     */
    void doSingleTapUp(MotionEvent ev) {
        if (!setSelectionFromPosition((int) ev.getX(), (int) ev.getY())) {
            // Tap outside the days of this month: rotate the page
            mParentActivity.applyRotation(1, 0.0f, 90.0f);
            return;
        }
        mSelectionMode = SELECTION_SELECTED;
        mRedrawScreen = true;
        invalidate();
        switchViews();
    }

    /**
     * Uses the same hit test as a tap, but the page only repaints with the highlight; drawBox
     * treats the long-press mode like a normal selection.
     */
    void doLongPress(MotionEvent ev) {
        if (!setSelectionFromPosition((int) ev.getX(), (int) ev.getY())) {
            return;
        }
        mSelectionMode = SELECTION_LONGPRESS;
        mRedrawScreen = true;
        invalidate();
    }

    /**
     * Distances are measured from the gesture's first event to the current one, not taken from
     * deltaX and deltaY, so dX is the whole drag and is positive when the finger moves left. The
     * first scroll after a down fixes the direction: horizontal when |dX| >= |dY|, ties included.
     * Choosing horizontal also prepares the neighbour month.
     */
    void doScroll(MotionEvent e1, MotionEvent e2, float deltaX, float deltaY) {
        int dY = (int) e1.getY() - (int) e2.getY();
        int dX = (int) e1.getX() - (int) e2.getX();
        if (mTouchMode == TOUCH_MODE_DOWN) {
            int absDistanceX = Math.abs(dX);
            int absDistanceY = Math.abs(dY);
            // mScrollStartY could have some error if certain finger touches the
            // screen at start of scrolling
            mScrollStartY = mViewStartY;

            mPreviousDistanceX = 0;
            mPreviousDirection = 0;
            if (absDistanceX >= 1 * absDistanceY) {
                mTouchMode = TOUCH_MODE_HSCROLL;
                mViewStartX = dX;
                initNextView(-mViewStartX);
            } else {
                mTouchMode = TOUCH_MODE_VSCROLL;
            }
        } else if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
            // Each time the drag changes sign, the neighbour is rebuilt for the other side.
            // mPreviousDirection was reset to 0 when the direction was chosen, so the first event
            // after that also rebuilds it.
            mViewStartX = dX;
            if (mViewStartX != 0) {
                int dir = (mViewStartX > 0) ? 1 : -1;
                if (dir != mPreviousDirection) {
                    // The user has switched the moving direction, so re-init the next view.
                    initNextView(-mViewStartX);
                    mPreviousDirection = dir;
                }
            }
            // Titles change only when dX crosses the threshold, judged against the previous
            // event's dX. With a threshold of 90, going from 80 to 95 shows the neighbour's
            // titles, and going back from 95 to 60 restores this page's own.
            if (dX >= HORIZONTAL_SCROLL_THRESHOLD) {
                // The user has moved more than the threshold to the right.
                if (mPreviousDistanceX < HORIZONTAL_SCROLL_THRESHOLD) {
                    // The threshold was just crossed: show the next view's titles
                    final CalendarPageView view = mParentActivity.getNextView();
                    solarView.setText(view.getSolarDate());
                    lunarView.setText(view.getLunarDate());
                }
            } else if (dX <= -HORIZONTAL_SCROLL_THRESHOLD) {
                // The user has moved more than the threshold to the left.
                if (mPreviousDistanceX > -HORIZONTAL_SCROLL_THRESHOLD) {
                    // The threshold was just crossed: show the next view's titles
                    final CalendarPageView view = mParentActivity.getNextView();
                    solarView.setText(view.getSolarDate());
                    lunarView.setText(view.getLunarDate());
                }
            } else {
                // The user is within the threshold
                if (mPreviousDistanceX >= HORIZONTAL_SCROLL_THRESHOLD
                        || mPreviousDistanceX <= -HORIZONTAL_SCROLL_THRESHOLD) {
                    // Moved back inside the threshold: restore this view's titles
                    solarView.setText(solarDate);
                    lunarView.setText(lunarDate);
                }
            }
            mPreviousDistanceX = dX;
        }
        // Vertical scrolls move mViewStartY from where the drag began, clamped to 0 and
        // mMaxViewStartY.
        if ((mTouchMode & TOUCH_MODE_VSCROLL) != 0) {
            mViewStartY = mScrollStartY + dY;
            if (mViewStartY < 0) {
                mViewStartY = 0;
            } else if (mViewStartY > mMaxViewStartY) {
                mViewStartY = mMaxViewStartY;
            }
        }
        // Any scroll drops a pending highlight and schedules a repaint without it.
        if (mSelectionMode != SELECTION_HIDDEN) {
            mSelectionMode = SELECTION_HIDDEN;
            mRedrawScreen = true;
        }
        invalidate();

    }

    /**
     * Switches months when the fling covers at least the threshold horizontally and more than half
     * its vertical distance. Here deltaX is end minus start, the opposite sign of doScroll's dX,
     * so a rightward fling passes a positive value and loads the previous month. Example with
     * threshold 90: dx 200 and dy 300 switches, since 200 > 150; dx 140 and dy 300 stays, since
     * 140 <= 150.
     */
    void doFling(MotionEvent e1, MotionEvent e2, float velocityX, float velocityY) {
        mTouchMode = TOUCH_MODE_INITIAL_STATE;
        mSelectionMode = SELECTION_HIDDEN;
        mOnFlingCalled = true;
        int deltaX = (int) e2.getX() - (int) e1.getX();
        int absDeltaX = Math.abs(deltaX);
        int absDeltaY = Math.abs((int) e2.getY() - (int) e1.getY());
        if (absDeltaX < HORIZONTAL_SCROLL_THRESHOLD || absDeltaX <= absDeltaY / 2) {
            // Fling too short or mostly vertical: stay on the current month.
            solarView.setText(solarDate);
            lunarView.setText(lunarDate);
            invalidate();
            mViewStartX = 0;
            return;
        }
        // The neighbour is rebuilt for the fling direction even if a drag had prepared it for the
        // other side. The activity receives the current offset before it is cleared.
        boolean forward = initNextView(deltaX);
        final CalendarPageView view = mParentActivity.getNextView();
        solarView.setText(view.getSolarDate());
        lunarView.setText(view.getLunarDate());
        mParentActivity.switchViews(forward, mViewStartX, mViewWidth);
        mViewStartX = 0;
    }

    /**
     * Starts a gesture: the next scroll decides the direction, and any earlier offset or fling
     * flag is dropped.
     */
    void doDown(MotionEvent ev) {
        mTouchMode = TOUCH_MODE_DOWN;
        mViewStartX = 0;
        mOnFlingCalled = false;
    }

    /**
     * Initializes the next view in the flipper to have the correct date
     * information. This should be followed by a call to
     * switchViews() to display the new view.
     *
     * @param deltaX If not positive, the next view will display the next month,
     *               otherwise it will display the previous month.
     * @return true for next, false for previous
     */
    private boolean initNextView(int deltaX) {
        // Change the view to the previous or next month
        CalendarPageView view = mParentActivity.getNextView();
 
        // The neighbour must repaint its bitmap for the new month before it next draws.
        view.mRedrawScreen = true;
        // The neighbour's Time is overwritten with this page's month and shifted by one. normalize
        // carries the change into the year, so January minus one becomes December of the previous
        // year.
        Time date = view.mViewCalendar;
        date.set(mViewCalendar);
        boolean forward;
        if (deltaX > 0) {
            date.month--;
            forward = false;
        } else {
            date.month++;
            forward = true;
        }
        date.normalize(true);

        // init replaces the neighbour's Time, cursor and titles. layout then gives it this page's
        // bounds, so a size change reaches its onSizeChanged and mViewWidth before it paints.
        view.init(date.toMillis(false), mParentActivity);
        view.layout(getLeft(), getTop(), getRight(), getBottom());
        return forward;
    }

    /**
     * Hit test for taps and long presses. It returns false above the grid, before the first doDraw
     * has set the cell sizes, or on a cell outside the month. Otherwise it records the row, column
     * and day for drawBox and switchViews.
     */
    private boolean setSelectionFromPosition(int x, int y) {
        if (y < header_bar || cellHeight <= 0 || cellWidth <= 0) {
            return false;
        }
        // Example: y = 300 with header_bar 40 and cellHeight 130 gives row 2. The column ignores
        // the side margin and the gaps; the last pixels at the right edge belong to column 6.
        mSelectRow = (y - header_bar) / cellHeight;
        mSelectCol = Math.min(x / cellWidth, 6);

        if (!mCursor.isWithinCurrentMonth(mSelectRow, mSelectCol)) {
            return false;
        }
        mSelectionDay = mCursor.getDayAt(mSelectRow, mSelectCol);
        return true;
    }

    /**
     * Opens the day detail activity with the day from the last recorded cell and a one-based
     * month, so setSelectionFromPosition must have succeeded first.
     */
    protected void switchViews() {

        Intent intent = new Intent(mParentActivity, CalendarMonthInfo.class);
        intent.putExtra("day", mCursor.getDayAt(mSelectRow, mSelectCol));
        intent.putExtra("month", mCursor.getMonth() + 1);
        intent.putExtra("year", mCursor.getYear());
        mParentActivity.startActivity(intent);

    }

    /**
     * Shows the popup_window layout across the full width, centred over the window that holds the
     * backgroud view. It is reached through mHandler, so it runs on the handler's thread.
     */
    public void showPopupWindow() {
        // 一个自定义的布局，作为显示的内容
        LayoutInflater mLayoutInflater = (LayoutInflater) mParentActivity
                .getSystemService(Context.LAYOUT_INFLATER_SERVICE);
        View contentView = mLayoutInflater.inflate(R.layout.popup_window, null);
        PopupWindow popupWindow = new PopupWindow(contentView,
                LayoutParams.FILL_PARENT, LayoutParams.WRAP_CONTENT);
        View rootview = mParentActivity.findViewById(R.id.backgroud);
        popupWindow.showAtLocation(rootview, Gravity.CENTER, 0, 0);
    }

    /**
     * Keeps the width used for bitmap and cell sizes and rescales the shared threshold; a
     * 720-pixel page gives 720 / 8 = 90.
     */
    @Override
    protected void onSizeChanged(int w, int h, int oldw, int oldh) {
        super.onSizeChanged(w, h, oldw, oldh);
        mViewWidth = w;

        HORIZONTAL_SCROLL_THRESHOLD = mViewWidth / 8;
    }

    /**
     * Every event goes to the activity's gesture detector first, and the events handled here are
     * consumed. On release without a fling, a horizontal drag decides between switching and
     * snapping back.
     */
    @Override
    public boolean onTouchEvent(MotionEvent event) {
        int action = event.getAction();
        switch (action) {
            case MotionEvent.ACTION_DOWN: {
                mParentActivity.mGestureDetector.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_MOVE: {
                mParentActivity.mGestureDetector.onTouchEvent(event);
                return true;
            }
            case MotionEvent.ACTION_UP: {
                mParentActivity.mGestureDetector.onTouchEvent(event);
                if (mOnFlingCalled) {
                    return true;
                }
                if ((mTouchMode & TOUCH_MODE_HSCROLL) != 0) {
                    mTouchMode = TOUCH_MODE_INITIAL_STATE;
                    // Only a drag strictly past the threshold switches pages. mViewStartX > 0
                    // means the finger moved left, so forward matches the next month that
                    // initNextView(-mViewStartX) prepared. At exactly the threshold the page snaps
                    // back, and the neighbour titles doScroll had shown are restored.
                    if (Math.abs(mViewStartX) > HORIZONTAL_SCROLL_THRESHOLD) {
                        // The user has moved past the threshold, switch to the
                        // next view and reset the touch mode.
                        mParentActivity.switchViews(mViewStartX > 0, mViewStartX, mViewWidth);
                        mViewStartX = 0;
                        return true;
                    } else {
                        // The user has not gone far enough for the next view.
                        // Go back to the original view.
                        solarView.setText(solarDate);
                        lunarView.setText(lunarDate);
                        invalidate();
                        mViewStartX = 0;
                    }
                }
                return true;
            }
            case MotionEvent.ACTION_CANCEL: {
                mParentActivity.mGestureDetector.onTouchEvent(event);
                return true;
            }

            default:
                if (mParentActivity.mGestureDetector.onTouchEvent(event)) {
                    return true;
                }
                return super.onTouchEvent(event);
        }
    }

    /**
     * Frees the offscreen image and the four decoded backgrounds. Each is checked for null and for
     * being already recycled, so a second call does nothing. The nine-patches wrap the same
     * bitmaps, so the page must not be drawn afterwards.
     */
    public void recyleBitmap() {

        if (mCanvasBitmap != null) {
            if (!mCanvasBitmap.isRecycled()) {
                mCanvasBitmap.recycle();
            }
        }

        if (mTodayBitmap != null) {
            if (!mTodayBitmap.isRecycled()) {
                mTodayBitmap.recycle();
            }
        }
        if (mSelectBitmap != null) {
            if (!mSelectBitmap.isRecycled()) {
                mSelectBitmap.recycle();
            }
        }
        if (mRestBitmap != null) {
            if (!mRestBitmap.isRecycled()) {
                mRestBitmap.recycle();
            }
        }
        if (mWorkBitmap != null) {
            if (!mWorkBitmap.isRecycled()) {
                mWorkBitmap.recycle();
            }
        }
    }

    /**
     * Both the go-today button and the ly001 view bring the current month in on the neighbour
     * page. If the activity's notInitNextView flag is set, a toast is shown instead.
     */
    @Override
    public void onClick(View v) {
        switch (v.getId()) {
            case R.id.go_Toady:
            case R.id.ly001:
                int deltaX = 0;


                if (mParentActivity.notInitNextView) {
                    Toast.makeText(mParentActivity, R.string.toast_no_view_str, 1000)
                            .show();
                } else {
                    // The slide direction comes from comparing now with mViewCalendar, the first
                    // of the viewed month at the time of day it was built: a later month slides
                    // backward and an earlier one forward. On the current month's page, now is
                    // normally past that instant, so the click still slides forward to a new page
                    // of the same month. Only an exact match returns.
                    if (System.currentTimeMillis() < mViewCalendar.toMillis(false)) {
                        deltaX = -50;
                    } else if (System.currentTimeMillis() > mViewCalendar.toMillis(false)) {
                        deltaX = 50;
                    } else {
                        return;
                    }
                    boolean forward;
                    if (deltaX > 0) {

                        forward = true;
                    } else {

                        forward = false;
                    }
                    // Load the current month into the next view
                    CalendarPageView view = mParentActivity.getNextView();

                    view.mRedrawScreen = true;
                    view.init(System.currentTimeMillis(), mParentActivity);
                    view.layout(getLeft(), getTop(), getRight(), getBottom());

                    solarView.setText(view.getSolarDate());
                    lunarView.setText(view.getLunarDate());
                    // mViewStartX is passed as it stands, which is 0 outside a drag.
                    mParentActivity.switchViews(forward, mViewStartX, mViewWidth);

                }
                break;


            default:
                break;
        }

    }

    /**
     * Timer task that posts message 1 to mHandler, so the popup is created on the handler's thread
     * and not on the timer's.
     */
    private class initPopupWindow extends TimerTask {

        @Override
        public void run() {
            Message message = new Message();
            message.what = 1;
            mHandler.sendMessage(message);
        }
    }

}
