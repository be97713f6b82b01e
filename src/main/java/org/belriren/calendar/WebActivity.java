/*
 * Shows one of two bundled HTML pages, the service agreement or the privacy policy, chosen by the
 * screen title. The title comes from the "title" extra, or from the intent's data string when that
 * extra is empty. The back image closes the activity.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Intent;
import android.os.Bundle;
import android.text.TextUtils;
import android.view.View;
import android.view.View.OnClickListener;
import android.webkit.WebView;
import android.widget.ImageView;
import android.widget.TextView;

/**
 * 关于我们->服务协议(隐私政策)
 */
public class WebActivity extends Activity {
	private ImageView about_backImage;
	private TextView title;
	private WebView webview;
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_web);

		about_backImage = (ImageView) findViewById(R.id.about_backImage);
		title = (TextView) findViewById(R.id.title);
		webview = (WebView) findViewById(R.id.webview);
		// GBK is set as the default encoding for asset pages that declare no charset.
		webview.getSettings().setDefaultTextEncodingName("gbk");
		Intent it = getIntent();
		String titlename = it.getStringExtra("title");
		if (TextUtils.isEmpty(titlename)) {
			titlename = it.getDataString();
		}
		title.setText(titlename);
		// The match is exact. Any other title is still shown, but no page is loaded.
		if ("服务协议".equals(titlename)) {
			webview.loadUrl("file:///android_asset/fuwu.html");
		} else if ("隐私政策".equals(titlename)) {
			webview.loadUrl("file:///android_asset/yinsi.html");
		}
		about_backImage.setOnClickListener(new OnClickListener() {

			@Override
			public void onClick(View v) {
				finish();
			}
		});
	}
}
