package com.google.android.gms.ads;

/**
 * Stand-in for the ad SDK's AdListener: the callbacks that the apps override or that the
 * stand-in ads send.
 */
public abstract class AdListener {
    public void onAdFailedToLoad(int errorCode) {
    }

    public void onAdOpened() {
    }

    public void onAdClosed() {
    }
}
