/*
 * Draws a one-month calendar grid into an off-screen ARGB bitmap: weekday titles in a header band,
 * then the day numbers with festival or solar-term text under each one, and a nine-patch behind
 * today's date. The constructor must run three steps in order. init sets the viewed month and the
 * header strings, initConfigs loads colours, sizes and bitmaps and picks the bitmap size, and
 * doDraw renders the grid. doDraw needs the size from initConfigs before it creates mCanvasBitmap.
 * drawBox writes the cell sizes into fields, and setSelectionFromPosition later reads them to map
 * a touch point to a day. recyleBitmap frees the three decoded bitmaps.
 */
package org.belriren.calendar;

import android.content.Context;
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
import android.text.format.Time;
import android.view.View;
import android.widget.Button;
import android.widget.TextView;

import java.util.ArrayList;
import java.util.Calendar;

import org.belriren.calendar.util.CalendarUtils;

public class CalendarBitmapUtil {
    // month day's number color
    private int mMonthDayNumberColor;
    private int mWeekendNumberColor;
    
    public Canvas canvas;
    private Canvas mCanvas;
    public Time mViewCalendar;
    private Time mToday;

    // ui
    private NinePatch mNpatchToday, mNpatchSelect;
    private Bitmap mTodayBitmap, mSelectBitmap;
    public Bitmap mCanvasBitmap;
    private Rect mRect;
    
    private int MONTH_DAY_TEXT_SIZE;
    private int TEXT_TOP_MARGIN;
    private int BUSY_BITS_MARGIN;
    private int cellHeight;
    private int rowTop;
    /**
     * Recomputed by every doDraw call, so it holds 5 or 6 for the month drawn last.
     */
    private int mRow = 5;
    private int mCol = 7;
    /**
     * One-pixel gaps between rows and between columns; both feed the geometry in drawBox.
     */
    private int WEEK_GAP = 1;
    private int MONTH_DAY_GAP = 1;
    private int header_bar;
    private int cellWidth;
    private int mFes_textSize;
    private int wk_textSize;
    // vertical offset of the festival text below the day number
    private int text_offset;

    private Context mContext;

    /**
     * Written only by setSelectionFromPosition.
     */
    private int mSelectRow;
    private int mSelectCol;
    private int mSelectionDay;

    private String solarDate;
    private String lunarDate;

    private int mViewWidth;
    private int mViewHeight;

    private boolean withinCurrentMonth;
    private boolean isToday;
    private int dayOfBox;
    private CalendarMonthCursor dayOfMonthCursor;
    public CalendarMonthCursor mCursor;
    private int x;
    private int mBorder;
    
    private int textX, textY;
    
    public TextView lunarView;
    public TextView solarView;
    
    /**
     * Indexed by grid column, so column 0 is Sunday, matching the Calendar.SUNDAY start given to
     * the cursor in init.
     */
    private String[] weekStr = { "周日", "周一", "周二", "周三", "周四", "周五", "周六" };

    private Button goToday;
    private View goView;

    /**
     * Filled again on each doDraw call with 24 strings "i/2,term" for the cursor's year, two per
     * month. For example, i = 0 and 1 both start with "0," and i = 23 starts with "11,".
     */
    private ArrayList<String> listFtv = new ArrayList<String>();
    
    public CalendarBitmapUtil(Context context) {
        // initiallize the properties varibles.
        this.init(System.currentTimeMillis(), context);
        initConfigs(context);
        doDraw(canvas, mCursor, 0F);
    }
    
    /**
     * 
     * @param time
     * @param context
     *            initiallize the properties varibles.
     */
    public void init(long time, Context context) {
        // The time is set to day 1 of its month and then normalized, with the argument true
        // ignoring DST, so the cursor is built from the first of the month.
        mViewCalendar = new Time();
        mViewCalendar.set(time);
        mViewCalendar.monthDay = 1;
        mViewCalendar.normalize(true);
        mCursor = new CalendarMonthCursor(mViewCalendar.year,
                mViewCalendar.month, mViewCalendar.monthDay, Calendar.SUNDAY);
        // Both header strings are derived from the day-1 time that was set above.
        setSolarDate(formatSolarDate(context, mViewCalendar));
        setLunarDate(formatLunarDate(context, mViewCalendar));
    }

