/*
 * Works out monthly personal income tax on a salary under two bracket tables, one with a 2000
 * allowance and one with 3500, and shows both taxes, their difference and the net pay. Pressing
 * calculate checks that the income and insurance fields are filled, parses both as whole numbers,
 * then for each table computes taxable = income - insurance - allowance. It picks the bracket with
 * an if chain and writes rate * taxable - quick deduction, rounded and prefixed with ￥. The
 * difference and the net pay are then derived by reading those written texts back. The options
 * menu opens help or tax chapters in CalendarTaxMenuOptions, shares a text, or closes the screen.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;
import android.graphics.Typeface;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.Menu;
import android.view.MenuItem;
import android.view.View;
import android.view.inputmethod.InputMethodManager;
import android.widget.Button;
import android.widget.EditText;
import android.widget.LinearLayout;
import android.widget.Toast;

import org.belriren.calendar.R;

public class CalendarTaxCaculate extends Activity implements View.OnClickListener {
	private EditText etIncome;// 应发工资
	private EditText etInsure;// 缴纳“三险一金”（社保）的费用
	private EditText etBefore;// 按起征点2000计算的个税
	private EditText etAfter;// 按起征点3500计算的个税
	private EditText etReduce;// 个税节约
	private EditText etInfact;// 实发工资
	private Button btCalc;// 计算按钮
	private Button btReset;// 重置按钮
	private Typeface myTypeface;

	@SuppressWarnings("deprecation")
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		// The font is loaded from assets once and applied to all six input and result fields.
		myTypeface = Typeface.createFromAsset(getAssets(),
				"fonts/nyonya_gendut.ttf");
		setContentView(R.layout.tax_for_personal);
		etIncome = (EditText) findViewById(R.id.EditTextIncome);
		etInsure = (EditText) findViewById(R.id.EditTextInsure);
		etBefore = (EditText) findViewById(R.id.EditTextBefore);
		etAfter = (EditText) findViewById(R.id.EditTextAfter);
		etReduce = (EditText) findViewById(R.id.EditTextReduce);
		etInfact = (EditText) findViewById(R.id.EditTextInfact);
		etIncome.setTypeface(myTypeface);
		etInsure.setTypeface(myTypeface);
		etBefore.setTypeface(myTypeface);
		etAfter.setTypeface(myTypeface);
		etReduce.setTypeface(myTypeface);
		etInfact.setTypeface(myTypeface);
		btCalc = (Button) findViewById(R.id.BtnOK);
		btReset = (Button) findViewById(R.id.BtnCancel);
		btCalc.setOnClickListener(this);
		btReset.setOnClickListener(this);
	}

	@Override
	public boolean onCreateOptionsMenu(Menu menu) {
		// Item ids 1 to 4 set here are the values onOptionsItemSelected switches on.
		MenuItem mHelp = menu.add(0, 1, 1, "帮助");
		mHelp.setIcon(android.R.drawable.ic_menu_help);
		MenuItem mTax = menu.add(0, 2, 2, "个税知识");
		mTax.setIcon(android.R.drawable.ic_menu_view);
		MenuItem mShare = menu.add(0, 3, 3, "分享");
		mShare.setIcon(android.R.drawable.ic_menu_share);
		MenuItem mClose = menu.add(0, 4, 4, "关闭");
		mClose.setIcon(android.R.drawable.ic_menu_info_details);
		return super.onCreateOptionsMenu(menu);
	}

	@Override
	public boolean onOptionsItemSelected(MenuItem item) {
		Intent intent;
		switch (item.getItemId()) {
		case 1:
			// item_pos 1 makes CalendarTaxMenuOptions show the formula help text, and 2 makes it
			// show the chapter list.
			intent = new Intent(this, CalendarTaxMenuOptions.class);
			intent.putExtra("item_pos", 1);
			startActivity(intent);
			break;
		case 2:
			intent = new Intent(this, CalendarTaxMenuOptions.class);
			intent.putExtra("item_pos", 2);
			startActivity(intent);
			break;
		case 3:
			intent = new Intent(Intent.ACTION_SEND);
			intent.setType("text/plain");
			intent.putExtra(Intent.EXTRA_SUBJECT, "个税计算");
			intent.putExtra(
					Intent.EXTRA_TEXT,
					"点点万年历，是一款风格简朴而又功能强大的小软件，本着贴近生活，为民服务的宗旨，除"
							+ "了基本的年历信息，还涵盖了日期推算、车票抢订、个税计算、常用号码等"
							+ "灰常实用的功能。");
			// The chooser lets the user pick the receiving app and uses this activity's title as
			// its heading.
			startActivity(Intent.createChooser(intent, getTitle()));
			break;
		case 4:
			this.finish();
			break;
		}
		return super.onOptionsItemSelected(item);
	}

	@Override
	public void onClick(View v) {
		switch (v.getId()) {
		case R.id.BtnCancel:
			// Reset clears every field, including the computed results.
			etAfter.setText("");
			etBefore.setText("");
			etIncome.setText("");
			etInfact.setText("");
			etInsure.setText("");
			etReduce.setText("");
			closeKeyBoard();// 关闭软键盘
			break;
		case R.id.BtnOK:
			// Both inputs are checked before parsing. Each failure shows a toast with the app's
			// background and returns, leaving earlier results untouched.
			if (TextUtils.isEmpty(etIncome.getText())) {
				Toast toast = Toast.makeText(CalendarTaxCaculate.this,
						R.string.income_str, Toast.LENGTH_SHORT);
				LinearLayout mll = (LinearLayout) toast.getView();
				mll.setBackgroundResource(R.drawable.toastbg);
				toast.show();
				return;
			}
			if (TextUtils.isEmpty(etInsure.getText())) {
				Toast toast = Toast.makeText(CalendarTaxCaculate.this,
						R.string.insure_str, Toast.LENGTH_SHORT);
				LinearLayout mll = (LinearLayout) toast.getView();
				mll.setBackgroundResource(R.drawable.toastbg);
				toast.show();
				return;
			}
			int income;
			int insure;
			try {
				// Integer.valueOf rejects decimals, letters and values beyond int range. The
				// surrounding catch turns any of these into an error toast.
				income = Integer.valueOf(etIncome.getText().toString().trim());
				insure = Integer.valueOf(etInsure.getText().toString().trim());
			} catch (Exception e) {
				Toast toast = Toast.makeText(CalendarTaxCaculate.this,
						R.string.input_errors, 1000);
				LinearLayout mll = (LinearLayout) toast.getView();
				mll.setBackgroundResource(R.drawable.toastbg);
				toast.show();
				return;
			}
			// 按起征点2000计算个税
			int beforeTax = income - insure - 2000;
			// Old table, allowance 2000. Example: income 7000 and insurance 1000 give taxable
			// 4000, which falls in the 2000 to 5000 bracket, so the tax is 4000*0.15-125 = 475.
			// Taxable zero or below falls to the final else and shows ￥0.
			if (beforeTax > 0 && beforeTax <= 500) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.05));
			} else if (beforeTax > 500 && beforeTax <= 2000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.1 - 25));
			} else if (beforeTax > 2000 && beforeTax <= 5000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.15 - 125));
			} else if (beforeTax > 5000 && beforeTax <= 20000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.2 - 375));
			} else if (beforeTax > 20000 && beforeTax <= 40000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.25 - 1375));
			} else if (beforeTax > 40000 && beforeTax <= 60000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.3 - 3375));
			} else if (beforeTax > 60000 && beforeTax <= 80000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.35 - 6375));
			} else if (beforeTax > 80000 && beforeTax <= 100000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.4 - 10375));
			} else if (beforeTax > 100000) {
				etBefore.setText("￥"
						+ Math.round(beforeTax * 0.45 - 15375));
			} else {
				etBefore.setText("￥0");
			}
			// 按起征点3500计算个税
			beforeTax = income - insure - 3500;
			// New table, allowance 3500. Same example: 7000-1000-3500 = 2500, in the 1500 to 4500
			// bracket, gives 2500*0.1-105 = 145.
			if (beforeTax > 0 && beforeTax <= 1500) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.03));
			} else if (beforeTax > 1500 && beforeTax <= 4500) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.1 - 105));
			} else if (beforeTax > 4500 && beforeTax <= 9000) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.2 - 555));
			} else if (beforeTax > 9000 && beforeTax <= 35000) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.25 - 1005));
			} else if (beforeTax > 35000 && beforeTax <= 55000) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.3 - 2755));
			} else if (beforeTax > 55000 && beforeTax <= 80000) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.35 - 5505));
			} else if (beforeTax > 80000) {
				etAfter.setText("￥"
						+ Math.round(beforeTax * 0.45 - 13505));
			} else {
				etAfter.setText("￥0");
			}

			// Both tax fields were just written with a ￥ prefix, so the text after it parses as a
			// number; the example gives 475-145 = 330 saved.
			etReduce.setText("￥"
					+ Math.round(java.lang.Float.valueOf(etBefore.getText().toString().substring(etBefore.getText().toString().indexOf("￥") + 1))
							- java.lang.Float.valueOf(etAfter.getText().toString().substring(etAfter.getText().toString().indexOf("￥") + 1))));
			// Net pay is income - insurance - new-table tax, read from the field texts; the
			// example gives 7000-1000-145 = 5855.
			etInfact.setText("￥"
					+ Math.round((java.lang.Float.valueOf(etIncome.getText().toString())
							- java.lang.Float.valueOf(etInsure.getText().toString())
							- java.lang.Float.valueOf(etAfter.getText().toString().substring(etAfter.getText().toString().indexOf("￥") + 1)))));
			closeKeyBoard();// 关闭软键盘
			break;
		}
	}


	/**
	 * 关闭软键盘
	 */
	private void closeKeyBoard() {
		// Hides the soft keyboard using the window tokens of the income and insurance fields; this
		// is skipped if the service is unavailable.
		InputMethodManager imm = (InputMethodManager) getSystemService(Context.INPUT_METHOD_SERVICE);
		if (imm != null) {
			imm.hideSoftInputFromWindow(etInsure.getWindowToken(), 0);
			imm.hideSoftInputFromWindow(etIncome.getWindowToken(), 0);
		}
	}

}
