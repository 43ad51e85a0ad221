/*
 * Sorts input events by source so the engine can route them: mouse events (absolute or captured),
 * keyboard keys, gamepad or joystick motion, and touch-screen fingers. Several methods are aliases
 * under other names. Only the mouse test checks for null; the other methods call the event
 * directly and need a non-null event.
 */
package com.tencent.mobileqq.sb.convert.util;

import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Sorts input events by the device class they come from.
 */
public class GamePadInputFilter {

    public static boolean isMouseDevice(InputEvent event) {
        return event != null && (event.isFromSource(InputDevice.SOURCE_MOUSE)
                || event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE));
    }

    public static boolean isFromMouse(InputEvent event) {
        return isMouseDevice(event);
    }

    public static boolean isFromKeyboard(KeyEvent event) {
        // An event whose source carries both keyboard and mouse bits is treated as mouse input, so
        // it is not handled as a keyboard key as well.
        return event.isFromSource(InputDevice.SOURCE_KEYBOARD) && !isMouseDevice(event);
    }

    public static boolean isMouseEvent(MotionEvent event) {
        return isMouseDevice(event);
    }

    /** A mouse move, with or without a button held. */
    public static boolean isMouseMotionEvent(MotionEvent event) {
        // Joins the source test with EventTracker.isMove, so both hover moves and button-held
        // moves count.
        return isMouseDevice(event) && EventTracker.isMove(event);
    }

    /** Stick, trigger or hat motion from a gamepad or joystick. */
    public static boolean isGamePadEvent(MotionEvent event) {
        // isFromSource needs all the bits of a class, and matching either the joystick class or
        // the gamepad class is enough.
        return event.isFromSource(InputDevice.SOURCE_JOYSTICK) || event.isFromSource(InputDevice.SOURCE_GAMEPAD);
    }

    public static boolean isGamepadMotion(MotionEvent event) {
        return isGamePadEvent(event);
    }

    public static boolean isGamePadMotionEvent(MotionEvent event) {
        return isGamePadEvent(event);
    }

    public static boolean accept(MotionEvent event) {
        return isGamePadEvent(event);
    }

    /** A finger on the touch screen: these go to the merge with the engine's own touches. */
    public static boolean isTouchScreenEvent(InputEvent event) {
        // The instanceof check keeps key events out, even if their source has touch-screen bits.
        return event instanceof MotionEvent && event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN);
    }
}
