/*
 * Stand-in for Google Mobile Ads: a reward that a rewarded ad grants.
 */
package com.google.android.gms.ads.rewarded;

public interface RewardItem {
}
