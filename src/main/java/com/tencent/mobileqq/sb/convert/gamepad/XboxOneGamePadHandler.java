/*
 * Overrides the trigger and right-stick axes after the default initAxes runs; the hat and left
 * stick stay on their default axes.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.MotionEvent;

public class XboxOneGamePadHandler extends DefaultGamePadHandler {
    public XboxOneGamePadHandler(GamePadListener listener) {
        super(listener);
    }
    
    /* LT = AXIS_Z, RT = AXIS_RZ, 右摇杆 = AXIS_RX / AXIS_RY */
    
    @Override
    void initAxes() {
        super.initAxes();
        axisLT = MotionEvent.AXIS_Z;
        axisRT = MotionEvent.AXIS_RZ;
        axisRightX = MotionEvent.AXIS_RX;
        axisRightY = MotionEvent.AXIS_RY;
    }
}
