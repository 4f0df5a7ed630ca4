package com.beltero.peribahasalengkap;

import android.app.Activity;
import android.content.Context;
import android.content.Intent;

import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdView;
import com.google.android.gms.ads.InterstitialAd;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardedVideoAd;

/**
 * Class that create and control ads
 */

public class AdManager
{

    /**
     * Null until setUpInterstitialAd runs, and every method that shows or loads it dereferences
     * it, so that setup must come first.
     */
    static InterstitialAd ad;
    static RewardedVideoAd videoAd;

    /**
     * Read on every load call, so changing it only affects requests made afterwards.
     */
    static boolean ENBALE_TEST = false;

    /**
     * Method that setup the banner and listening error
     *
     * @param activity currant instance
     */
    static void setUpBanner(final Activity activity)
    {
        final AdView adView = activity.findViewById(R.id.adView);
        loadBanner(adView, activity);

        // A failed banner load requests again straight away, so loading repeats until one
        // succeeds.
        adView.setAdListener(new AdListener()
        {
            @Override
            public void onAdFailedToLoad(int i)
            {
                loadBanner(adView,activity);
            }
        });

    }

    /**
     * Method that set up an Interstitial ad and listening when it close
     *
     * @param activity currant instance
     */
    static void setUpInterstitialAd(final Activity activity)
    {
        ad = new InterstitialAd(activity);
        videoAd = MobileAds.getRewardedVideoAdInstance(activity);
        ad.setAdUnitId(activity.getString(R.string.AdmobFullScreenAdsID));
        loadAd(activity);

        ad.setAdListener(new AdListener()
        {
            @Override
            public void onAdClosed() {
                super.onAdClosed();
                // Reloads on close so a fresh ad is ready for the next show.
                loadAd(activity);
            }
        });
    }

    /**
     * Method that shows an Interstitial ad if one is loaded and starts the intent once it is closed
     *
     * @param i the intent that will perform
     * @param c currant context
     */
    static void showIntentAds(final Intent i, final Context c) {

        // When no ad is loaded, the intent starts at once without waiting.
        if (ad.isLoaded())
        {
            ad.show();
            // Replaces the reload-only listener from setUpInterstitialAd until this ad closes,
            // then puts it back, so later closes do not start the intent again.
            final AdListener reload = ad.getAdListener();
            ad.setAdListener(new AdListener()
            {
                @Override
                public void onAdClosed()
                {
                    super.onAdClosed();
                    // The cast requires the context passed in to be an Activity.
                    loadAd((Activity) c);
                    c.startActivity(i);
                    ad.setAdListener(reload);
                }
            });


        } else
            c.startActivity(i);
    }

    /**
     * Method that start the ad loading, considering it as test or not
     *
     * @param activity currant instance
     */
    private static void loadAd(Activity activity)
    {
        if (ENBALE_TEST)
        {
            ad.loadAd(new AdRequest.Builder()
                    .addTestDevice(activity.getString(R.string.test_device))
                    .build());
        }
        else
        {
            ad.loadAd(new AdRequest.Builder().build());
        }
    }

    /**
     * Method that start the ad loading, considering it as test or not
     *
     * @param adView the place any banner will display on
     * @param activity currant context
     */
    private static void loadBanner(AdView adView, Context activity)
    {
        if (ENBALE_TEST)
        {
            adView.loadAd(new AdRequest.Builder().addTestDevice(activity.getString(R.string.test_device)).build());
        }
        else
        {
            adView.loadAd(new AdRequest.Builder().build());
        }
    }

}