    private void initConfigs(Context context) {
        try {
            mContext = context;
            Resources resources = context.getResources();
            mMonthDayNumberColor = resources.getColor(R.color.white_color);
            mWeekendNumberColor = resources.getColor(R.color.yellow_widget);
            mTodayBitmap = BitmapFactory.decodeResource(
                    context.getResources(), R.drawable.widget_today_bg);
            mSelectBitmap = BitmapFactory.decodeResource(context
                    .getResources(), R.drawable.date_bg_sel);
            mNpatchToday = new NinePatch(mTodayBitmap,
                    mTodayBitmap.getNinePatchChunk(), null);
            mNpatchSelect = new NinePatch(mSelectBitmap,
                    mSelectBitmap.getNinePatchChunk(), null);
            MONTH_DAY_TEXT_SIZE = resources.getDimensionPixelSize(R.dimen.mothday_textsize1);

            // top margin in day box, so the text can be seen specifically.
            TEXT_TOP_MARGIN = resources.getDimensionPixelSize(R.dimen.top_margin1);
            // 公共假期大小
            mFes_textSize = resources.getDimensionPixelSize(R.dimen.fes_textsize1);
            BUSY_BITS_MARGIN = 1;
            text_offset = resources.getDimensionPixelSize(R.dimen.text_offset1);
            
            wk_textSize = resources.getDimensionPixelSize(R.dimen.weektitle_textsize1);

            header_bar = resources.getDimensionPixelSize(R.dimen.header_bar1);
            
            // Low-density screens whose widget style height is under 500 get a 300x280 bitmap, a
            // 1.3x top margin (for example 10 px becomes 13) and a different today background. All
            // other screens get 900x800.
            float density = CalendarUtils.getDensity(context);
            int vh = CalendarWidgetStyle.mViewHeight;
            if (density == 1.0F && vh < 500) {
            	mViewHeight = 280;
                mViewWidth = 300;
                TEXT_TOP_MARGIN = (int) (TEXT_TOP_MARGIN * 1.3);
                mTodayBitmap = BitmapFactory.decodeResource(context.getResources(), R.drawable.widget_today_bg1);
                mNpatchToday = new NinePatch(mTodayBitmap,
                        mTodayBitmap.getNinePatchChunk(), null);
            } else {
				mViewHeight = 800;
				mViewWidth = 900;
			}
        } catch (Exception e) {
            e.printStackTrace();
        }
    }


    /**
     * Time.month is zero-based, hence the + 1. Months 10 to 12 use solar_date1 with year and
     * month. Earlier months use solar_date2, which also receives a 0 before the month: March
     * passes (year, 0, 3).
     */
    public String formatSolarDate(Context context, Time time) {
        String solarDate;
        if (time.month + 1 > 9) {
            solarDate = context.getResources().getString(R.string.solar_date1,
                    time.year, time.month + 1);
        } else {
            solarDate = context.getResources().getString(R.string.solar_date2,
                    time.year, 0, time.month + 1);
        }
        return solarDate;
    }
    
