package com.google.android.gms.ads.mediation.admob;

import android.os.Bundle;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Stand-in for Google Mobile Ads' AdMobExtras: holds the extras bundle.
 */
public class AdMobExtras implements NetworkExtras {
	/**
	 * Stored but never readable here; the real class returns it from getExtras.
	 */
	private final Bundle extras;

	public AdMobExtras(Bundle extras) {
		this.extras = extras;
	}
}
