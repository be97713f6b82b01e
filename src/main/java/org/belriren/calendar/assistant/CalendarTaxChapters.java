package org.belriren.calendar.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;

import org.belriren.calendar.R;

public class CalendarTaxChapters extends Activity {
	WebView webView;

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tax_item_web);
		webView = (WebView) findViewById(R.id.webHelp);
		Bundle bundle = getIntent().getExtras();
		if (bundle != null) {
			// BookName is a 1-based chapter number, so chapter 1 loads html/1.html from assets. If
			// the key is absent, getInt gives 0.
			String url = "file:///android_asset/html/"
					+ bundle.getInt("BookName") + ".html";
			webView.loadUrl(url);
		}
	}
}
