/*
 * Stand-in for Google Mobile Ads: the state handed over when initialization completes.
 */
package com.google.android.gms.ads.initialization;

/**
 * No adapter status map, unlike the real interface.
 */
public interface InitializationStatus {
}
