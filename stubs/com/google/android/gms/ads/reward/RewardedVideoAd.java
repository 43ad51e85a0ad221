package com.google.android.gms.ads.reward;

import android.content.Context;
import android.os.Handler;
import android.os.Looper;

import com.google.android.gms.ads.AdRequest;
import com.google.android.gms.ads.MobileAds;

/**
 * Stand-in for the Google Mobile Ads SDK's RewardedVideoAd (from MobileAds). No network: a load
 * that an ad fills (see MobileAds) is ready on the main thread's next turn; show() of a ready video
 * plays it through at once: opened, started, completed, rewarded (one "reward"), then closed. After
 * a test's closeNextEarlyForTest, the next video is closed after it started, with no reward.
 */
public class RewardedVideoAd {

    private final Handler handler = new Handler(Looper.getMainLooper());
    private RewardedVideoAdListener listener;
    private boolean loaded;
    private static boolean closeNextEarly;

    /** Test hook: the user closes the next video before its end. */
    public static void closeNextEarlyForTest() {
        closeNextEarly = true;
    }

    public void setRewardedVideoAdListener(RewardedVideoAdListener listener) {
        this.listener = listener;
    }

    public void loadAd(final String adUnitId, AdRequest request) {
        handler.post(new Runnable() {
            @Override
            public void run() {
                int error = MobileAds.loadError(adUnitId);
                loaded = error == 0;
                if (listener == null) {
                    return;
                }
                if (loaded) {
                    listener.onRewardedVideoAdLoaded();
                } else {
                    listener.onRewardedVideoAdFailedToLoad(error);
                }
            }
        });
    }

    public boolean isLoaded() {
        return loaded;
    }

    /** Drops the loaded video and the listener. */
    public void destroy(Context context) {
        listener = null;
        loaded = false;
    }

    public void show() {
        if (!loaded) {
            return;
        }
        loaded = false;
        final boolean closedEarly = closeNextEarly;
        closeNextEarly = false;
        handler.post(new Runnable() {
            @Override
            public void run() {
                if (listener == null) {
                    return;
                }
                // All callbacks run in one main-thread turn with no video on screen, while the SDK
                // spreads them over the playback and the user's dismissal.
                listener.onRewardedVideoAdOpened();
                listener.onRewardedVideoStarted();
                if (closedEarly) {
                    listener.onRewardedVideoAdClosed();
                    return;
                }
                listener.onRewardedVideoCompleted();
                // Type and amount are fixed here, while the SDK takes them from the reward
                // settings of the ad unit.
                listener.onRewarded(new RewardItem() {
                    @Override
                    public String getType() {
                        return "reward";
                    }

                    @Override
                    public int getAmount() {
                        return 1;
                    }
                });
                listener.onRewardedVideoAdClosed();
            }
        });
    }
}
