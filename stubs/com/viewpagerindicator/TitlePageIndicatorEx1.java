package com.viewpagerindicator;
// SCAFFOLD placeholder
public class TitlePageIndicatorEx1 extends android.view.View {
    public enum IndicatorStyle { None, Triangle, Underline }
    public TitlePageIndicatorEx1(android.content.Context c, android.util.AttributeSet a) { super(c, a); }
    public void setViewPager(android.support.v4.view.ViewPager p) { }
    public void setFooterIndicatorStyle(IndicatorStyle s) { }
}
