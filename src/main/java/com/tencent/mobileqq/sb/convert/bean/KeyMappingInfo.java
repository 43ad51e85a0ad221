/*
 * Mutable record of one mapping whose public fields callers write directly; obtain gives a new
 * zero-filled instance, and toString lists every field for logging.
 */
package com.tencent.mobileqq.sb.convert.bean;

/**
 * One key mapping as the input converter uses it: the touch point in pixels, the key type
 * (direction: 1-4 the WASD sides, 12 smart cast, 20 its cancel key, 30 sight bead, 31 activity
 * key), the radius (distance) and the key codes. The converter uses the identity hashCode as a
 * pointer id, so equals and hashCode stay Object's.
 */
public class KeyMappingInfo {
    public int keyCode;
    public float x;
    public float y;
    public int keyCodeModifier;
    public int direction;
    public int distance;
    public int skillValue;

    /**
     * Always allocates and never reuses, so each call gives a distinct identity and so a distinct
     * pointer id.
     */
    public static KeyMappingInfo obtain() {
        return new KeyMappingInfo();
    }

    @Override
    public String toString() {
        return "KeyMappingInfo{keyCode=" + keyCode + ", x=" + x + ", y=" + y + ", keyCodeModifier=" + keyCodeModifier
                + ", direction=" + direction + ", distance=" + distance + ", skillValue=" + skillValue + '}';
    }
}
