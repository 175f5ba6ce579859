/*
 * Stand-in for Google Mobile Ads: an error while loading an ad.
 */
package com.google.android.gms.ads;

/**
 * Adds nothing; the real LoadAdError adds response info.
 */
public class LoadAdError extends AdError {
}
