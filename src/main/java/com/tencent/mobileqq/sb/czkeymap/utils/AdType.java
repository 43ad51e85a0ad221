/*
 * Maps each ad slot to a fixed number and a display name, and from turns a number back into its
 * constant.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import java.util.ArrayList;
import java.util.List;

public enum AdType {

    HOMEPAGE_BANNER("HOMEPAGE_BANNER", 2),
    ADDAPP_BANNER("ADDAPP_BANNER", 4),
    LAUNCHAPP_INTERSTITIAL("LAUNCHAPP_INTERSTITIAL", 5),
    FLOATVIEW_INTERSTITIAL("FLOATVIEW_INTERSTITIAL", 6),
    NOADS_BUTTON("NOADS_BUTTON", 8),
    INPUT_DEVICE_BANNER("INPUT_DEVICE_BANNER", 9),
    GAME_MANAGE_BANNER("GAME_MANAGE_BANNER", 10),
    SECOND_PAGE_INTERSTITIAL("SECOND_PAGE_INTERSTITIAL", 11);

    /**
     * Holds every constant in declaration order for the linear search in from.
     */
    private static final List<AdType> ALL_AD_TYPES = new ArrayList<>();
    static {
        ALL_AD_TYPES.add(HOMEPAGE_BANNER);
        ALL_AD_TYPES.add(ADDAPP_BANNER);
        ALL_AD_TYPES.add(LAUNCHAPP_INTERSTITIAL);
        ALL_AD_TYPES.add(FLOATVIEW_INTERSTITIAL);
        ALL_AD_TYPES.add(NOADS_BUTTON);
        ALL_AD_TYPES.add(INPUT_DEVICE_BANNER);
        ALL_AD_TYPES.add(GAME_MANAGE_BANNER);
        ALL_AD_TYPES.add(SECOND_PAGE_INTERSTITIAL);
    }

    private String mName;
    private int mNumber;

    AdType(String name, int number) {
        this.mName = name;
        this.mNumber = number;
    }

    public int number() {
        return mNumber;
    }

    @Override
    public String toString() {
        return mName;
    }

    /**
     * Returns the first type whose number matches, or null for numbers with no slot, such as 3 or
     * 7. checkAdEnabled treats null as disabled.
     */
    public static AdType from(int number) {
        for (AdType type : ALL_AD_TYPES) {
            if (type.number() == number) {
                return type;
            }
        }
        return null;
    }


}
