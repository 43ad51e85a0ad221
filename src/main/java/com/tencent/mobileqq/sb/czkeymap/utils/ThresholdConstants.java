/*
 * Shared ratio and distance thresholds, kept as interface constants.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

public interface ThresholdConstants {
    public static final float RATIO_HALF = 0.5f;
    public static final float EDGE_RATIO = 0.15f;

    public static final float DISTANCE_NEAR = 150f;
    public static final float DISTANCE_FAR = 300f;
}
