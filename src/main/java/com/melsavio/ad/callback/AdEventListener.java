/*
 * Callbacks for the interstitial's load, failure, open, close and leave-app events, one method per
 * event.
 */
package com.melsavio.ad.callback;

/**
 * events listener for the interstitial ad*/
public interface AdEventListener {
    void onAdLoaded();

    void onAdFailed();

    void onAdOpened();

    void onAdClosed();

    void onAdLeftApplication();
}
