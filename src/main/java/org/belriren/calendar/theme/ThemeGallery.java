/*
 * A plain Gallery whose only constructor is the one that layout inflation calls with attributes.
 */
package org.belriren.calendar.theme;

import android.content.Context;
import android.util.AttributeSet;
import android.widget.Gallery;

/**
 * 主题图片的画廊，由 theme_activity 布局生成。
 */
public class ThemeGallery extends Gallery {

	public ThemeGallery(Context context, AttributeSet attrs) {
		super(context, attrs);
	}
}
