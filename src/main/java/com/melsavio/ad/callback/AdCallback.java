package com.melsavio.ad.callback;

import android.view.View;

import java.util.List;

/**
 * events listener for native ad*/
public interface AdCallback {
    void onAdLoaded();

    void onAdViewReady(View adView);

    /**
     * renderNativeAds calls only this, and only when at least one view exists.
     */
    void onAdViewsReady(List<View> adViews);

    void onAdFailed();
}
