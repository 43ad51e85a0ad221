/*
 * Keeps a queue of loaded Facebook native banner ads for each placement and hands them out one at
 * a time. requestAd sends each request and registers a listener that appends the ad to its
 * placement's list on load. showFacebookAd takes the head of that list and renders it. The
 * application context is shared state set by loadFacebookAd and needed by every request, so
 * preloadFacebookAd does nothing until a load has run. Failed requests are only logged and leave
 * the lists unchanged.
 */
package com.melsavio.ad.helper;

import android.content.Context;
import android.util.Log;
import android.view.View;
import android.view.ViewGroup;

import com.facebook.ads.Ad;
import com.facebook.ads.AdError;
import com.facebook.ads.NativeAdListener;
import com.facebook.ads.NativeBannerAd;
import com.facebook.ads.NativeBannerAdView;
import com.melsavio.ad.AdManager;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;

/**
 * Facebook native banners, kept per placement id. loadFacebookAd requests ads and keeps the
 * context; showFacebookAd puts the oldest loaded ad of a placement into the container and uses it
 * up; preloadFacebookAd requests one more for the next show.
 */
public class FacebookAdHelper {

    private static final String TAG = "FacebookAdHelper";
    /**
     * Taken from AdManager.debugMode when this class is initialized.
     */
    private static final boolean DEBUG = AdManager.debugMode;

    private static final FacebookAdHelper INSTANCE = new FacebookAdHelper();

    private Context context;
    /**
     * Maps a placement id to its loaded ads in load order; a list is created on the first load for
     * its placement, and an entry is removed once it is shown.
     */
    private final HashMap<String, List<NativeBannerAd>> loadedAds = new HashMap<>();

    public static FacebookAdHelper getInstance() {
        return INSTANCE;
    }

    /**
     * A count of 1 or less makes a single request.
     */
    public void loadFacebookAd(Context context, String placementId, int requestCount) {
        if (context == null) {
            return;
        }
        // The application context is kept rather than the caller's, so a held reference does not
        // keep an Activity alive.
        this.context = context.getApplicationContext();
        // Math.max makes a count of 0 or a negative count still send one request; a count of 3
        // sends three.
        for (int i = 0; i < Math.max(1, requestCount); i++) {
            requestAd(placementId);
        }
    }

    /**
     * Does nothing before the first loadFacebookAd, which supplies the context.
     */
    public void preloadFacebookAd(String placementId) {
        if (context != null) {
            requestAd(placementId);
        }
    }

    /**
     * With no loaded ad for the placement the container is left as it is.
     */
    public void showFacebookAd(String placementId, ViewGroup container) {
        List<NativeBannerAd> ads = loadedAds.get(placementId);
        if (container == null || ads == null || ads.isEmpty()) {
            return;
        }
        // Removing index 0 shows ads in the order they loaded, and each ad is shown only once.
        NativeBannerAd ad = ads.remove(0);
        container.removeAllViews();
        container.addView(NativeBannerAdView.render(container.getContext(), ad, NativeBannerAdView.Type.HEIGHT_100));
        container.setVisibility(View.VISIBLE);
    }

    private void requestAd(final String placementId) {
        final NativeBannerAd ad = new NativeBannerAd(context, placementId);
        ad.setAdListener(new NativeAdListener() {
            @Override
            public void onError(Ad a, AdError adError) {
                if (DEBUG) {
                    Log.d(TAG, "fb_native_banner onError " + adError.getErrorMessage());
                }
            }

            @Override
            public void onAdLoaded(Ad a) {
                List<NativeBannerAd> ads = loadedAds.get(placementId);
                if (ads == null) {
                    ads = new ArrayList<>();
                    loadedAds.put(placementId, ads);
                }
                ads.add(ad);
            }

            @Override
            public void onAdClicked(Ad a) {
            }

            @Override
            public void onLoggingImpression(Ad a) {
            }

            @Override
            public void onMediaDownloaded(Ad a) {
            }
        });
        ad.loadAd();
    }
}
