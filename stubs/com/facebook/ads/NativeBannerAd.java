package com.facebook.ads;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;

/**
 * Stand-in for the Facebook Audience Network SDK's NativeBannerAd. No network: a load is answered
 * on the main thread's next turn with a placeholder ad (onAdLoaded), or NO_FILL without a
 * placement id.
 */
public class NativeBannerAd implements Ad {

    private final String placementId;
    private NativeAdListener adListener;

    public NativeBannerAd(Context context, String placementId) {
        this.placementId = placementId;
    }

    public void setAdListener(NativeAdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd() {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                if (adListener == null) {
                    return;
                }
                if (!TextUtils.isEmpty(placementId)) {
                    adListener.onAdLoaded(NativeBannerAd.this);
                } else {
                    adListener.onError(NativeBannerAd.this, AdError.NO_FILL);
                }
            }
        });
    }
}
