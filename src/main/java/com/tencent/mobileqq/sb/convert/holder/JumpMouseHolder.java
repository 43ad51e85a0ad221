package com.tencent.mobileqq.sb.convert.holder;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;

/**
 * Rejects abnormal mouse jumps: once bounds are set, an offset beyond a quarter of the display on
 * either axis is taken for a jump (the pointer leaving and re-entering the view), not a move.
 */
public class JumpMouseHolder {
    private float maxOffsetX = Float.MAX_VALUE;
    private float maxOffsetY = Float.MAX_VALUE;

    public boolean shouldFilter(float offsetX, float offsetY) {
        return Math.abs(offsetX) > maxOffsetX || Math.abs(offsetY) > maxOffsetY;
    }

    public void updateBounds(Context context, Rect displayRect, float lastX, float lastY, PointF mousePosition) {
        maxOffsetX = displayRect.width() / 4f;
        maxOffsetY = displayRect.height() / 4f;
    }
}
