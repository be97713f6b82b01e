package org.belriren.calendar;

import android.appwidget.AppWidgetManager;
import android.appwidget.AppWidgetProvider;
import android.content.ComponentName;
import android.content.Context;
import android.content.Intent;
import android.widget.RemoteViews;

import org.belriren.calendar.util.CalendarUtils;

/**
 * The home-screen widget: this month's grid drawn by CalendarBitmapUtil, its solar and lunar
 * header, the holiday countdown and the background picked in CalendarWidgetStyle or the settings.
 * It redraws on the widget update and on org.belriren.action.updateWidget.
 */
public class CalendarWidgetProvider extends AppWidgetProvider {

	// in the order of widget_bgcolor_entries: 透明, 深色, 浅色
	private static final int[] BG_COLORS = { R.color.widget_bg_clear, R.color.widget_bg_dark,
			R.color.widget_bg_light };

	@Override
	public void onReceive(Context context, Intent intent) {
		super.onReceive(context, intent);
		if ("org.belriren.action.updateWidget".equals(intent.getAction())) {
			AppWidgetManager manager = AppWidgetManager.getInstance(context);
			int[] ids = manager.getAppWidgetIds(new ComponentName(context, CalendarWidgetProvider.class));
			// the main screen sends this at each start: draw only when a widget is placed
			if (ids.length > 0) {
				onUpdate(context, manager, ids);
			}
		}
	}

	@Override
	public void onUpdate(Context context, AppWidgetManager appWidgetManager, int[] appWidgetIds) {
		CalendarUtils.setColorForFestivalTitle2(context);
		CalendarBitmapUtil bitmapUtil = new CalendarBitmapUtil(context);
		RemoteViews views = new RemoteViews(context.getPackageName(), R.layout.calendar_widget);
		views.setImageViewBitmap(R.id.widget_month, bitmapUtil.mCanvasBitmap);
		views.setTextViewText(R.id.widget_solar, bitmapUtil.getSolarDate());
		views.setTextViewText(R.id.widget_lunar, bitmapUtil.getLunarDate());
		views.setTextViewText(R.id.widget_festival, CalendarUtils.getNextLegalFestivalForWidget());
		views.setInt(R.id.widget_root, "setBackgroundColor", context.getResources().getColor(
				BG_COLORS[CalendarUtils.getWidgetBgColor(context)]));
		appWidgetManager.updateAppWidget(appWidgetIds, views);
	}
}
