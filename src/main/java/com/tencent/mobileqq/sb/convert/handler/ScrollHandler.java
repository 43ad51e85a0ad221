/*
 * Maps the left and right keys and the mouse buttons onto the mapping entries for codes 312 and
 * 313, and maps other keys through the ordinary-key mapping of their own key code. Unmapped keys
 * and non-mouse motion go to super. Mouse motion is processed by the wheel, button and cancel
 * branches, but handleMotion always answers it with 1, whatever those return. The middle button is
 * handled by the scroll model's handleLeftButton.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.MouseButtonHandler;
import com.tencent.mobileqq.sb.convert.handler2.OrdinaryKeyHandler;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * Left and right keys map to the codes MOUSE_BUTTON_2 and MOUSE_BUTTON_3. Other keys go through clickModel's
 * mapping, and unmapped keys go to super.
 */
public class ScrollHandler extends InputConverter {

    /**
     * These codes serve as lookup keys into the center's mapping table: left goes through 312 and
     * right through 313.
     */
    public static final int MOUSE_BUTTON_1 = 311;
    public static final int MOUSE_BUTTON_2 = 312;
    public static final int MOUSE_BUTTON_3 = 313;

    private MouseButtonHandler scrollModel = null;
    private OrdinaryKeyHandler clickModel = null;

    public ScrollHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        scrollModel = new MouseButtonHandler(controller);
        clickModel = new OrdinaryKeyHandler(controller);
    }

    @Override
    protected int handleKey(KeyEvent event) {
        boolean handled;
        if (EventTracker.isLeftKey(event)) {
            handled = handleKeyAction(event);
        } else if (EventTracker.isRightKey(event)) {
            handled = handleKeyActionAlt(event);
        } else {
            handled = false;
        }

        // If a left or right key has no mapping for its code, or processing fails, it falls
        // through to the ordinary lookup by its own key code.
        if (handled) {
            return 1;
        }

        // A mapped key is answered here and never reaches super, even when processOrdinaryKey returns
        // false.
        KeyMappingInfo info = clickModel.findMappingInfo(event.getKeyCode(), true);
        if (info != null) {
            handled = clickModel.processOrdinaryKey(event, info, 0);
            if (event.getAction() == KeyEvent.ACTION_UP) {
                // On key up, a mapping with direction 31 also invokes the center's activity
                // callback, after processing and whatever its result.
                if (info.direction == 31) {
                    center.invokeActivityCallback();
                }
            }

            return handled ? 1 : 0;
        }

        return super.handleKey(event);
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        if (!GamePadInputFilter.isMouseEvent(event)) {
            return super.handleMotion(event);
        }

        boolean handled = true;

        int state = scrollModel.changedButtons(event);
        // A negative state, meaning no button change, skips every branch and is still answered
        // with 1.
        if (state >= 0) {
            // Scroll is checked before buttons, so a scroll that also changes a button goes to
            // onMouseWheel.
            if (EventTracker.isScroll(event)) {
                handled = scrollModel.onMouseWheel(event);
            } else if (EventTracker.isLeftButton(state) || EventTracker.isLeftClick(event)) {
                handled = handleMotionAction(event);
            } else if (EventTracker.isMiddleButton(state) || EventTracker.isMiddleClick(event)) {
                handled = scrollModel.handleLeftButton(event);
            } else if (EventTracker.isRightButton(state) || EventTracker.isRightClick(event)) {
                handled = handleMotionActionAlt(event);
            } else if (EventTracker.isCancelAction(event.getAction())) {
                // A cancel is passed to the center and counted as handled.
                center.cancelMouseEvent(event);
                handled = true;
            } else {
                handled = false;
            }
        }

        Logger.info(tag, "onMotionEvent result:", handled);
        // Always returns 1, so no mouse event reaches super from here; handled only reaches the
        // log.
        return 1;
    }

    private boolean handleKeyAction(KeyEvent event) {
        return dispatchAction(event.getAction(), MOUSE_BUTTON_2);
    }

    /**
     * Converts a motion down or up into the KeyEvent action that dispatchAction expects. For
     * example, a move while the left button is held gives -1 and is refused without any mapping
     * lookup.
     */
    private boolean handleMotionAction(MotionEvent event) {
        int action;
        if (EventTracker.isDownAction(event.getAction())) {
            action = KeyEvent.ACTION_DOWN;
        } else if (EventTracker.isUpAction(event.getAction())) {
            action = KeyEvent.ACTION_UP;
        } else {
            action = -1;
        }
        if (action == -1) {
            return false;
        }
        return dispatchAction(action, MOUSE_BUTTON_2);
    }

    private boolean handleKeyActionAlt(KeyEvent event) {
        return dispatchAction(event.getAction(), MOUSE_BUTTON_3);
    }

    private boolean handleMotionActionAlt(MotionEvent event) {
        int action;
        if (EventTracker.isDownAction(event.getAction())) {
            action = KeyEvent.ACTION_DOWN;
        } else if (EventTracker.isUpAction(event.getAction())) {
            action = KeyEvent.ACTION_UP;
        } else {
            action = -1;
        }
        if (action == -1) {
            return false;
        }
        return dispatchAction(action, MOUSE_BUTTON_3);
    }

    /**
     * A missing mapping returns false, which lets the key path fall through to the ordinary
     * lookup. Otherwise the fixed code, the action and 0 go to processKeyCode.
     */
    private boolean dispatchAction(int actionType, int key) {
        KeyMappingInfo mappingInfo = center.findKeyMapping(key);
        if (mappingInfo == null) {
            return false;
        }
        return clickModel.processKeyCode(key, actionType, mappingInfo, 0);
    }
}
