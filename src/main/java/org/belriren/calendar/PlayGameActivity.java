package org.belriren.calendar;

import android.app.Activity;
import android.os.Bundle;
import android.webkit.WebView;
import android.widget.TextView;

/**
 * Plays one web game: shows the "gameName" extra as the title and loads the "strUrl" extra.
 */
public class PlayGameActivity extends Activity {

	@Override
	public void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.activity_play_game);
		((TextView) findViewById(R.id.title)).setText(getIntent().getStringExtra("gameName"));
		WebView webView = (WebView) findViewById(R.id.webview);
		// 小游戏需要JavaScript
		webView.getSettings().setJavaScriptEnabled(true);
		webView.loadUrl(getIntent().getStringExtra("strUrl"));
	}
}