	/**
	 * The first eight characters of the getLunar result are parsed as year, month and day: a
	 * result starting "20231120" gives 2023, 11 and 20. The returned string is lunar_str, the era
	 * of the lunar year, and then two characters from the lunar date: the one before the first
	 * month_str and the first character of month_str. If month_str is absent, indexOf returns -1
	 * and substring throws StringIndexOutOfBoundsException, which this method does not catch.
	 */
	public String formatLunarDate(Context context, Time time) {
		String lunar = CalendarUtils.getLunar(time.year, time.month + 1, time.monthDay);
		int lunarYear = Integer.valueOf(lunar.substring(0, 4));
        String lunarDate = new CalendarLunarDate(lunarYear, Integer.valueOf(lunar.substring(4, 6)), Integer.valueOf(lunar.substring(6, 8))).toString();
        return context.getString(R.string.lunar_str) + " " + new ChineseEra(lunarYear).getEra() + " " + lunarDate.substring(lunarDate
                .indexOf(context.getString(R.string.month_str)) - 1,
                lunarDate.indexOf(context.getString(R.string.month_str)) + 1);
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
     * The bitmap is created once, at the size set by initConfigs, and later calls only erase it to
     * transparent. mCanvas is never assigned in this class, so canvas0 is always replaced by a new
     * Canvas over mCanvasBitmap and drawing lands in that bitmap. Any exception is printed and the
     * rest of the frame is skipped.
     */
    public void doDraw(Canvas canvas0, CalendarMonthCursor cursor, float start) {
        try{
        	if(mCanvasBitmap!=null)
            	mCanvasBitmap.eraseColor(Color.TRANSPARENT);
            else
            	mCanvasBitmap = Bitmap.createBitmap(mViewWidth, mViewHeight,
                    Bitmap.Config.ARGB_8888);
        	if(mCanvas==null)
        		canvas0 = new Canvas(mCanvasBitmap);
            
        	listFtv.clear();
        	for (int i=0;i<24;i++){
        		listFtv.add((i/2)+","+CalendarConvert.sTerm(cursor.getYear(), i));
        	}
            
            Paint p = new Paint(Paint.ANTI_ALIAS_FLAG);
            // the initialize of mRect, and the left, top, right and bottom
            // values are all 0;
            mRect = new Rect();
            // use six rows when the month reaches into the sixth week,
            // otherwise five.
            if (cursor.isWithinCurrentMonth(5, 0)
                    || cursor.isWithinCurrentMonth(5, 1)) {
                // Only the first two cells of row 5 are tested to decide the row count.
                mRow = 6;
            } else {
                mRow = 5;
            }
            // draw every day box of the five or six rows.
            for (int row = 0; row < mRow; row++) {
                for (int column = 0; column < mCol; column++) {
                	if(cursor == null)
                		cursor = this.mCursor;
                    drawBox(cursor, start, row, column, canvas0, p, mRect);

                }
            }  
            
            p = new Paint(Paint.ANTI_ALIAS_FLAG);                  
        }catch(Exception e){
        	e.printStackTrace();
        }
    }

    /**
     * 
     * @param cursor wrapper of View month data .
     * @param start the horizontal offset of the grid.
     * @param row the row of day box
     * @param column the column of day box.
     * @param canvas0 the canvas that drawed on
     * @param p the paint used for drawing
     * @param mRect the rect of box.
     */
    private void drawBox(CalendarMonthCursor cursor, float start, int row,
            int column, Canvas canvas0, Paint p, Rect mRect) {
        // Today is read from the clock again for every box, so a redraw after midnight moves the
        // highlight.
        withinCurrentMonth = cursor.isWithinCurrentMonth(row, column);
        mToday = new Time();
        mToday.set(System.currentTimeMillis());
        isToday = false;
        dayOfBox = cursor.getDayAt(row, column);
        if (dayOfBox == mToday.monthDay
                && cursor.getYear() == mToday.year
                && cursor.getMonth() == mToday.month) {
            isToday = true;
        }
        // remove the height difference between 5 lines or 6 lines.
        cellHeight = (mViewHeight-header_bar-10) / mRow;
        rowTop = (WEEK_GAP + cellHeight) * row + WEEK_GAP;
        // The six inter-column gaps are removed before dividing, for example 900 - 6 = 894 and 894
        // / 7 = 127 px.
        int visible_width = mViewWidth - MONTH_DAY_GAP * 6;
        cellWidth = visible_width / mCol;

        // the true margin around the calendar
        mBorder = (mViewWidth - (cellWidth + MONTH_DAY_GAP) * 6 - cellWidth) / 2;
        x = (int) start + mBorder + (MONTH_DAY_GAP + cellWidth) * column;

        mRect.right = mRect.left = x;
        mRect.top = header_bar + rowTop;
        mRect.right += cellWidth;
        mRect.bottom = rowTop + cellHeight;

        // The first column is stretched to the left edge, and the last column is widened to the
        // right edge by the border plus 2 px.
        if (column == 0) {
            // let the left edge of box is full.
            mRect.left = -1;
        } else if (column == 6) {
            mRect.right += mBorder + 2;
        }
        if (row == 5) {
            // the box will be full in bottom line,because if current month
            // left days<7,then the page won't be
            // filled exactly
            mRect.bottom += 4;
        }

        p.setFlags(Paint.ANTI_ALIAS_FLAG);
        p.setStyle(Paint.Style.FILL);
        p.setAntiAlias(true);
        p.setTypeface(Typeface.SERIF);
        p.setTextAlign(Paint.Align.CENTER);
        int xRight = mRect.right - BUSY_BITS_MARGIN;
        int xLeft = mRect.left;

        // Text is centred in the box. With the numbers above, column 1 spans 130 to 256, so textX
        // = 193.
        textX = xLeft + (xRight - xLeft) / 2;
		
		// Weekday titles are drawn only on the row-0 pass. Subtracting header_bar places them in
		// the header band above the grid, and they are drawn before the out-of-month check, so
		// blank leading cells still get a title.
		if( row == 0 ){
			p.setTextSize(wk_textSize);
			p.setColor(mMonthDayNumberColor);
			textY = (int) (mRect.top - header_bar + p.getTextSize() + TEXT_TOP_MARGIN - 3F);
			canvas0.drawText(weekStr[column], textX, textY , p);
		}
		
		p.setTextSize(MONTH_DAY_TEXT_SIZE);
		if (!withinCurrentMonth) {
            return;
        }

        if (isToday) {
            p.setColor(mMonthDayNumberColor);
            drawRectGridBackGround(p, row, column, mRect, canvas0,
                    mNpatchToday);
        } else {
            p.setColor(mMonthDayNumberColor);
        }
        if (column == 0 || column == 6) {
            p.setColor(mWeekendNumberColor);
        }

        // The day number baseline sits at the cell's vertical middle, and the festival text is
        // drawn text_offset pixels below it.
        textY = mRect.top + cellHeight / 2 ;

        canvas0.drawText(String.valueOf(dayOfBox), textX, textY, p);
        
        if (column == 0 || column == 6) {
            p.setColor(mMonthDayNumberColor);
        }

        p.setTextSize(mFes_textSize);
        // Receives the solar-term list built in doDraw, the paint (with the festival text size
        // already set), the year, the one-based month and the day.
        canvas0.drawText(CalendarUtils.getFestivalResTitle2(
        		mContext, listFtv,
                p, cursor.getYear(), cursor.getMonth() + 1, dayOfBox),
                textX, textY + text_offset, p);
    }

    /**
     * 
     * @param p the paint (unused)
     * @param row the row of the box
     * @param column the column of the box
     * @param mRect the rect of the box.
     * @param canvas0 draw on canvas
     * @param npatch the background of Npatch.
     */
	private void drawRectGridBackGround(Paint p, int row, int column, Rect mRect,
			Canvas canvas0, NinePatch npatch) {
		// Each branch paints the nine-patch over a cellWidth by cellHeight area from the box's
		// top-left corner. Column 0 shifts it 2 px right, which turns the -1 left edge into 1.
		// Column 6 shifts it 2 px left. Row 0 column 6 is also moved 2 px down. Row 5 and the
		// middle rows draw the same areas.
		if (row == 0) {
			if (column == 0) {
				npatch.draw(canvas0, new RectF(mRect.left + 2, mRect.top, mRect.left + 2
						+ cellWidth, mRect.top + cellHeight));
			} else if (column == 6) {
				npatch.draw(canvas0, new RectF(mRect.left - 2, mRect.top + 2, mRect.left
						- 2 + cellWidth, mRect.top + 2 + cellHeight));
			} else {
				npatch.draw(canvas0, new RectF(mRect.left, mRect.top, mRect.left
						+ cellWidth, mRect.top + cellHeight));
			}
		} else if (row == 5) {
			if (column == 0) {
				npatch.draw(canvas0, new RectF(mRect.left + 2, mRect.top, mRect.left + 2
						+ cellWidth, mRect.top + cellHeight));
			} else if (column == 6) {
				npatch.draw(canvas0, new RectF(mRect.left - 2, mRect.top, mRect.left
						- 2 + cellWidth, mRect.top + cellHeight));
			} else {
				npatch.draw(canvas0, new RectF(mRect.left, mRect.top, mRect.left
						+ cellWidth, mRect.top + cellHeight));
			}
		} else {
			if (column == 0) {
				npatch.draw(canvas0, new RectF(mRect.left + 2, mRect.top, mRect.left + 2
						+ cellWidth, mRect.top + cellHeight));
			} else if (column == 6) {
				npatch.draw(canvas0, new RectF(mRect.left - 2, mRect.top, mRect.left
						- 2 + cellWidth, mRect.top + cellHeight));
			} else {
				npatch.draw(canvas0, new RectF(mRect.left, mRect.top, mRect.left
						+ cellWidth, mRect.top + cellHeight));
			}
		}

	}

    /**
     * Uses the cell sizes left by the last drawBox call; before any draw they are 0 and the method
     * returns false. For example, y = header_bar + 300 with 146 px cells gives row 2, and x = 400
     * with 127 px cells gives column 3. The hit is resolved against mCursor, not against the
     * cursor passed to doDraw.
     */
    private boolean setSelectionFromPosition(int x, int y) {
        if (y < header_bar) {
            return false;
        }
        if (cellHeight > 0 && cellWidth > 0) {
            // find out the row/col that was hit
            mSelectRow = (y - header_bar) / cellHeight;
            mSelectCol = x / cellWidth;
            if (!mCursor.isWithinCurrentMonth(mSelectRow, mSelectCol)) {
                return false;
            }
            // get the selectionDay
            mSelectionDay = mCursor.getDayAt(mSelectRow, mSelectCol);
            return true;
        }

        return false;
    }

    /**
     * Each bitmap is checked before it is recycled, so calling this twice is harmless. The two
     * NinePatch objects wrap mTodayBitmap and mSelectBitmap, so they cannot draw after this.
     */
    public void recyleBitmap() {
        if(mCanvasBitmap != null && !mCanvasBitmap.isRecycled()){
        	mCanvasBitmap.recycle();
        }
        if(mTodayBitmap != null && !mTodayBitmap.isRecycled()){
        	mTodayBitmap.recycle();
        }
        if(mSelectBitmap != null && !mSelectBitmap.isRecycled()){
        	mSelectBitmap.recycle();
        }
    }
}
