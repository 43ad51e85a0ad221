/*
 * Plain fields that Gson fills from the ad config text. The static parse turns any text, including
 * empty or broken text, into a full object whose slots are all present. Callers can then read a
 * slot's flag without null checks.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.text.TextUtils;

import com.google.gson.Gson;

/**
 * The "ad_config" online config: a global switch and one entry per ad slot; the interstitials
 * also carry the share of checks (0..1) that show an ad. Example:
 * {"enabled":true,"homepageBanner":{"enabled":true},"launchAppInterstitial":{"enabled":true,"adPercent":0.5}}
 */
public class GameConfigInfo {
    public boolean enabled;
    /**
     * Each slot starts as a fresh object, so a config built with new has every slot present and
     * off.
     */
    public Slot homepageBanner = new Slot();
    public Slot addappBanner = new Slot();
    public Slot inputDeviceBanner = new Slot();
    public Slot gameManageBanner = new Slot();
    public Slot floatViewInterstitial = new Slot();
    public InterstitialSlot launchAppInterstitial = new InterstitialSlot();
    public InterstitialSlot secondPageInterstitial = new InterstitialSlot();

    public static class Slot {
        public boolean enabled;
    }

    public static class InterstitialSlot extends Slot {
        /**
         * Defaults to 0 when the text leaves it out, so such an interstitial never passes the
         * share check.
         */
        public float adPercent;
    }

    /**
     * Never returns null and never leaves a slot null: empty or unreadable text gives a config
     * with every ad off, and a slot missing from the text is off.
     */
    public static GameConfigInfo parse(String json) {
        GameConfigInfo info = null;
        if (!TextUtils.isEmpty(json)) {
            try {
                // Any parse failure, such as malformed text, is caught and treated like empty
                // text.
                info = new Gson().fromJson(json, GameConfigInfo.class);
            } catch (Exception e) {
                info = null;
            }
        }
        if (info == null) {
            return new GameConfigInfo();
        }
        // A slot given as null in the text, such as "homepageBanner":null, replaces the default
        // object with null, so each slot is rebuilt here as off.
        if (info.homepageBanner == null) info.homepageBanner = new Slot();
        if (info.addappBanner == null) info.addappBanner = new Slot();
        if (info.inputDeviceBanner == null) info.inputDeviceBanner = new Slot();
        if (info.gameManageBanner == null) info.gameManageBanner = new Slot();
        if (info.floatViewInterstitial == null) info.floatViewInterstitial = new Slot();
        if (info.launchAppInterstitial == null) info.launchAppInterstitial = new InterstitialSlot();
        if (info.secondPageInterstitial == null) info.secondPageInterstitial = new InterstitialSlot();
        return info;
    }
}
