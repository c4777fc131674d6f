/*
 * Stand-in for Amazon's ad listener (ad services are not rebuilt here).
 */
package com.amazon.device.ads;

public interface AdListener {
	void onAdCollapsed(AdLayout view);
	void onAdExpanded(AdLayout view);
	void onAdFailedToLoad(AdLayout view, AdError error);
	void onAdLoaded(AdLayout view, AdProperties properties);
}
