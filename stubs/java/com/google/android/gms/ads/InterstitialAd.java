/*
 * Stand-in for Google's AdMob full-screen ad (ad services are not rebuilt here): there is no ad
 * server, so loadAd() loads nothing and the listener never hears of a loaded ad; show() only logs.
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

	public void setAdListener(AdListener listener) {
		// Nothing ever loads, so the listener is never told.
	}

	public void loadAd(AdRequest request) {
		Log.i("InterstitialAd", "loadAd " + adUnitId + ": no ad server here");
	}

	public void show() {
		Log.i("InterstitialAd", "show " + adUnitId + ": not loaded");
	}
}
