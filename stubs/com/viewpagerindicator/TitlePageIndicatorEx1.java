/*
 * Stand-in for the ViewPagerIndicator library's title indicator (TitlePageIndicator, here under
 * the app's name TitlePageIndicatorEx1), which no registry serves. A small working replacement:
 * it draws the current page's title in the middle, the neighbours' titles at the sides, and the
 * footer style's marker below, and follows the pager's page changes. Titles come from the
 * pager's adapter, which implements TitleProvider.
 */
package com.viewpagerindicator;

import android.content.Context;
import android.graphics.Canvas;
import android.graphics.Color;
import android.graphics.Paint;
import android.graphics.Path;
import android.support.v4.view.ViewPager;
import android.util.AttributeSet;
import android.util.TypedValue;
import android.view.View;

public class TitlePageIndicatorEx1 extends View implements ViewPager.OnPageChangeListener {
    public enum IndicatorStyle { None, Triangle }

    private final Paint mText = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final Paint mFooter = new Paint(Paint.ANTI_ALIAS_FLAG);
    private final float mPad;
    private ViewPager mPager;
    private IndicatorStyle mStyle = IndicatorStyle.None;

    /**
     * The attributes go only to View, so this stub ignores any text size or colours set in layout
     * XML and fixes them at 16 sp and one red. The library's indicator reads them from styled
     * attributes.
     */
    public TitlePageIndicatorEx1(Context context, AttributeSet attrs) {
        super(context, attrs);
        mText.setTextSize(TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_SP, 16,
                getResources().getDisplayMetrics()));
        mPad = TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, 6, getResources().getDisplayMetrics());
        mFooter.setColor(0xffc62828);
    }

    public void setViewPager(ViewPager pager) {
        mPager = pager;
        pager.addOnPageChangeListener(this);
        invalidate();
    }

    public void setFooterIndicatorStyle(IndicatorStyle style) {
        mStyle = style;
        invalidate();
    }

    @Override
    protected void onMeasure(int widthMeasureSpec, int heightMeasureSpec) {
        int height = (int) (mText.getFontSpacing() + 3 * mPad);
        setMeasuredDimension(MeasureSpec.getSize(widthMeasureSpec), resolveSize(height, heightMeasureSpec));
    }

    @Override
    protected void onDraw(Canvas canvas) {
        if (mPager == null || mPager.getAdapter() == null) {
            return;
        }
        TitleProvider titles = (TitleProvider) mPager.getAdapter();
        int count = mPager.getAdapter().getCount();
        int current = mPager.getCurrentItem();
        float width = getWidth();
        float baseline = mPad - mText.ascent();
        if (current > 0) {
            mText.setColor(Color.GRAY);
            mText.setTextAlign(Paint.Align.LEFT);
            canvas.drawText(titles.getTitle(current - 1), mPad, baseline, mText);
        }
        if (current < count - 1) {
            mText.setColor(Color.GRAY);
            mText.setTextAlign(Paint.Align.RIGHT);
            canvas.drawText(titles.getTitle(current + 1), width - mPad, baseline, mText);
        }
        if (current < count) {
            mText.setColor(Color.BLACK);
            mText.setTextAlign(Paint.Align.CENTER);
            canvas.drawText(titles.getTitle(current), width / 2, baseline, mText);
        }
        float bottom = getHeight();
        canvas.drawRect(0, bottom - 2, width, bottom, mFooter);
        if (mStyle == IndicatorStyle.Triangle) {
            Path triangle = new Path();
            triangle.moveTo(width / 2, bottom - mPad);
            triangle.lineTo(width / 2 + mPad, bottom);
            triangle.lineTo(width / 2 - mPad, bottom);
            triangle.close();
            canvas.drawPath(triangle, mFooter);
        }
    }

    public void onPageSelected(int position) {
        invalidate();
    }

    /**
     * The empty body means this stub redraws only when a page is selected, unlike the library's
     * indicator, which redraws during a swipe so the titles slide along.
     */
    public void onPageScrolled(int position, float positionOffset, int positionOffsetPixels) {
    }

    public void onPageScrollStateChanged(int state) {
    }
}
