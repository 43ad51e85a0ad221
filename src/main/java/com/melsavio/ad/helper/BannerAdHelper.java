package com.melsavio.ad.helper;

import android.content.Context;
import android.text.TextUtils;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.melsavio.ad.AdManager;
import com.melsavio.ad.EventTracker;
import com.melsavio.ad.callback.BannerCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.AdSize;
import com.google.android.gms.ads.AdView;

import java.util.HashMap;

/**
 * One helper is cached per ad unit id. Repeated loads reuse it, but each load still builds a fresh
 * AdView.
 */
public class BannerAdHelper {

    private static final String TAG = "BannerAdHelper";
    /**
     * Captured when the class loads; later changes to AdManager.debugMode are not seen.
     */
    private static final boolean DEBUG = AdManager.debugMode;

    private String adUnitId;
    private boolean adLoaded;

    private static HashMap<String, BannerAdHelper> bannerCache = new HashMap<>();

    public static void loadBanner(final Context context, String adUnitId, final ViewGroup adViewContainer,
                                  final int widthDp, final int heightDp, final BannerCallback callback) {
        if (!AdManager.getInstance().isInitialized()) {
            return;
        }

        BannerAdHelper bannerAd = null;
        // An empty id is never looked up, so each such call creates a new helper that replaces the
        // cached entry.
        if (!TextUtils.isEmpty(adUnitId) && bannerCache.containsKey(adUnitId)) {
            bannerAd = bannerCache.get(adUnitId);
        }
        if (bannerAd == null) {
            bannerAd = new BannerAdHelper();
            bannerCache.put(adUnitId, bannerAd);
        }

        // Logged at error level on every call, not only in debug mode.
        Log.e(TAG, "isGoogleChannel " + ChannelChecker.checkGoogleChannel());
        bannerAd.renderBanner(context, adUnitId, adViewContainer, widthDp, heightDp, callback);
    }

    public void renderBanner(final Context context, String adUnitId, final ViewGroup adViewContainer,
                             final int widthDp, final int heightDp, final BannerCallback callback) {
        this.adUnitId = adUnitId;
        // Not kept in the cached helper, which would hold the activity through it.
        final AdView adView = new AdView(context);
        // Both sizes must be positive to be used; otherwise SMART_BANNER applies.
        if (widthDp > 0 && heightDp > 0) {
            AdSize adSize = new AdSize(widthDp, heightDp);
            adView.setAdSize(adSize);
        } else {
            adView.setAdSize(AdSize.SMART_BANNER);
        }

        if (DEBUG) {
            Log.d(TAG, "admob_banner_id = " + adUnitId);
        }

        adView.setAdUnitId(this.adUnitId);

        // Requests from the listed devices receive test ads.
        AdRequest.Builder builder = AdManager.getInstance().createAdRequestBuilder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");
        for (String s : AdManager.TEST_DEVICE_IDS) {
            builder.addTestDevice(s);
        }
        AdRequest request = builder.build();

        adView.loadAd(request);

        adView.setAdListener(new AdListener() {
            @Override
            public void onAdLoaded() {
                adLoaded = true;
                if (callback != null) {
                    callback.onBannerLoaded(adView);
                }
                if (DEBUG) {
                    Log.d(TAG, "admob_banner onAdLoadedSuccess");
                }
                if (adViewContainer != null) {
                    adViewContainer.setVisibility(View.VISIBLE);
                }

                EventTracker.logEvent(context, "AD_BANNER_LOAD_SUCCESS");
            }

            @Override
            public void onAdFailedToLoad(int errorCode) {
                if (callback != null) {
                    callback.onBannerFailed();
                }
                if (DEBUG) {
                    Log.d(TAG, "admob_banner onAdFailedToLoad errorCode = " + errorCode);
                }
                if (adViewContainer != null) {
                    adViewContainer.setVisibility(View.GONE);
                }

                EventTracker.logEvent(context, "AD_BANNER_LOAD_FAIL");
            }

            @Override
            public void onAdOpened() {
                if (callback != null) {
                    callback.onBannerOpened();
                }
                if (DEBUG) {
                    Log.d(TAG, "admob_banner onAdOpened");
                }

                EventTracker.logEvent(context, "AD_BANNER_CLICK");
            }

            @Override
            public void onAdClosed() {

                if (DEBUG) {
                    Log.d(TAG, "admob_banner onAdClosed");
                }
            }

            @Override
            public void onAdLeftApplication() {

                if (DEBUG) {
                    Log.d(TAG, "admob_banner onAdLeftApplication");
                }
            }
        });

        // The container stays hidden until onAdLoaded shows it, and a failed load keeps it hidden.
        adViewContainer.removeAllViews();
        adViewContainer.addView(adView);
        adViewContainer.setVisibility(View.GONE);
    }

}
