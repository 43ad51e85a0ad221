package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.KeyEvent;
import android.view.MotionEvent;

public interface GamePadListener {
    /**
     * action is MotionEvent.ACTION_DOWN or ACTION_UP. keyX and keyY are DPAD key codes, or 0 when
     * that axis is centred.
     */
    boolean onCrossKeyEvent(int action, int keyX, int keyY);
    /**
     * @param action 按下或抬起
     * @param x 当前x轴坐标
     * @param y 当前y轴坐标
     * @param scaleMin 范围最小值
     * @param scaleMax 范围最大值
     */
    boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event);
    boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event);
    boolean onLeftTriggerEvent(int action, float value, MotionEvent event);
    boolean onRightTriggerEvent(int action, float value, MotionEvent event);
    
    boolean onKeyEvent(KeyEvent event);
}
