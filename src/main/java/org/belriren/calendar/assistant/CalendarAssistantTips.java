/*
 * Activity that shows a static tips screen, inflating the tips layout and filling its text view
 * from a string resource.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import org.belriren.calendar.R;

public class CalendarAssistantTips extends Activity {

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.tips_view);
		TextView tips = (TextView) findViewById(R.id.tips);
		tips.setText(R.string.tip_str);
	}

}
