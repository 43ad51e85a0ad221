package com.google.android.gms.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

/**
 * Stand-in for the Google Mobile Ads SDK's InterstitialAd. No network: a load that an ad fills
 * (see MobileAds) is ready on the main thread's next turn (onAdLoaded); show() of a ready ad reports onAdOpened,
 * then onAdClosed, and the ad is used up.
 */
public class InterstitialAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private String adUnitId;
    private AdListener adListener;
    private boolean loaded;

    public InterstitialAd(Context context) {
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = MobileAds.loadError(adUnitId);
                loaded = error == 0;
                if (adListener == null) {
                    return;
                }
                if (loaded) {
                    adListener.onAdLoaded();
                } else {
                    adListener.onAdFailedToLoad(error);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (adListener != null) {
                    // No full-screen ad is drawn in this stub, so onAdClosed follows at once; the
                    // SDK reports it only when the user dismisses the ad.
                    adListener.onAdOpened();
                    adListener.onAdClosed();
                }
            }
        });
    }
}
