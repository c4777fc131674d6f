/*
 * Stand-in for the expansion-file downloader plug-in's activity. Its download needs Google Play's
 * licence check, which nothing can pass here: the check always refuses, the activity says so and
 * finishes without downloading.
 */
package com.unity3d.plugin.downloader;

import android.app.Activity;
import android.content.Context;
import android.os.Bundle;
import android.util.Log;
import android.widget.Toast;

public class UnityDownloaderActivity extends Activity {
	public static Context PackageContext;

	@Override
	protected void onCreate(Bundle savedInstanceState) {
		super.onCreate(savedInstanceState);
		String refusal = "Licence check refused: the expansion file was not downloaded";
		Log.e("UnityDownloaderActivity", refusal);
		Toast.makeText(this, refusal, Toast.LENGTH_LONG).show();
		finish();
	}
}
