/*
 * Tells whether a key view type is one of the four compass directions.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

/**
 * Key view types: 1-4 are the four sides (left, top, right, bottom) of the WASD compass.
 */
public class KeyTypeUtils {

    public static boolean isCompassType(int type) {
        return type >= 1 && type <= 4;
    }
}
