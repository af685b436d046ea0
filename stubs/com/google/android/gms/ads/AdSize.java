package com.google.android.gms.ads;

/**
 * Stand-in for Google Mobile Ads' AdSize: the banner's height in dp.
 */
public class AdSize {
	/**
	 * Only the 50 dp height is kept; the real BANNER is also 320 dp wide.
	 */
	public static final AdSize BANNER = new AdSize(50);

	final int height;

	private AdSize(int height) {
		this.height = height;
	}
}
