/*
 * Wraps the single RewardedVideoAd from MobileAds in static state. loadRewardedVideo fetches that
 * instance, installs one listener that forwards every event to whichever listener
 * setRewardedVideoListener last stored, and starts the first request. Each close calls
 * requestVideo again, so a new video starts loading as soon as one is used. Every later request
 * reuses the unit id kept in adUnitId.
 */
package com.melsavio.ad.helper;

import android.content.Context;
import android.util.Log;

import com.melsavio.ad.AdManager;
import com.google.android.gms.ads.MobileAds;
import com.google.android.gms.ads.reward.RewardItem;
import com.google.android.gms.ads.reward.RewardedVideoAd;
import com.google.android.gms.ads.reward.RewardedVideoAdListener;

/**
 * Holds the process-wide rewarded video. Its events go to the listener last set; after each close
 * the next video is requested with the same unit id.
 */
public class RewardedVideoAdHelper {

    private static final String TAG = "RewardedVideoAdHelper";
    private static final boolean DEBUG = AdManager.debugMode;

    private static RewardedVideoAd rewardedVideoAd;
    /**
     * Can be swapped at any time; each forwarding callback reads it when the event arrives, and an
     * event that finds it null is dropped.
     */
    private static RewardedVideoAdListener listener;
    private static String adUnitId;

    /**
     * Returns without loading until initialization has finished.
     */
    public static void loadRewardedVideo(Context context, String unitId) {
        // Both checks come before any field is set, so an early call leaves the earlier state as
        // it was.
        if (!AdManager.getInstance().isInitialized() || context == null) {
            return;
        }
        adUnitId = unitId;
        rewardedVideoAd = MobileAds.getRewardedVideoAdInstance(context);
        rewardedVideoAd.setRewardedVideoAdListener(new RewardedVideoAdListener() {
            @Override
            public void onRewardedVideoAdLoaded() {
                if (DEBUG) {
                    Log.d(TAG, "admob_reward onAdLoadedSuccess");
                }
                if (listener != null) {
                    listener.onRewardedVideoAdLoaded();
                }
            }

            @Override
            public void onRewardedVideoAdOpened() {
                if (listener != null) {
                    listener.onRewardedVideoAdOpened();
                }
            }

            @Override
            public void onRewardedVideoStarted() {
                if (listener != null) {
                    listener.onRewardedVideoStarted();
                }
            }

            @Override
            public void onRewardedVideoAdClosed() {
                if (listener != null) {
                    listener.onRewardedVideoAdClosed();
                }
                // Reloads after forwarding the close, using the stored unit id, so the next show
                // has a video ready.
                requestVideo();
            }

            @Override
            public void onRewarded(RewardItem rewardItem) {
                if (listener != null) {
                    listener.onRewarded(rewardItem);
                }
            }

            @Override
            public void onRewardedVideoAdLeftApplication() {
                if (listener != null) {
                    listener.onRewardedVideoAdLeftApplication();
                }
            }

            @Override
            public void onRewardedVideoAdFailedToLoad(int errorCode) {
                if (DEBUG) {
                    Log.d(TAG, "admob_reward onAdFailedToLoad errorCode = " + errorCode);
                }
                // A failed load is not retried here; the next request comes only from another
                // close or another loadRewardedVideo.
                if (listener != null) {
                    listener.onRewardedVideoAdFailedToLoad(errorCode);
                }
            }

            @Override
            public void onRewardedVideoCompleted() {
                if (listener != null) {
                    listener.onRewardedVideoCompleted();
                }
            }
        });
        requestVideo();
    }

    /**
     * Needs rewardedVideoAd to be set; both callers run only after loadRewardedVideo has assigned
     * it.
     */
    private static void requestVideo() {
        rewardedVideoAd.loadAd(adUnitId, AdManager.getInstance().createAdRequestBuilder().build());
    }

    public static void setRewardedVideoListener(RewardedVideoAdListener rewardedVideoListener) {
        listener = rewardedVideoListener;
    }

    public static void showRewardedVideo() {
        // Guarded, so calling this with nothing loaded does nothing.
        if (isRewardedVideoLoaded()) {
            rewardedVideoAd.show();
        }
    }

    /**
     * False before the first load and while a request is still in flight.
     */
    public static boolean isRewardedVideoLoaded() {
        return rewardedVideoAd != null && rewardedVideoAd.isLoaded();
    }
}
