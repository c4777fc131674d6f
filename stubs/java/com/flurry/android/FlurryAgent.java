/*
 * Stand-in for the Flurry analytics and ads agent. Its service is not rebuilt here: each call is
 * logged through android.util.Log and nothing is sent.
 */
package com.flurry.android;

import android.content.Context;
import android.util.Log;

public class FlurryAgent {
	static final String TAG = "FlurryAgent";

	public static void init(Context context, String apiKey) {
		Log.i(TAG, "init " + apiKey);
	}

	public static void setCaptureUncaughtExceptions(boolean capture) {
		Log.i(TAG, "setCaptureUncaughtExceptions " + capture);
	}

	public static void onStartSession(Context context) {
		Log.i(TAG, "onStartSession");
	}

	public static void onEndSession(Context context) {
		Log.i(TAG, "onEndSession");
	}

	public static void logEvent(String event) {
		Log.i(TAG, "logEvent " + event);
	}
}
