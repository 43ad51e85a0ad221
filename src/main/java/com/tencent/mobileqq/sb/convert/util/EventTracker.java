/*
 * Answers yes-or-no questions about input events for the engine and the editor. It classes actions
 * by their masked value, reads the buttons held from getButtonState, tests a changed-buttons mask,
 * gets relative mouse motion, and spots mouse back and forward keys. Many methods are aliases
 * under a second name, so both names always give the same answer. The button tests use the key-map
 * naming described in the class comment, not Android's button names.
 */
package com.tencent.mobileqq.sb.convert.util;

import android.view.InputDevice;
import android.view.KeyEvent;
import android.view.MotionEvent;

/**
 * Action and mouse-button tests for the engine and the editor.
 * <p>
 * The mouse names follow the key-map codes: "Left" is the secondary button (code 312, the
 * editor's mouse2), "Right" the tertiary button (code 313, mouse3) and "Middle" the primary
 * button, which touches where the mouse is.
 */
public class EventTracker {

    /** Down, pointer-down or button-press. */
    public static boolean isDownAction(int action) {
        // Masking drops the pointer-index bits, so a second finger's pointer-down still matches
        // ACTION_POINTER_DOWN.
        int masked = action & MotionEvent.ACTION_MASK;
        return masked == MotionEvent.ACTION_DOWN || masked == MotionEvent.ACTION_POINTER_DOWN
                || masked == MotionEvent.ACTION_BUTTON_PRESS;
    }

    /** Up, pointer-up or button-release. */
    public static boolean isUpAction(int action) {
        int masked = action & MotionEvent.ACTION_MASK;
        return masked == MotionEvent.ACTION_UP || masked == MotionEvent.ACTION_POINTER_UP
                || masked == MotionEvent.ACTION_BUTTON_RELEASE;
    }

    public static boolean isActionDown(int action) {
        return isDownAction(action);
    }

    public static boolean isActionUp(int action) {
        return isUpAction(action);
    }

    public static boolean isCancelAction(int action) {
        // Cancel counts as neither down nor up here, so callers must test for it on its own.
        return (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_CANCEL;
    }

    public static boolean isButtonPress(int action) {
        return (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_BUTTON_PRESS;
    }

    public static boolean isButtonRelease(int action) {
        return (action & MotionEvent.ACTION_MASK) == MotionEvent.ACTION_BUTTON_RELEASE;
    }

    public static boolean isPressAction(int action) {
        return isButtonPress(action);
    }

    public static boolean isReleaseAction(int action) {
        return isButtonRelease(action);
    }

    public static boolean isScroll(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_SCROLL;
    }

    /** A move with or without a button held. */
    public static boolean isMove(MotionEvent event) {
        // isMove accepts both hover and button-held moves, while isMoveAction below accepts only
        // the button-held one.
        return event.getActionMasked() == MotionEvent.ACTION_MOVE || event.getActionMasked() == MotionEvent.ACTION_HOVER_MOVE;
    }

    /** A move with a button held. */
    public static boolean isMoveAction(MotionEvent event) {
        return event.getActionMasked() == MotionEvent.ACTION_MOVE;
    }

    /** The button is held in this event. */
    public static boolean isLeftClick(MotionEvent event) {
        // This tests the state in the event, not a change, so it stays true on every move event
        // while the secondary button is down.
        return (event.getButtonState() & MotionEvent.BUTTON_SECONDARY) != 0;
    }

    public static boolean isRightClick(MotionEvent event) {
        return (event.getButtonState() & MotionEvent.BUTTON_TERTIARY) != 0;
    }

    public static boolean isMiddleClick(MotionEvent event) {
        return (event.getButtonState() & MotionEvent.BUTTON_PRIMARY) != 0;
    }

    /** Relative motion: captured events carry it in x/y, others on the relative axes. */
    public static float getRelativeX(MotionEvent event) {
        // For a captured mouse the source is SOURCE_MOUSE_RELATIVE and x/y already hold the delta.
        // A normal mouse reports absolute x/y, so the delta is read from AXIS_RELATIVE_X, which is
        // 0 when the device does not report that axis.
        if (event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) {
            return event.getX();
        }
        return event.getAxisValue(MotionEvent.AXIS_RELATIVE_X);
    }

    public static float getRelativeY(MotionEvent event) {
        if (event.isFromSource(InputDevice.SOURCE_MOUSE_RELATIVE)) {
            return event.getY();
        }
        return event.getAxisValue(MotionEvent.AXIS_RELATIVE_Y);
    }

    /** Tests on a changed-buttons mask; -1 (no change) matches none. */
    public static boolean isLeftButton(int changedButtons) {
        // The secondary button is the key map's "Left", code 312.
        return hasButton(changedButtons, MotionEvent.BUTTON_SECONDARY);
    }

    public static boolean isRightButton(int changedButtons) {
        return hasButton(changedButtons, MotionEvent.BUTTON_TERTIARY);
    }

    public static boolean isMiddleButton(int changedButtons) {
        return hasButton(changedButtons, MotionEvent.BUTTON_PRIMARY);
    }

    public static boolean isBackButton(int changedButtons) {
        return hasButton(changedButtons, MotionEvent.BUTTON_BACK);
    }

    public static boolean isForwardButton(int changedButtons) {
        return hasButton(changedButtons, MotionEvent.BUTTON_FORWARD);
    }

    public static boolean isDpadRightButton(int changedButtons) {
        // Alias: the dpad-right name tests the secondary button, as isLeftButton does.
        return isLeftButton(changedButtons);
    }

    public static boolean isDpadCenterButton(int changedButtons) {
        return isRightButton(changedButtons);
    }

    private static boolean hasButton(int changedButtons, int button) {
        // The greater-than-zero test makes -1, 0 and any negative mask match nothing, whatever
        // bits they carry.
        return changedButtons > 0 && (changedButtons & button) != 0;
    }

    /** The mouse's back key, which stands for its secondary button (code 312). */
    public static boolean isLeftKey(KeyEvent event) {
        // Only a BACK key event whose source is a mouse counts, so a Back key from a keyboard or
        // from the system does not match.
        return GamePadInputFilter.isFromMouse(event) && event.getKeyCode() == KeyEvent.KEYCODE_BACK;
    }

    /** The mouse's forward key, which stands for its tertiary button (code 313). */
    public static boolean isRightKey(KeyEvent event) {
        // Only a FORWARD key event whose source is a mouse counts.
        return GamePadInputFilter.isFromMouse(event) && event.getKeyCode() == KeyEvent.KEYCODE_FORWARD;
    }

    public static boolean isSecondaryButtonKey(KeyEvent event) {
        return isLeftKey(event);
    }

    public static boolean isTertiaryButtonKey(KeyEvent event) {
        return isRightKey(event);
    }

    public static boolean isDpadRightKey(KeyEvent event) {
        // Aliases of isLeftKey and isRightKey under dpad names.
        return isLeftKey(event);
    }

    public static boolean isDpadCenterKey(KeyEvent event) {
        return isRightKey(event);
    }
}
