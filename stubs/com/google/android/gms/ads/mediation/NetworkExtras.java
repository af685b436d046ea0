package com.google.android.gms.ads.mediation;

/**
 * Stand-in for Google Mobile Ads' NetworkExtras marker interface.
 */
public interface NetworkExtras {
}
