/*
 * Standard mapping for controllers that report the d-pad on the hat axes, the triggers on BRAKE
 * and GAS, and the sticks on X/Y and Z/RZ. The base class decides when a control is pressed or
 * released, and these callbacks turn the raw axis values into listener calls. L2/R2 key events are
 * consumed, so triggers reach the listener only through their axes.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.Logger;

public class DefaultGamePadHandler extends GamePadHandler {
    public DefaultGamePadHandler(GamePadListener listener) {
        super(listener);
    }
    
    @Override
    void initAxes() {
        hatXAxis = MotionEvent.AXIS_HAT_X;
        hatYAxis = MotionEvent.AXIS_HAT_Y;
        
        axisLT = MotionEvent.AXIS_BRAKE;
        axisRT = MotionEvent.AXIS_GAS;
        
        axisLeftX = MotionEvent.AXIS_X;
        axisLeftY = MotionEvent.AXIS_Y;
        axisRightX = MotionEvent.AXIS_Z;
        axisRightY = MotionEvent.AXIS_RZ;
    }
    
    @Override
    boolean onCrossKeyEvent(MotionEvent event, int state) {
        float x = event.getAxisValue(hatXAxis);
        float y = event.getAxisValue(hatYAxis);
        
        Logger.log(logTag, "onCrossKeyEvent x:", x, " y:", y, " action:", state,",event: ", x);
        
        // Only an exact -1 or 1 yields a d-pad key, and any other value gives 0. ACTION_UP is sent
        // only after both hat values fall to 0.2 or less in magnitude, so a release always carries
        // 0 for both keys.
        int keyCodeX = x == -1 ? KeyEvent.KEYCODE_DPAD_LEFT : (x == 1 ? KeyEvent.KEYCODE_DPAD_RIGHT : 0);
        int keyCodeY = y == -1 ? KeyEvent.KEYCODE_DPAD_UP : (y == 1 ? KeyEvent.KEYCODE_DPAD_DOWN : 0);
        return listener.onCrossKeyEvent(state, keyCodeX, keyCodeY);
    }
    
    @Override
    boolean onTriggerLEvent(MotionEvent event, int state) {
        Logger.log(logTag, "onTriggerL2KeyEvent event:", event, " action:", state);
        return listener.onLeftTriggerEvent(state, event.getAxisValue(axisLT), event);
    }
    
    @Override
    boolean onTriggerREvent(MotionEvent event, int state) {
        Logger.log(logTag, "onTriggerR2KeyEvent event:", event, " action:", state);
        return listener.onRightTriggerEvent(state, event.getAxisValue(axisRT), event);
    }
    
    @Override
    boolean onLeftStickEvent(MotionEvent event, int state) {
        Logger.log(logTag, "onJoystickLeftEvent event:", event, " action:", state);
        float x = event.getAxisValue(axisLeftX);
        float y = event.getAxisValue(axisLeftY);
        
        // The range is read from the X axis alone and used for both X and Y. The -1 to 1 default
        // is kept when the event has no device or the device has no range for that axis and
        // source.
        float scaleMin = -1;
        float scaleMax = 1;
        InputDevice device = event.getDevice();
        if (device != null) {
            InputDevice.MotionRange range = device.getMotionRange(axisLeftX, event.getSource());
            if (range != null) {
                scaleMin = range.getMin();
                scaleMax = range.getMax();
            }
        }
        
        return listener.onLeftStickEvent(state, x, y, scaleMin, scaleMax, event);
    }
    
    @Override
    boolean onRightStickEvent(MotionEvent event, int state) {
        Logger.log(logTag, "onJoystickRightEvent event:", event, " action:", state);
        // Right-stick scaling repeats the left-stick steps, with the range taken from axisRightX.
        float x = event.getAxisValue(axisRightX);
        float y = event.getAxisValue(axisRightY);
        
        float scaleMin = -1;
        float scaleMax = 1;
        InputDevice device = event.getDevice();
        if (device != null) {
            InputDevice.MotionRange range = device.getMotionRange(axisRightX, event.getSource());
            if (range != null) {
                scaleMin = range.getMin();
                scaleMax = range.getMax();
            }
        }
        
        return listener.onRightStickEvent(state, x, y, scaleMin, scaleMax, event);
    }
    
    @Override
    boolean handleKeyEvent(KeyEvent event) {
        // Returns true without calling the listener, so trigger presses are reported only through
        // onLeftTriggerEvent and onRightTriggerEvent.
        if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_L2 || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_R2) {
            return true;
        }
        return listener.onKeyEvent(event);
    }
}
