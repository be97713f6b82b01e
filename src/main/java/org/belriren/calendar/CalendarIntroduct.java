/*
 * Shows either the festival-plan text or the about screen, chosen by a "fesPlan" extra equal to
 * "fesPlan". The about screen also shows the installed version name and a tap target that opens
 * CalendarFeedBack.
 */
package org.belriren.calendar;

import android.app.Activity;
import android.content.Intent;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;
import android.view.View;
import android.view.Window;
import android.widget.TextView;

public class CalendarIntroduct extends Activity {

	private TextView mText, mVersion;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		
		if(getIntent() != null && "fesPlan".equals(getIntent().getStringExtra("fesPlan"))){
			// This is allowed after super.onCreate, because no content has been set yet.
			requestWindowFeature(Window.FEATURE_NO_TITLE);
			setContentView(R.layout.festival_plan);
			this.mText = (TextView)findViewById(R.id.plan);
			mText.setText("\t\t" + getString(R.string.fes_plan_str));
		}else{
			setContentView(R.layout.about_calendar);
			this.mText = (TextView) findViewById(R.id.text);
			this.mText.setText("\t\t" + getString(R.string.about_simple_calendar_str));
			mVersion = (TextView)findViewById(R.id.version);
			
			try {
				PackageManager pm = getPackageManager();
				// The lookup uses this app's own package name. If it throws, the version text and
				// the feedback click listener are both skipped, since they share this try block.
				PackageInfo pi = pm.getPackageInfo(getPackageName(), 0);
				mVersion.setText(getString(R.string.version_str) + pi.versionName);
				findViewById(R.id.email_id).setOnClickListener(new View.OnClickListener() {
					
					public void onClick(View v) {
						startActivity(new Intent(CalendarIntroduct.this, 
								CalendarFeedBack.class));
					}
				});
			} catch (PackageManager.NameNotFoundException e) {
				e.printStackTrace();
			}
		}
	}

}
