/*
 * Feeds a list view in one of two modes, chosen by the layout resource passed in. With the
 * number-space layout it shows five category icons with labels from a string array. With the
 * pref-list layout it shows name and phone rows from one of five hard-coded pairs of arrays,
 * picked by position. getView fills whichever layout was given and, in list mode, wires a call
 * button that dials the row's number after a format check. Any other layout leaves the count at
 * zero.
 */
package org.belriren.calendar.assistant;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.telephony.PhoneNumberUtils;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.BaseAdapter;
import android.widget.ImageView;
import android.widget.TextView;
import android.widget.Toast;

import org.belriren.calendar.R;

public class CalendarAssistantAdapter extends BaseAdapter {

	/**
	 * Category index from the constructor; selects which name and number arrays back the list.
	 */
	private int mPosition;
	private Context mContext;
	private int mLayoutResId;
	/**
	 * Row count; stays 0 unless the constructor recognises the layout and, for the list layout,
	 * the position.
	 */
	private int mCount;
	private LayoutInflater inflater;
	private String[] text;
	private int[] resIds;
	private String[] mTitleStr;
	private String[] mTelephone;
	/**
	 * Each name array below is paired index by index with a number array, so the row at position p
	 * shows names[p] and dials numbers[p]; the two arrays of a pair must stay the same length.
	 */
	private String[] ticketBookStrs = new String[]{
			"铁道部官方订票电话","成都铁路局","西安铁路局",
			"国航服务热线","南航服务热线","中国联航服务热线",
			"春秋航空服务热线","天津航空服务热线","幸福航空服务热线",
			"山东客户服务热线","东航服务热线","吉祥航空服务中心",
			"海南航空订票查询","厦门航空服务热线","祥鹏航空服务热线",
			"西部航空订票热线","深圳航空服务热线","深圳航空订票热线",
			"四川航空服务热线","金鹿航空服务热线","国航热线",
			"国航知音会员服务热线","南航直销服务热线","春秋航空服务热线",
			"海南航空服务热线","祥鹏航空服务热线","深圳航空尊鹏热线",
			"芒果网","艺龙旅行网","网程网","途牛旅游网",
			"阳光旅行网","大麦网","雅程旅行网","携程旅行网",
			"中国通用旅游","驴妈妈","国旅预定中心","中国旅行社","康辉旅行社","中青旅/遨游网",
			"张家界中国国际旅行社","锦江旅游",
	};
	
	private String[] ticketTelephones = new String[]{
			"95105105","02896006","02996688",
			"4008100999","95539","4006100099",
			"4006006222","950710","4008680000",
			"4006096777","95530","4007006000",
			"950718","95557","4008899737",
			"95071095","95080","4008895080",
			"4008300999","4000666888","4008986999",
			"4006100666","4006695539","4008206222",
			"950712","95071950","4008808666",
			"4006640066","4006161616","4007777777",
			"4007103636","4006869999","4006103721",
			"4008822223","4008206666","4008051766",
			"4006666699","4006008888","4008116666",
			"4006500506","4008840086","4008830111",
			"4008208286",
	};

	private String[] hotelNames = new String[]{
			"如家酒店","7天酒店","汉庭酒店","速8酒店","锦江之星",
			"桔子酒店","莫泰旅店","格林豪泰","宜必思","佳园酒店",
			"24K酒店","安逸158","香格里拉酒店","万豪酒店","喜达屋酒店"
	};
	
	private String[] hotelTelephones = new String[]{
		"4008203333","4008740087","4008121121",
		"4006038888","4008209999","4008190099",
		"4008207168","4006998998","4006001615",
		"4008308331","4008886119","4006028158",
		"4001205900","400830051","4008688688",
	};
	
	private String[] bankTelephones = new String[]{
			"95588","95533","95599",
			"95566","95559","95528",
			"95568","95555","95561",
			"95558","95501","95577",
			"95555","95508","95595",
			"95518","95519","95500",
			"95511","95512","95567",
			"96102","95522",
	};
	
	private String[] bankNames = new String[]{
			"工商银行","建设银行","农业银行",
			"中国银行","交通银行","浦发银行",
			"民生银行","招商银行","兴业银行",
			"中信银行","深圳发展银行","华夏银行",
			"招商银行","广发银行","光大银行",
			"中国人保","中国人寿","太平洋保险",
			"平安人寿保险","平安财产保险","新华人寿保险",
			"医疗保险查询","泰康人寿保险",
	};

	private String[] operatorName = new String[]{
			"中国移动客服", "中国联通客服", "中国电信客服",
			"中国移动IP号码", "中国联通IP号码", "中国电信IP号码",
			"电话及长途区号查询", "联通长途接入号", "网通长途接入号",
			"铁通长途接入号", "环保投诉电话", "组织部举报热线",
			"青少年基金会","中国营养学会", "中华慈善总会", "歌华有线电视"
	};

	private String[] operatorTelephones = new String[]{
			"10086", "10010", "10000",
			"17951", "17911", "17900",
			"114", "193","196",
			"068","12369","12380",
			"010-64035547","010-63018763","010-66083260","96196"
	};

