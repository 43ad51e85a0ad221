package com.melsavio.ad.helper;

import android.content.Context;
import android.util.Log;

import com.melsavio.ad.AdConfig;
import com.melsavio.ad.AdManager;
import com.melsavio.ad.EventTracker;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.InterstitialAd;

/**
 * Holds one interstitial for the whole process. Each loadInterstitial call replaces it and its
 * listener.
 */
public class InterstitialAdHelper {

    private static final String TAG = "InterstitialAdHelper";
    private static final boolean DEBUG = AdManager.debugMode;

    private static InterstitialAd interstitialAd;

    /**
     * load a insertional ad.
     */
    public static void loadInterstitial(final Context context) {
        // Needs a config stored by init(); its adUnitId is used for the interstitial.
        AdConfig adConfig = AdManager.getInstance().getAdConfig();
        interstitialAd = new InterstitialAd(context);

        if (DEBUG) {
            Log.d(TAG, "admob_inter_id = " + adConfig.getAdUnitId());
        }

        interstitialAd.setAdUnitId(adConfig.getAdUnitId());

        interstitialAd.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                if (AdManager.getInstance().getAdListener() != null) {
                    AdManager.getInstance().getAdListener().onAdLoaded();
                }
                if (DEBUG) {
                    Log.d(TAG, "admobe_inter onAdLoadedSuccess");
                }

                EventTracker.logEvent(context, "AD_INTERSTITIAL_LOAD_SUCCESS");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (AdManager.getInstance().getAdListener() != null) {
                    AdManager.getInstance().getAdListener().onAdFailed();
                }
                if (DEBUG) {
                    Log.d(TAG, "admobe_inter onAdFailedToLoad: errorCode = " + errorCode);
                }

                EventTracker.logEvent(context, "AD_INTERSTITIAL_LOAD_FAIL");
            }

            @Override
            public void onAdOpened() {
                if (AdManager.getInstance().getAdListener() != null) {
                    AdManager.getInstance().getAdListener().onAdOpened();
                }
                if (DEBUG) {
                    Log.d(TAG, "admobe_inter onAdOpened");
                }

                EventTracker.logEvent(context, "AD_INTERSTITIAL_SHOW");
            }

            @Override
            public void onAdClosed() {
                if (AdManager.getInstance().getAdListener() != null) {
                    AdManager.getInstance().getAdListener().onAdClosed();
                }
                // Closing starts the next load so that another ad is ready for the next show.
                reloadInterstitial(context);
                if (DEBUG) {
                    Log.d(TAG, "admobe_inter onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {
                if (AdManager.getInstance().getAdListener() != null) {
                    AdManager.getInstance().getAdListener().onAdLeftApplication();
                }
                if (DEBUG) {
                    Log.d(TAG, "admobe_inter onAdLeftApplication");
                }

                EventTracker.logEvent(context, "AD_INTERSTITIAL_CLICK");
            }
        });

        // interstitialAd is non-null by this point, so reload requests an ad instead of calling
        // back into this method.
        reloadInterstitial(context);
    }

    public static void reloadInterstitial(final Context context) {
        // The first call creates the ad through loadInterstitial, which comes back here exactly
        // once.
        if (interstitialAd == null) {
            loadInterstitial(context);
            return;
        }
        AdRequest.Builder builder = AdManager.getInstance().createAdRequestBuilder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String s : AdManager.TEST_DEVICE_IDS) {
            builder.addTestDevice(s);
        }
        AdRequest request = builder.build();

        interstitialAd.loadAd(request);
    }

    public static void showInterstitial(final Context context) {
        if (!AdManager.getInstance().isInitialized()) {
            return;
        }
        // With no ad ready, one is requested now and nothing is shown this time.
        if (isLoaded()) {
            interstitialAd.show();
        } else {
            reloadInterstitial(context);
        }
    }

    /**
     * False before the first load and while a request is still in flight.
     */
    public static boolean isLoaded() {
        return interstitialAd != null && interstitialAd.isLoaded();
    }
}
