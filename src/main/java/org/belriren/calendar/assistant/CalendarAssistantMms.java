/*
 * Activity that only runs the default creation step and sets no layout or content.
 */
package org.belriren.calendar.assistant;

import android.app.Activity;
import android.os.Bundle;

public class CalendarAssistantMms extends Activity {
	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
	}
}
