/*
 * Overrides only the right-stick axes, moving them to AXIS_RX and AXIS_RY; the hat, triggers and
 * left stick keep the default axes.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.MotionEvent;

public class ProControllerGamePadHandler extends DefaultGamePadHandler {

    public ProControllerGamePadHandler(GamePadListener listener) {
        super(listener);
    }

    @Override
    void initAxes() {
        super.initAxes();
        axisRightX = MotionEvent.AXIS_RX;
        axisRightY = MotionEvent.AXIS_RY;
    }
}
