/*
 * updateMousePosition moves the mouse by offsets rather than to a point; getPointerPosition reads
 * where it ended up.
 */
package com.tencent.mobileqq.sb.convert.callback;

import android.graphics.PointF;

/**
 * The virtual mouse: shown or hidden, moved by an offset, and asked where it is.
 */
public interface PositionCallback {
    void showMouse(boolean visible);

    void updateMousePosition(float offsetX, float offsetY);

    PointF getPointerPosition();
}
