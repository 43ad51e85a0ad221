/*
 * Default mapping except for the right-stick check, which logs the axis value and compares its
 * magnitude with 0.004 instead of 0.15. A tilt of 0.01 therefore already counts as moved.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * WE-9000
 * 右摇杆使用更小的死区
 */
public class WE9000GamePadHandler extends DefaultGamePadHandler {
    public WE9000GamePadHandler(GamePadListener listener) {
        super(listener);
    }
    
    public static final float WE9000_DEAD_ZONE = 0.004f;
    
    @Override
    protected boolean isRightStickMoved(MotionEvent event, int rightaxis) {
        Logger.log(logTag, "event.getAxisValue(axis):", event.getAxisValue(rightaxis));
        return Math.abs(event.getAxisValue(rightaxis)) > WE9000_DEAD_ZONE;
    }
}
