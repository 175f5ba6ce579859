/*
 * Stand-in for Google Mobile Ads' rewarded ad: it loads at once on the main looper, and showing it
 * opens and closes it without showing anything.
 */
package com.google.android.gms.ads.rewarded;

import android.app.Activity;
import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;

public class RewardedAd {
    private boolean mLoaded = false;

    public RewardedAd(Context context, String adUnitId) {
    }

    public void loadAd(AdRequest request, final RewardedAdLoadCallback callback) {
        new Handler(Looper.getMainLooper()).post(() -> {
            mLoaded = true;
            callback.onRewardedAdLoaded();
        });
    }

    public boolean isLoaded() {
        return mLoaded;
    }

    public void show(Activity activity, RewardedAdCallback callback) {
        mLoaded = false;
        callback.onRewardedAdOpened();
        callback.onRewardedAdClosed();
    }
}
