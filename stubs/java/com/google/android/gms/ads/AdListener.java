/*
 * Stand-in for Google's AdMob ad listener (ad services are not rebuilt here): told when an ad has
 * loaded.
 */
package com.google.android.gms.ads;

public abstract class AdListener {
	public void onAdLoaded() {
	}
}
