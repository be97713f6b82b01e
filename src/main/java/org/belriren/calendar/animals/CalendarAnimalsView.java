/*
 * Builds a full-size panel for one zodiac entry, chosen either by year or by month and day. Each
 * constructor stores the activity and calls the matching initialLayout. That method computes a key
 * with CalendarUtils.horoScope or CalendarUtils.star and uses it to look up an image, a title
 * string and an asset file name in collections held by CalendarApplication. xmlParser reads the
 * asset, and its text fills the description view.
 */
package org.belriren.calendar.animals;

import android.app.Activity;
import android.content.Context;
import android.graphics.Canvas;
import android.view.LayoutInflater;
import android.view.View;
import android.widget.ImageView;
import android.widget.LinearLayout;
import android.widget.TextView;

import javax.xml.parsers.DocumentBuilder;
import javax.xml.parsers.DocumentBuilderFactory;

import org.belriren.calendar.CalendarApplication;
import org.belriren.calendar.R;
import org.belriren.calendar.util.CalendarUtils;
import org.w3c.dom.Document;
import org.w3c.dom.NodeList;

public class CalendarAnimalsView extends LinearLayout {

	private LayoutInflater mInflater;
	private TextView day_info;
	private TextView animal_res;
	private ImageView animal_img;
	private Activity mContext;

	public CalendarAnimalsView(Activity context,CalendarApplication app,int year) {
		super(context);
		// ViewGroups skip onDraw by default; clearing this flag makes the onDraw override run.
		setWillNotDraw(false);
		mContext = context;
		initialLayout(mContext, app,year);
	}
	
	public CalendarAnimalsView(Activity context,CalendarApplication app,int month,int day) {
		super(context);
		setWillNotDraw(false);
		mContext = context;
		initialLayout(mContext, app,month,day);
	}

	private void initialLayout(Context context,CalendarApplication app,int year) {
		// The layout is inflated with no parent, so its own root layout parameters are dropped;
		// these fill-parent parameters are applied instead when it is added below.
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.animal_abstract_item, null);

		day_info = (TextView) view.findViewById(R.id.day_info_txt);
		animal_res = (TextView) view.findViewById(R.id.animal_res);
		animal_img = (ImageView) view.findViewById(R.id.animal_img);
		// Image, title and description all use the key from CalendarUtils.horoScope(year), so the
		// three app collections must be indexed the same way.
		animal_img.setImageResource(app.animal_drawables.get(CalendarUtils.horoScope(year)));
		day_info.setText(CalendarUtils.formatStr(animal_img, animal_res, context.getString(app.animal_strs.get(CalendarUtils.horoScope(year))), 0));
		animal_res.setText(xmlParser(app.animal_xmls.get(CalendarUtils.horoScope(year)),"Animal"));
		this.addView(view, lp);
	}
	
	private void initialLayout(Context context,CalendarApplication app,int month,int day) {
		LinearLayout.LayoutParams lp = new LinearLayout.LayoutParams(android.view.ViewGroup.LayoutParams.FILL_PARENT, android.view.ViewGroup.LayoutParams.FILL_PARENT);
		mInflater = (LayoutInflater) context.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		View view = mInflater.inflate(R.layout.cons_abstract_item, null);

		day_info = (TextView) view.findViewById(R.id.day_info_txt);
		animal_res = (TextView) view.findViewById(R.id.animal_res);
		animal_img = (ImageView) view.findViewById(R.id.animal_img);
		// Same steps as the year variant, but keyed by CalendarUtils.star(month, day), reading the
		// constellation collections and the "constellation" tag; here day_info itself is passed to
		// formatStr.
		animal_img.setImageResource(app.constellation_drawables.get(CalendarUtils.star(month, day)));
		day_info.setText(CalendarUtils.formatStr(animal_img, day_info, 
				context.getString(app.constellation_strs.get(CalendarUtils.star(month, day))),
				0));
		animal_res.setText(xmlParser(app.constellation_xmls.get(CalendarUtils.star(month, day)),"constellation"));
		this.addView(view, lp);
	}

	@Override
	protected void onDraw(Canvas canvas) {
		super.onDraw(canvas);
	}

	/**
	 * Parses the asset called name as a DOM document and returns the text of the first element
	 * tagged xmlNode. Any failure returns an empty string: a missing asset or bad XML throws from
	 * parse, and a tag with no match makes item(0) return null so getTextContent throws; both are
	 * caught.
	 */
	protected String xmlParser(String name,String xmlNode) {

		try {
			DocumentBuilderFactory factory = DocumentBuilderFactory.newInstance();
			DocumentBuilder builder = factory.newDocumentBuilder();

			Document dom = builder.parse(getResources().getAssets().open(name));

			NodeList items = dom.getElementsByTagName(xmlNode);
			return items.item(0).getTextContent();

		} catch (Exception e) {
			e.printStackTrace();
			return "";
		}
	}

}
