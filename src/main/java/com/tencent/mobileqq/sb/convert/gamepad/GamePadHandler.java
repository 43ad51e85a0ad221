/*
 * Turns each joystick motion event into press and release callbacks for five controls: the hat
 * d-pad, both triggers and both sticks. Axis numbers come from initAxes, which the constructor
 * calls before any subclass constructor body runs, so an override may set only these protected
 * fields. Per-control flags record whether the control was active on the previous event. This
 * gives a DOWN callback on every event while the control stays past its threshold, and one UP
 * callback once it drops back. Key events skip all of this and go straight to handleKeyEvent.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.Logger;

import java.util.List;

public abstract class GamePadHandler {
    
    public final String logTag = this.getClass().getSimpleName();
    
    /**
     * Thresholds on the raw axis value: the hat and sticks compare the absolute value, the
     * triggers compare the signed value, and all use a strict greater-than.
     */
    public static final float STICK_DEAD_ZONE_HAT = 0.2f;
    public static final float TRIGGER_THRESHOLD = 0.5f;
    
    public static final float LEFT_STICK_DEAD_ZONE = 0.15f;
    public static final float RIGHT_STICK_DEAD_ZONE = 0.15f;
    
    protected int hatXAxis;
    protected int hatYAxis;
    
    protected int axisLT;//L2 L
    protected int axisRT;//R2 R
    protected int axisLeftX;
    protected int axisLeftY;
    protected int axisRightX;
    protected int axisRightY;
    
    protected GamePadListener listener;
    
    /**
     * Reset only by the release branches of dispatchMotionEvent; a newly created handler starts
     * with all five false.
     */
    protected boolean hatActive;
    protected boolean ltPressed;
    protected boolean rtPressed;
    protected boolean leftStickActive;
    protected boolean rightStickActive;
    
    public boolean dispatchKeyEvent(KeyEvent event) {
        return handleKeyEvent(event);
    }
    
    /**
     * Controls are checked in a fixed order: hat, left trigger, right trigger, left stick, right
     * stick. ret holds the result of the last callback made, or false if none fired. Example for a
     * trigger: values 0.6 and 0.7 each give DOWN, then 0.3 gives UP, then 0.2 gives nothing.
     */
    public boolean dispatchMotionEvent(MotionEvent event) {
        logAllAxes(event);
        boolean ret = false;
        if (isHatPressed(event, hatXAxis) || isHatPressed(event, hatYAxis)) {
            hatActive = true;
            ret = onCrossKeyEvent(event, MotionEvent.ACTION_DOWN);
        } else {
            if (hatActive) {//判断 button release event
                hatActive = false;
                ret = onCrossKeyEvent(event, MotionEvent.ACTION_UP);
            }
        }
        
        if (isTriggerPressed(event, axisLT)) {
            ltPressed = true;
            ret = onTriggerLEvent(event, MotionEvent.ACTION_DOWN);
        } else {
            if (ltPressed) {
                ltPressed = false;
                ret = onTriggerLEvent(event, MotionEvent.ACTION_UP);
            }
        }
        
        if (isTriggerPressed(event, axisRT)) {
            rtPressed = true;
            ret = onTriggerREvent(event, MotionEvent.ACTION_DOWN);
        } else {
            if (rtPressed) {
                rtPressed = false;
                ret = onTriggerREvent(event, MotionEvent.ACTION_UP);
            }
        }
        
        // A stick counts as moved if either axis passes the dead zone: x = -0.2 with y = 0 gives
        // DOWN, since 0.2 > 0.15.
        if (isLeftStickMoved(event, axisLeftX) || isLeftStickMoved(event, axisLeftY)) {
            leftStickActive = true;
            ret = onLeftStickEvent(event, MotionEvent.ACTION_DOWN);
        } else if (leftStickActive) {
            leftStickActive = false;
            ret = onLeftStickEvent(event, MotionEvent.ACTION_UP);
        }
        
        if (isRightStickMoved(event, axisRightX) || isRightStickMoved(event, axisRightY)) {
            rightStickActive = true;
            ret = onRightStickEvent(event, MotionEvent.ACTION_DOWN);
        } else if (rightStickActive) {
            rightStickActive = false;
            ret = onRightStickEvent(event, MotionEvent.ACTION_UP);
        }
        
        return ret;
    }
    
    abstract void initAxes();
    abstract boolean onCrossKeyEvent(MotionEvent event, int state);
    abstract boolean onTriggerLEvent(MotionEvent event, int state);
    abstract boolean onTriggerREvent(MotionEvent event, int state);
    abstract boolean onLeftStickEvent(MotionEvent event, int state);
    abstract boolean onRightStickEvent(MotionEvent event, int state);
    
    abstract boolean handleKeyEvent(KeyEvent event);
    
    public GamePadHandler(GamePadListener listener) {
        this.listener = listener;
        initAxes();
    }
    
    protected boolean isLeftStickMoved(MotionEvent event, int leftaxis) {
        return Math.abs(event.getAxisValue(leftaxis)) > LEFT_STICK_DEAD_ZONE;
    }
    
    protected boolean isRightStickMoved(MotionEvent event, int rightaxis) {
        return Math.abs(event.getAxisValue(rightaxis)) > RIGHT_STICK_DEAD_ZONE;
    }
    
    protected boolean isHatPressed(MotionEvent event, int axis) {
        return Math.abs(event.getAxisValue(axis)) > STICK_DEAD_ZONE_HAT;
    }
    
    /**
     * Uses the signed value, so a negative reading never counts as pressed, and 0.5 itself is not
     * a press.
     */
    protected boolean isTriggerPressed(MotionEvent event, int axis) {
        float value = event.getAxisValue(axis);
        return value > TRIGGER_THRESHOLD;
    }
    
    /**
     * Logs the current value of every axis the device reports a motion range for. It is called on
     * each motion event before any state check.
     */
    public static void logAllAxes(MotionEvent event) {
        InputDevice inputDevice = event.getDevice();
        StringBuffer sb = new StringBuffer("showAllAxis");
        if (inputDevice != null) {
            sb.append(" inputDevice name:" + inputDevice.getName());
            List<InputDevice.MotionRange> ranges = inputDevice.getMotionRanges();
            if (ranges != null) {
                for (InputDevice.MotionRange range : ranges) {
                    float value = event.getAxisValue(range.getAxis());
                    sb.append(" axis:" + MotionEvent.axisToString(range.getAxis()) + " pos:" + value);
                }
            } else {
                sb.append(" ranges is null");
            }
        } else {
            sb.append(" device is null");
        }
        Logger.log("GamePad", sb);
    }
}
