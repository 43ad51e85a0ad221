package com.tencent.mobileqq.sb.czkeymap.bean;

/**
 * The ad unit ids of the app's ad slots, one per place that loads an ad.
 */
public class AdIdUtils {
    private static final AdIdUtils INSTANCE = new AdIdUtils();

    public static AdIdUtils get() {
        return INSTANCE;
    }

    /** The ads app id. */
    public String getAppId() {
        return "admob_app";
    }

    /** Game-launch interstitial. */
    public String getInterstitialId1() {
        return "interstitial_launch_app";
    }

    /** Game-launch rewarded video. */
    public String getRewardId1() {
        return "reward_launch_app";
    }

    /** Add-app list native ads. */
    public String getNativeId1() {
        return "native_add_app";
    }

    /** Input-device page banner. */
    public String getBannerId4() {
        return "banner_input_device";
    }

    /** Game-manage page banner. */
    public String getBannerId5() {
        return "banner_game_manage";
    }

    /** Earn-cash interstitial. */
    public String getInterstitialId3() {
        return "interstitial_earn_cash";
    }

    /** Earn-cash rewarded video. */
    public String getRewardId2() {
        return "reward_earn_cash";
    }

    /** Home page app-push native banner. */
    public String getNativeBannerId2() {
        return "native_banner_home";
    }

    /** Featured page native banner. */
    public String getNativeBannerId3() {
        return "native_banner_featured";
    }
}
