/*
 * Callbacks for a banner ad: loaded with its view, failed, or opened.
 */
package com.melsavio.ad.callback;

import com.google.android.gms.ads.AdView;

/**
 * events listener for a banner ad*/
public interface BannerCallback {
    void onBannerLoaded(AdView adView);

    void onBannerFailed();

    void onBannerOpened();
}
