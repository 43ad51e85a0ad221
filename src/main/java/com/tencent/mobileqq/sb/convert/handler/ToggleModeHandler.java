/*
 * Holds an enabled flag that one thumbstick button flips when it is released while the other is
 * held down. While the flag is off, keys go to the mapper's handleKeyEvent and motion is refused.
 * While it is on, every key and motion event is consumed, and keys other than the toggling release
 * go to handleTriggerKey. Turning the mode on releases everything in the center and in this
 * converter before mapping resumes.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.GamepadMouseMapper;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;
import com.tencent.mobileqq.sb.convert.util.Logger;

// 处理左右摇杆按键（THUMBL 和 THUMBR）组合切换模式
public class ToggleModeHandler extends InputConverter {

    private GamepadMouseMapper gestureModel;
    private boolean enabled = false;

    public ToggleModeHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        gestureModel = new GamepadMouseMapper(controller);
    }

    @Override
    protected int handleKey(KeyEvent event) {
        // toggleOnKey runs first and is skipped while isWeirdoKeyDown is true. For example,
        // releasing THUMBR while THUMBL is held and the mode is off sets enabled to true. That
        // skips handleKeyEvent, and because toggled is true, handleTriggerKey is skipped as well,
        // so the result is 1.
        boolean toggled = !gestureModel.isWeirdoKeyDown() && toggleOnKey(event);

        if (!enabled && gestureModel.handleKeyEvent(event)) {
            return 1;
        }

        if (!toggled && enabled) {
            gestureModel.handleTriggerKey(event);
        }

        // While enabled, every key returns 1, including keys the mapper ignored, so none reach the
        // next link.
        return enabled ? 1 : 0;
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        if (enabled) {
            gestureModel.handleMotionEvent(event);
        }
        return enabled ? 1 : 0;
    }

    private boolean toggleOnKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            if (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL || event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBR) {
                // Picks the partner button, whose held state decides whether this release toggles.
                int other = (event.getKeyCode() == KeyEvent.KEYCODE_BUTTON_THUMBL) ? KeyEvent.KEYCODE_BUTTON_THUMBR : KeyEvent.KEYCODE_BUTTON_THUMBL;
                if (InputRecorder.isKeyPressed(other)) {
                    enabled = !enabled;
                    onStateChange(enabled);
                    return true;
                }
            }
        }

        return false;
    }

    private void onStateChange(boolean state) {
        Logger.info(tag, "onStateChange state:", state);
        if (!state) {
            gestureModel.pauseMapping();
        } else {
            activateMode();
            gestureModel.resumeMapping();
        }
    }

    private void activateMode() {
        // The center releases first, then this converter runs its own release, before
        // resumeMapping is called.
        center.releaseAll();
        release();
    }
}
