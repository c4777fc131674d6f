/*
 * Stand-in for Amazon's ad registration (ad services are not rebuilt here): it only logs.
 */
package com.amazon.device.ads;

import android.util.Log;

public class AdRegistration {
	public static void enableLogging(boolean enable) {
		Log.i("AdRegistration", "enableLogging " + enable);
	}

	public static void setAppKey(String appKey) {
		Log.i("AdRegistration", "setAppKey " + appKey);
	}
}