	private String[] lifeCommUseNameStr = new String[] {
			"宅急送","顺丰速运","德邦物流",
			"联邦快递","天天快递","凡客",
			"麦考林","京东商城","卓越亚马逊",
			"苏宁电器客服","国美电器","拉手网",
			"美团","当当网","国际电话区号",
			"匪警台","火警台","医疗急救台",
			"查号台","天气预报","短信报警号码",
			"道路交通事故报警台","移动电话服务台",
			"非紧急救助服务中心","报时台","供电服务热线",
			"消费者投诉热线","电话障碍申告台","价格投诉热线",
			"劳保政策咨询电话","职务犯罪举报","红十字会急救台",
			"森林火警","甲型H1N1流感流行北京市疾控中心",
			"北京出租车叫车电话","上海出租车叫车电话",
			"水上求救专用"
	};
	
	private String[] lifeCommUseTelephones = new String[] {
			"4006789000", "4008111111", "4008305555",
			"4008861888", "4008208198", "4006006888",
			"95105225", "4006065500", "4008105666",
			"4008365365", "4008113333", "4000517317",
			"4006605335", "4007116699", "86",
			"110", "119", "120",
			"114", "12121",  "12110",
			"122", "10086", "12345",
			"12117", "95598", "12315",
			"112", "12358", "12333",
			"12309", "999", "95119",
			"12320", "96103", "96822",
			"12395"
	};
	
	public CalendarAssistantAdapter(Context context,int layoutId,int position) {
		mContext = context;
		mPosition = position;
		inflater = (LayoutInflater)mContext.getSystemService(Context.LAYOUT_INFLATER_SERVICE);
		mLayoutResId = layoutId;
		
		// Icons and labels are read in parallel by position, but the count comes only from resIds,
		// so the string array needs at least five entries.
		if (mLayoutResId == R.layout.assistant_number_space_item) {
			
			resIds = new int[]{
					R.drawable.number_ticket,
					R.drawable.number_airline,
					R.drawable.number_finance,
					R.drawable.number_life,
					R.drawable.number_operator,
			};
			
			text = context.getResources().getStringArray(R.array.assistant_array_values);
			mCount = resIds.length;

		} else if (mLayoutResId == R.layout.assistant_pref_list_item) {
			
			// Positions 0 to 4 choose the ticket, hotel, bank, daily-life and operator lists; any
			// other position hits default, leaving mCount at 0 and the list empty.
			switch (mPosition) {
			case 0:
				mTitleStr = ticketBookStrs;
				mTelephone = ticketTelephones;
				mCount = mTitleStr.length;
				break;
			case 1:
				mTitleStr = hotelNames;
				mTelephone = hotelTelephones;
				mCount = mTitleStr.length;
				break;
			case 2:
				mTitleStr = bankNames;
				mTelephone = bankTelephones;
				mCount = mTitleStr.length;
				break;
			case 3:
				mTitleStr = lifeCommUseNameStr;
				mTelephone = lifeCommUseTelephones;
				mCount = mTitleStr.length;
				break;
			case 4:
				mTitleStr = operatorName;
				mTelephone = operatorTelephones;
				mCount = mTitleStr.length;
				break;
			default:
				break;
			}
			
		}
	}

	@Override
	public int getCount() {
		return mCount;
	}

	@Override
	public Object getItem(int position) {
		// Returns the position itself, boxed as an Integer; no row data object exists.
		return position;
	}

	@Override
	public long getItemId(int position) {
		return position;
	}

	@Override
	public View getView(final int position, View convertView, ViewGroup parent) {
		// A recycled row is reused as is; only a null convertView is inflated, with no parent, so
		// no parent layout parameters apply at inflate time.
		if (convertView == null) {
			convertView = inflater.inflate(mLayoutResId, null);
		}
		// The mode test repeats the constructor's, so the arrays read here are the ones it filled.
		if (mLayoutResId == R.layout.assistant_number_space_item) {
			
			ImageView img = (ImageView) convertView.findViewById(R.id.icon_nsi);
			TextView title = (TextView) convertView.findViewById(R.id.text_nsi);
			img.setImageResource(resIds[position]);
			title.setText(text[position]);
		} else if (mLayoutResId == R.layout.assistant_pref_list_item) {
			
			TextView tv = (TextView) convertView.findViewById(R.id.title);
			TextView tvt = (TextView) convertView.findViewById(R.id.telephone);
			tv.setText(mTitleStr[position]);
			tvt.setText(mTelephone[position]);
			// A fresh listener is set on every bind, replacing the one left on a recycled row, so
			// a tap dials this row's number rather than an earlier one.
			convertView.findViewById(R.id.img_call).setOnClickListener(new View.OnClickListener() {
				
				@Override
				public void onClick(View v) {
					
					// Numbers that fail the PhoneNumberUtils global-number check show a toast
					// instead of dialing.
					if (PhoneNumberUtils.isGlobalPhoneNumber(mTelephone[position])) {
						// ACTION_CALL places the call directly instead of opening the dialer,
						// which the platform allows only with the call-phone permission; the
						// new-task flag lets startActivity work when mContext is not an Activity.
						Intent intent = new Intent(Intent.ACTION_CALL, Uri.parse("tel:"+mTelephone[position])); 
						intent.setFlags(Intent.FLAG_ACTIVITY_NEW_TASK); 
						mContext.startActivity(intent);
					} else {
						Toast.makeText(mContext, "电话格式不对", Toast.LENGTH_LONG).show();
					}
				}
			});
		}
		return convertView;
	}

}
