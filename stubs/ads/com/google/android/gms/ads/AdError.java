/*
 * Stand-in for Google Mobile Ads: an ad error.
 */
package com.google.android.gms.ads;

/**
 * Carries no code or message, unlike the real AdError.
 */
public class AdError {
}
