package com.google.android.gms.ads;

import android.content.Context;
import android.text.TextUtils;

import com.google.android.gms.ads.reward.RewardedVideoAd;

import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the Google Mobile Ads SDK's MobileAds: initialization has nothing to set up
 * without a network; the rewarded video ad is one object for the process. Every ad unit fills,
 * except those a test names through setNoFillForTest.
 */
public class MobileAds {

    private static RewardedVideoAd rewardedVideoAd;
    private static final Set<String> noFillUnits = new HashSet<>();

    public static void initialize(Context context, String applicationCode) {
    }

    public static synchronized RewardedVideoAd getRewardedVideoAdInstance(Context context) {
        if (rewardedVideoAd == null) {
            rewardedVideoAd = new RewardedVideoAd();
        }
        return rewardedVideoAd;
    }

    /** Test hook: loads of this ad unit answer ERROR_CODE_NO_FILL, until called with false. */
    public static synchronized void setNoFillForTest(String adUnitId, boolean noFill) {
        if (noFill) {
            noFillUnits.add(adUnitId);
        } else {
            noFillUnits.remove(adUnitId);
        }
    }

    /** The stand-ins' answer to a load of this ad unit: 0 when an ad fills it, else the error code. */
    public static synchronized int loadError(String adUnitId) {
        if (TextUtils.isEmpty(adUnitId)) {
            return AdRequest.ERROR_CODE_INVALID_REQUEST;
        }
        return noFillUnits.contains(adUnitId) ? AdRequest.ERROR_CODE_NO_FILL : 0;
    }
}
