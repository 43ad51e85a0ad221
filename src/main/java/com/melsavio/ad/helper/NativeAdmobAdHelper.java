package com.melsavio.ad.helper;

import android.content.Context;
import android.util.Log;
import android.view.LayoutInflater;
import android.view.View;
import android.view.ViewGroup;
import android.widget.Button;
import android.widget.ImageView;
import android.widget.TextView;

import com.melsavio.ad.AdManager;
import com.melsavio.ad.EventTracker;
import com.melsavio.ad.R;
import com.melsavio.ad.callback.AdCallback;
import com.google.android.gms.ads.AdListener;
import com.google.android.gms.ads.AdLoader;
import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.formats.UnifiedNativeAd;
import com.google.android.gms.ads.formats.UnifiedNativeAdView;

import java.util.ArrayList;
import java.util.List;

/**
 * Keeps ads from the latest load in a static list and inflates one view per ad on render.
 */
public class NativeAdmobAdHelper {

    private static final String TAG = "NativeAdmobAdHelper";
    private static final boolean DEBUG = AdManager.debugMode;


    /**
     * Set by each load so that the first ad it returns destroys and replaces the previous batch.
     */
    private static boolean needsClear;
    /**
     * Once rendering starts, further ads from the current load are destroyed until the next load.
     */
    private static boolean adsRendering;


    private static List<UnifiedNativeAd> nativeAds = new ArrayList<>();

    public static void loadNativeAds(Context context, String unitId, int requestCount) {
        if (!AdManager.getInstance().isInitialized()) {
            return;
        }
        if (context == null) {
            return;
        }

        // Both flags are reset before the request so that the old batch survives until a new ad
        // actually arrives.
        needsClear = true;
        adsRendering = false;

        AdLoader.Builder builder = new AdLoader.Builder(context, unitId);
        AdLoader adLoader =
                builder.forUnifiedNativeAd(
                        new UnifiedNativeAd.OnUnifiedNativeAdLoadedListener() {
                            @Override
                            public void onUnifiedNativeAdLoaded(UnifiedNativeAd unifiedNativeAd) {
                                if (DEBUG) {
                                    Log.d(TAG, "NativeAdmobAdHelper onAdLoadedSuccess");
                                }

                                // Example: 3 old ads are kept; a new load of 3 destroys them on
                                // its first arrival and ends with 3. If render runs after 2 have
                                // arrived, the third is destroyed.
                                if (!adsRendering) {
                                    if (needsClear) {
                                        needsClear = false;
                                        for (UnifiedNativeAd nativeAd : nativeAds) {
                                            nativeAd.destroy();
                                        }
                                        nativeAds.clear();
                                    }
                                    nativeAds.add(unifiedNativeAd);
                                } else {
                                    unifiedNativeAd.destroy();
                                }

                                EventTracker.logEvent(context, "AD_NATIVE_BANNER_LOAD_SUCCESS");
                            }
                        })
                        .withAdListener(
                                new AdListener() {
                                    @Override
                                    public void onAdFailedToLoad(int errorCode) {
                                        if (DEBUG) {
                                            Log.e(TAG, "adError errorCode = " + errorCode);
                                        }

                                        EventTracker.logEvent(context, "AD_NATIVE_BANNER_LOAD_FAIL");
                                    }

                                    @Override
                                    public void onAdClicked() {
                                        if (DEBUG) {
                                            Log.d(TAG, "NativeAdmobAdHelper onAdClicked");
                                        }

                                        EventTracker.logEvent(context, "AD_NATIVE_BANNER_CLICK");
                                    }
                                })
                        .build();

        AdRequest.Builder requestBuilder = AdManager.getInstance().createAdRequestBuilder()
                .addTestDevice("B3EEABB8EE11C2BE770B684D95219ECB");

        for (String s : AdManager.TEST_DEVICE_IDS) {
            requestBuilder.addTestDevice(s);
        }
        AdRequest request = requestBuilder.build();
        // A count of 1 or less, including 0 or a negative number, makes a single request.
        if (requestCount <= 1)
            adLoader.loadAd(request);
        else
            adLoader.loadAds(request, requestCount);
    }

    public static void renderNativeAds(final Context context, final ViewGroup adViewsContainer, int showCount, AdCallback callback) {
        if (context == null) {
            return;
        }
        if (adViewsContainer != null) {
            adViewsContainer.removeAllViews();
        }

        // Freezes the list: ads arriving from here on are destroyed until the next load.
        adsRendering = true;

        List<View> adViews = new ArrayList<>();
        // One view per collected ad. An empty list adds nothing and skips the callback.
        for (UnifiedNativeAd nativeAd : nativeAds) {
            View adView = createNativeAdView(context, nativeAd, showCount);
            adViews.add(adView);
            if (adViewsContainer != null) {
                adViewsContainer.addView(adView);
            }
        }

        if (adViews.size() > 0 && callback != null) {
            callback.onAdViewsReady(adViews);
        }
    }

    private static View createNativeAdView(Context context, UnifiedNativeAd nativeAd, int showCount) {
        // Inflated without a parent; the caller adds it to the container.
        UnifiedNativeAdView view = (UnifiedNativeAdView) LayoutInflater.from(context)
                .inflate(R.layout.native_admob_banner_ad_layout_2, null);
        TextView headlineView = view.findViewById(R.id.ad_headline);
        TextView bodyView = view.findViewById(R.id.ad_body);
        ImageView iconView = view.findViewById(R.id.ad_app_icon);

        Button callButton = view.findViewById(R.id.ad_call_to_action);
        view.setHeadlineView(headlineView);
        view.setBodyView(bodyView);
        view.setCallToActionView(callButton);
        view.setIconView(iconView);
        ((TextView) view.getHeadlineView()).setText(nativeAd.getHeadline());

        // INVISIBLE keeps the space of a missing body or button so the layout does not shift,
        // while a missing icon is GONE and frees its space.
        if (nativeAd.getBody() == null) {
            view.getBodyView().setVisibility(View.INVISIBLE);
        } else {
            view.getBodyView().setVisibility(View.VISIBLE);
            ((TextView) view.getBodyView()).setText(nativeAd.getBody());
        }

        if (nativeAd.getCallToAction() == null) {
            view.getCallToActionView().setVisibility(View.INVISIBLE);
        } else {
            view.getCallToActionView().setVisibility(View.VISIBLE);
            ((Button) view.getCallToActionView()).setText(nativeAd.getCallToAction());
        }

        if (nativeAd.getIcon() == null) {
            view.getIconView().setVisibility(View.GONE);
        } else {
            ((ImageView) view.getIconView()).setImageDrawable(nativeAd.getIcon().getDrawable());
            view.getIconView().setVisibility(View.VISIBLE);
        }
        // Registered after the asset views are set so that clicks and impressions are tracked
        // against them.
        view.setNativeAd(nativeAd);
        return view;
    }

}
