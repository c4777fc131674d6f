/*
 * Stand-in for Amazon's ad targeting options (ad services are not rebuilt here).
 */
package com.amazon.device.ads;

public class AdTargetingOptions {
}
