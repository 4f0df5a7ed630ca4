/*
 * Keeps one banner and one full-screen ad per app in static fields, loads each with or without a
 * test device, and reloads the banner after a failed load and the full-screen ad after each close.
 * setUpInterstitialAd must run before showIntentAds, which reads the shared ad field.
 * showIntentAds shows the ad if it is ready and opens the given intent, either at once or after
 * the ad closes.
 */
package com.beltero.administrativeterms;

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

    static InterstitialAd ad;
    static RewardedVideoAd videoAd;
    /**
     * When true, every banner and full-screen request adds the device id from
     * R.string.test_device.
     */
    static boolean ENBALE_TEST = false;

    static void setUpBanner(final Activity activity) {
        //loading main banner
        final AdView adView = activity.findViewById(R.id.adView);
        loadBanner(adView, activity);

        // Each failed load starts another request, so the banner keeps retrying until a load
        // succeeds.
        adView.setAdListener(new AdListener() {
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
        // Loading here lets the first showIntentAds call find an ad ready.
        loadAd(activity);

        ad.setAdListener(new AdListener() {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloading after each close keeps an ad ready for the next showIntentAds call.
                loadAd(activity);
            }
        });
    }

    static void showIntentAds(final Intent intent, final Context context) {
        //checking if ad is loaded
        if (ad.isLoaded()) {
            ad.show();
            // This replaces the listener from setUpInterstitialAd until the ad closes, so it must
            // reload too. The intent starts only after the ad closes, once; later closes go back to
            // the reload-only listener. context must be an Activity because of the cast.
            final AdListener reload = ad.getAdListener();
            ad.setAdListener(new AdListener() {
                @Override
                public void onAdClosed() {
                    super.onAdClosed();
                    loadAd((Activity) context);
                    context.startActivity(intent);
                    ad.setAdListener(reload);
                }
            });
        } else {
            // With no ad ready the intent starts at once, so navigation never waits for a load.
            context.startActivity(intent);
        }
    }

    private static void loadAd(Activity activity) {
        if (ENBALE_TEST) {
            ad.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.test_device)).build());
        } else {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    private static void loadBanner(AdView adView, Context context) {
        if (ENBALE_TEST) {
            adView.loadAd(new AdRequest.Builder().addTestDevice(context.getString(R.string.test_device)).build());
        } else {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }
}
