/*
 * Stand-in for Amazon's loaded-ad properties (ad services are not rebuilt here).
 */
package com.amazon.device.ads;

public class AdProperties {
}
