/*
 * Turns keyboard and mouse input into D-pad right and D-pad center events for a single
 * KeyEventListener. dispatch routes key events by a key test and routes mouse motion events by
 * which button changed since the last press or release, tracked in lastButtonState. The listener's
 * return value is passed back. False means the event was not handled, including when no listener
 * is set.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.EventTracker;

public class InputEventDispatcher {

    public static final int MOUSE_BUTTON_1 = 311;
    public static final int MOUSE_BUTTON_2 = 312;
    public static final int MOUSE_BUTTON_3 = 313;
    /**
     * Button bitmask from the last press or release, compared with the next one to find which
     * button changed.
     */
    private int lastButtonState = 0;

    private KeyEventListener listener = null;

    public boolean dispatch(InputEvent event) {
        if (event instanceof MotionEvent) {
            return handleMotion((MotionEvent) event);
        } else if (event instanceof KeyEvent) {
            return handleKey((KeyEvent) event);
        }
        return false;
    }

    public boolean handleKey(KeyEvent event) {
        if (EventTracker.isDpadRightKey(event)) {
            return sendDpadRight(event);
        } else if (EventTracker.isDpadCenterKey(event)) {
            return sendDpadCenter(event);
        }
        return false;
    }

    private boolean handleMotion(MotionEvent event) {
        if (!isMouseEvent(event)) {
            return false;
        }
        // A negative value means a press or release with no button change. Other actions yield 0,
        // which still reaches the EventTracker tests.
        int buttonChanged = mouseButtonChange(event);
        if (buttonChanged < 0) {
            return false;
        }
        if (EventTracker.isDpadRightButton(buttonChanged)) {
            return handleMouseDpadRight(event);
        } else if (EventTracker.isDpadCenterButton(buttonChanged)) {
            return handleMouseDpadCenter(event);
        }
        return false;
    }

    private boolean sendDpadRight(KeyEvent event) {
        if (listener != null) {
            return listener.onKeyEvent(event, KeyEvent.KEYCODE_DPAD_RIGHT, event.getAction());
        }
        return false;
    }

    /**
     * A mouse press becomes ACTION_DOWN and a release becomes ACTION_UP. Any other action is
     * dropped with false before the listener is called.
     */
    private boolean handleMouseDpadRight(MotionEvent event) {
        int action = -1;
        if (EventTracker.isPressAction(event.getAction())) {
            action = KeyEvent.ACTION_DOWN;
        } else if (EventTracker.isReleaseAction(event.getAction())) {
            action = KeyEvent.ACTION_UP;
        }
        if (action == -1) {
            return false;
        }
        if (listener != null) {
            return listener.onKeyEvent(event, KeyEvent.KEYCODE_DPAD_RIGHT, action);
        }
        return false;
    }

    private boolean sendDpadCenter(KeyEvent event) {
        if (listener != null) {
            return listener.onKeyEvent(event, KeyEvent.KEYCODE_DPAD_CENTER, event.getAction());
        }
        return false;
    }

    /**
     * Same action mapping as handleMouseDpadRight, sent as the center key.
     */
    private boolean handleMouseDpadCenter(MotionEvent event) {
        int action = -1;
        if (EventTracker.isPressAction(event.getAction())) {
            action = KeyEvent.ACTION_DOWN;
        } else if (EventTracker.isReleaseAction(event.getAction())) {
            action = KeyEvent.ACTION_UP;
        }
        if (action == -1) {
            return false;
        }
        if (listener != null) {
            return listener.onKeyEvent(event, KeyEvent.KEYCODE_DPAD_CENTER, action);
        }
        return false;
    }

    /**
     * XORs the current button mask with the previous one. For example, a previous mask of 0 with
     * the primary button pressed (1) gives 1, and releasing it gives 0 XOR 1 = 1 again. The mask
     * is saved on every press or release, so the next event compares against it.
     */
    private int mouseButtonChange(MotionEvent event) {
        int buttonChanged = 0;
        if (EventTracker.isPressAction(event.getAction())) {
            buttonChanged = event.getButtonState() ^ lastButtonState;
            if (buttonChanged == 0) {
                buttonChanged = -1;
            }
            lastButtonState = event.getButtonState();
        } else if (EventTracker.isReleaseAction(event.getAction())) {
            buttonChanged = event.getButtonState() ^ lastButtonState;
            if (buttonChanged == 0) {
                buttonChanged = -1;
            }
            lastButtonState = event.getButtonState();
        }
        return buttonChanged;
    }

    public static boolean isMouseEvent(MotionEvent event) {
        // Only the tool type of the first pointer is checked.
        return event.getToolType(0) == MotionEvent.TOOL_TYPE_MOUSE;
    }

    public void setListener(KeyEventListener listener) {
        this.listener = listener;
    }

    public interface KeyEventListener {
        boolean onKeyEvent(InputEvent event, int keyCode, int action);
    }

    /**
     * Compares against the three MOUSE_BUTTON codes, so 311 to 313 return true while 310 and 314
     * return false.
     */
    public static boolean isMouseButton(int modifier) {
        return modifier == MOUSE_BUTTON_1
                || modifier == MOUSE_BUTTON_2
                || modifier == MOUSE_BUTTON_3;
    }
}
