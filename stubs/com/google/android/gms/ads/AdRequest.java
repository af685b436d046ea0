package com.google.android.gms.ads;

import com.google.android.gms.ads.mediation.NetworkExtras;

/**
 * Stand-in for Google Mobile Ads' AdRequest and its Builder; it only carries the extras.
 */
public class AdRequest {
	private final NetworkExtras extras;

	private AdRequest(NetworkExtras extras) {
		this.extras = extras;
	}

	public static class Builder {
		private NetworkExtras extras;

		public Builder addNetworkExtras(NetworkExtras extras) {
			// A later call replaces earlier extras; the real builder keeps one entry per network
			// class.
			this.extras = extras;
			return this;
		}

		public AdRequest build() {
			return new AdRequest(extras);
		}
	}
}
