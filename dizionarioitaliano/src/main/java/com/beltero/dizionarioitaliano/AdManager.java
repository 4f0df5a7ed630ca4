/*
 * Sets up a banner and a shared full-screen ad for the app, requesting each with a test device
 * when ENBALE_TEST is set. The banner requests again after every failed load, and the full-screen
 * ad reloads after every close. showIntentAds uses the full-screen ad to put an ad in front of an
 * intent, or skips straight to the intent when none is ready.
 */
package com.beltero.dizionarioitaliano;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

public class AdManager {
    static RewardedVideoAd videoAd;
    static InterstitialAd ad;
    /**
     * When true, loadAd and loadBanner add the id from R.string.test_device; otherwise their
     * requests are built with no options.
     */
    static boolean ENBALE_TEST = false;

    static void setUpBanner(final Activity activity) {
        final AdView adView = activity.findViewById(R.id.adView);
        loadBanner(adView, activity);
        // A failure triggers a new load with the same activity, so a failing banner keeps
        // requesting.
        adView.setAdListener(new AdListener(){
            @Override
            public void onAdFailedToLoad(int i) {
                loadBanner(adView, activity);
            }
        });
    }

    static void setUpInterstitialAd(final Activity activity) {
        ad = new InterstitialAd(activity);
        videoAd = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setAdUnitId(activity.getString(R.string.AdmobFullScreenAdsID));
        loadAd(activity);
        ad.setAdListener(new AdListener(){
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Loads the shared ad again after each close, so the next navigation can show it.
                loadAd(activity);
            }
        });
    }

    static void showIntentAds(final Intent intent, final Context context) {
        // Reads the ad created by setUpInterstitialAd; that call must come first, since ad is null
        // until then.
        if(ad.isLoaded()) {
            ad.show();
            // This replaces the listener set in setUpInterstitialAd until this ad closes: that
            // close reloads the ad, starts this intent and puts the reload-only listener back.
            final AdListener reload = ad.getAdListener();
            ad.setAdListener(new AdListener(){
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAd((Activity) context);
                    context.startActivity(intent);
                    ad.setAdListener(reload);
                }
            });
        } else {
            // Without a ready ad the intent starts at once, and no new request is sent from here.
            context.startActivity(intent);
        }
    }

    private static void loadAd(Activity activity) {
         if(ENBALE_TEST) {
             ad.loadAd(new AdRequest.Builder()
                     .addTestDevice(activity.getString(R.string.test_device))
                     .build());
         } else {
             ad.loadAd(new AdRequest.Builder().build());
         }
    }


    private static void loadBanner(AdView adView, Context context) {
             if(ENBALE_TEST) {
             adView.loadAd(new AdRequest.Builder()
                     .addTestDevice(context.getString(R.string.test_device))
                     .build());
            } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
