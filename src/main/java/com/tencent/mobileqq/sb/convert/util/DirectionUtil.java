/*
 * Sorts a direction code: 1 through 4 are move directions, 20 is the turn direction, and any other
 * value is neither.
 */
package com.tencent.mobileqq.sb.convert.util;

/**
 * Mapping directions are the editor's view types: 1-4 the compass (left, top, right, bottom) and
 * 20 the skill-cancel key.
 */
public class DirectionUtil {

    public static boolean isMoveDirection(int direction) {
        return direction >= 1 && direction <= 4;
    }

    public static boolean isTurnDirection(int direction) {
        return direction == 20;
    }
}
