/*
 * Overrides only the two trigger axes after the default initAxes runs, so the hat and both sticks
 * keep the default axes.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.MotionEvent;

public class PlayStationGamePadHandler extends DefaultGamePadHandler {
    public PlayStationGamePadHandler(GamePadListener listener) {
        super(listener);
    }
    
    /* LT = AXIS_RX, RT = AXIS_RY */
    
    @Override
    void initAxes() {
        super.initAxes();
        axisLT = MotionEvent.AXIS_RX;
        axisRT = MotionEvent.AXIS_RY;
    }
}
