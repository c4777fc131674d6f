/*
 * Stand-in for Google's AdMob full-screen ad (ad services are not rebuilt here): there is no ad
 * to show, so show() only logs.
 */
package com.google.android.gms.ads;

import android.content.Context;
import android.util.Log;

public class InterstitialAd {
	String adUnitId;

	public InterstitialAd(Context context) {
	}

	public void setAdUnitId(String adUnitId) {
		this.adUnitId = adUnitId;
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId + ": no ad server here");
	}
}
