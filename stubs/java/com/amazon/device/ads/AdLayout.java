/*
 * Stand-in for Amazon's banner ad view (ad services are not rebuilt here): there is no ad server,
 * so every load reports onAdFailedToLoad to its listener.
 */
package com.amazon.device.ads;

import android.content.Context;
import android.view.View;

public class AdLayout extends View {
	AdListener listener;

	public AdLayout(Context context) {
		super(context);
	}

	public void setListener(AdListener listener) {
		this.listener = listener;
	}

	public boolean loadAd(AdTargetingOptions options) {
		if (listener != null) {
			listener.onAdFailedToLoad(this, new AdError("No ad server here"));
		}
		return false;
	}
}
