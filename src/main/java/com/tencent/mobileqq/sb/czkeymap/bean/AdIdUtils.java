/*
 * A single eager instance that answers fixed slot id strings, one getter per ad slot, so callers
 * ask for an id by place instead of spelling the string themselves.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

/**
 * The ad unit ids of the app's ad slots, one per place that loads an ad.
 */
public class AdIdUtils {
    /**
     * Built when the class loads, so get never returns null and needs no locking.
     */
    private static final AdIdUtils INSTANCE = new AdIdUtils();

    public static AdIdUtils get() {
        return INSTANCE;
    }

    /** The ads app id. */
    public String getAppId() {
        return "admob_app";
    }

    /** Game-launch interstitial. */
    public String getLaunchAppInterstitialId() {
        return "interstitial_launch_app";
    }

    /** Game-launch rewarded video. */
    public String getLaunchAppRewardId() {
        return "reward_launch_app";
    }

    /** Add-app list native ads. */
    public String getAddAppNativeId() {
        return "native_add_app";
    }

    /** Input-device page banner. */
    public String getInputDeviceBannerId() {
        return "banner_input_device";
    }

    /** Game-manage page banner. */
    public String getGameManageBannerId() {
        return "banner_game_manage";
    }

    /** Earn-cash interstitial. */
    public String getEarnCashInterstitialId() {
        return "interstitial_earn_cash";
    }

    /** Earn-cash rewarded video. */
    public String getEarnCashRewardId() {
        return "reward_earn_cash";
    }

    /** Home page app-push native banner. */
    public String getHomeNativeBannerId() {
        return "native_banner_home";
    }

    /** Featured page native banner. */
    public String getFeaturedNativeBannerId() {
        return "native_banner_featured";
    }
}
