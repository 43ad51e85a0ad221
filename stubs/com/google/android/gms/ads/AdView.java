package com.google.android.gms.ads;

import android.content.Context;
import android.graphics.Color;
import android.os.Handler;
import android.os.Looper;
import android.view.Gravity;
import android.view.ViewGroup;
import android.widget.FrameLayout;
import android.widget.TextView;

/**
 * Stand-in for the Google Mobile Ads SDK's banner AdView. No network: a load, answered later on
 * the main thread, fills the view with a plain placeholder banner of the set size and reports
 * onAdLoaded; a load that no ad fills (see MobileAds) reports its error code.
 */
public class AdView extends FrameLayout {

    /**
     * A default size is used here, while the SDK's AdView throws IllegalStateException when loadAd
     * runs before setAdSize and setAdUnitId.
     */
    private AdSize adSize = AdSize.SMART_BANNER;
    private String adUnitId;
    private AdListener adListener;

    public AdView(Context context) {
        super(context);
    }

    public void setAdSize(AdSize adSize) {
        this.adSize = adSize;
    }

    public void setAdUnitId(String adUnitId) {
        this.adUnitId = adUnitId;
    }

    public void setAdListener(AdListener adListener) {
        this.adListener = adListener;
    }

    public void loadAd(AdRequest request) {
        new Handler(Looper.getMainLooper()).post(new Runnable() {
            @Override
            public void run() {
                int error = MobileAds.loadError(adUnitId);
                if (error != 0) {
                    if (adListener != null) {
                        adListener.onAdFailedToLoad(error);
                    }
                    return;
                }
                float density = getResources().getDisplayMetrics().density;
                TextView placeholder = new TextView(getContext());
                placeholder.setText("Ad");
                placeholder.setGravity(Gravity.CENTER);
                placeholder.setTextColor(Color.DKGRAY);
                placeholder.setBackgroundColor(0xFFFFE082);
                int width = adSize.getWidth() > 0 ? (int) (adSize.getWidth() * density) : ViewGroup.LayoutParams.MATCH_PARENT;
                // Automatic height is fixed at 50 dp here, while the SDK's smart banner is 32, 50
                // or 90 dp tall, depending on the screen height.
                int height = (int) ((adSize.getHeight() > 0 ? adSize.getHeight() : 50) * density);
                removeAllViews();
                addView(placeholder, new LayoutParams(width, height));
                if (adListener != null) {
                    adListener.onAdLoaded();
                }
            }
        });
    }
}
