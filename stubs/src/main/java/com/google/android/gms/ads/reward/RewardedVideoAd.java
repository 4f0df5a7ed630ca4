package com.google.android.gms.ads.reward;

/**
 * Stand-in for the ad SDK's rewarded video ad. The apps show it without loading it, so here a show
 * needs no load; it only counts what a user would have seen.
 */
public class RewardedVideoAd {
    private int shownCount;

    public void show() {
        shownCount++;
    }

    public int getShownCount() {
        return shownCount;
    }
}
