/*
 * Stand-in for Amazon's ad error (ad services are not rebuilt here).
 */
package com.amazon.device.ads;

public class AdError {
	final String message;

	AdError(String message) {
		this.message = message;
	}

	public String getMessage() {
		return message;
	}
}
