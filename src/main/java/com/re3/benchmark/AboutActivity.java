/*
 * Shows the About screen: on creation it inflates the about layout, puts the app name and version
 * in the window title, and writes name, a space and version into About_Text.
 */
package com.re3.benchmark;

import android.app.Activity;
import android.os.Bundle;
import android.widget.TextView;

import com.bribevel.engine.framework.REFramework;

/**
 * The About screen: the app's name and version.
 */
public class AboutActivity extends Activity {

	@Override protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		setContentView(R.layout.about);
		REFramework.SetAppNameAndVersionInTitle(this);
		((TextView) findViewById(R.id.About_Text)).setText(REFramework.GetAppName() + " " + REFramework.GetAppVersion());
	}
}
