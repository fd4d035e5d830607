package com.google.android.gms.ads.reward;

import android.content.Context;

import com.google.android.gms.ads.AdRequest;

/**
 * Stand-in for the ads SDK's rewarded video ad. There is no ad service here, so a load finds no
 * ad and isLoaded() stays false; only a test's own call to makeReadyForTest() readies one.
 */
public class RewardedVideoAd {
    /** The SDK's error code for a load that found no ad. */
    static final int ERROR_CODE_NO_FILL = 3;
    private RewardedVideoAdListener listener;
    private boolean loaded;

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(String adUnitId, AdRequest request) {
        listener.onRewardedVideoAdFailedToLoad(ERROR_CODE_NO_FILL);
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void makeReadyForTest() {
        loaded = true;
        listener.onRewardedVideoAdLoaded();
    }

    /**
     * Drops the listener and any ready ad.
     */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    /**
     * Plays a ready ad to its end: opened, started, completed, rewarded, closed.
     */
    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        listener.onRewardedVideoAdOpened();
        listener.onRewardedVideoStarted();
        listener.onRewardedVideoCompleted();
        listener.onRewarded(new RewardItem());
        listener.onRewardedVideoAdClosed();
    }
}
