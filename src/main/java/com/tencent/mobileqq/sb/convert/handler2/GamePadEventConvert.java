package com.tencent.mobileqq.sb.convert.handler2;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadListener;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;
import com.tencent.mobileqq.sb.convert.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Turns gamepad input into mapped touches: buttons, triggers (as L2/R2) and the hat (as DPAD
 * keys) hold a touch on their mapped points; each stick drags its on-screen joystick (the editor's
 * types 6 and 7) from the centre as far as the stick leans, times the joystick radius.
 */
public class GamePadEventConvert extends OrdinaryKeyHandler implements GamePadListener {
    public static final int LEFT_STICK_DIRECTION = 6;
    public static final int RIGHT_STICK_DIRECTION = 7;

    private final GamePadManager gamePadManager;
    private final List<Integer> downKeys = new ArrayList<>();
    private int crossKeyX = 0;
    private int crossKeyY = 0;

    public GamePadEventConvert(ConvertCenter convertCenter) {
        super(convertCenter);
        gamePadManager = new GamePadManager(this);
        convertCenter.addGamePadListener(gamePadManager);
    }

    /**
     * Gamepad buttons only; false for other keys and for unmapped buttons.
     */
    public boolean onGamePadKeyEvent(KeyEvent event) {
        if (!InputRecorder.isGamepadKey(event.getKeyCode())) {
            return false;
        }
        return pressKey(event.getKeyCode(), event.getAction());
    }

    public boolean onMotionEvent(MotionEvent event) {
        return gamePadManager.dispatchMotionEvent(event);
    }

    public void releaseDownKey() {
        for (Integer keyCode : new ArrayList<>(downKeys)) {
            pressKey(keyCode, KeyEvent.ACTION_UP);
        }
        crossKeyX = 0;
        crossKeyY = 0;
    }

    /**
     * A repeated down of a held key is taken without a second touch.
     */
    private boolean pressKey(int keyCode, int action) {
        Logger.debug(tag, "pressKey keyCode:", keyCode, " action:", action);
        if (action == KeyEvent.ACTION_DOWN) {
            if (downKeys.contains(keyCode)) {
                return true;
            }
            if (!setKeyState(keyCode, action, false)) {
                return false;
            }
            downKeys.add(keyCode);
            return true;
        }
        if (!downKeys.remove((Integer) keyCode)) {
            return false;
        }
        return setKeyState(keyCode, KeyEvent.ACTION_UP, false);
    }

    @Override
    public boolean onKeyEvent(KeyEvent event) {
        return false;
    }

    @Override
    public boolean onCrossKeyEvent(int action, int keyX, int keyY) {
        crossKeyX = switchCrossKey(crossKeyX, keyX);
        crossKeyY = switchCrossKey(crossKeyY, keyY);
        return true;
    }

    private int switchCrossKey(int heldKey, int newKey) {
        if (heldKey != newKey) {
            if (heldKey != 0) {
                pressKey(heldKey, KeyEvent.ACTION_UP);
            }
            if (newKey != 0) {
                pressKey(newKey, KeyEvent.ACTION_DOWN);
            }
        }
        return newKey;
    }

    /**
     * pressKey keeps one touch per held trigger, however many down events the axis sends.
     */
    @Override
    public boolean onLeftTriggerEvent(int action, float value, MotionEvent event) {
        pressKey(KeyEvent.KEYCODE_BUTTON_L2, action == MotionEvent.ACTION_DOWN ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
        return true;
    }

    @Override
    public boolean onRightTriggerEvent(int action, float value, MotionEvent event) {
        pressKey(KeyEvent.KEYCODE_BUTTON_R2, action == MotionEvent.ACTION_DOWN ? KeyEvent.ACTION_DOWN : KeyEvent.ACTION_UP);
        return true;
    }

    @Override
    public boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event) {
        return moveStick(LEFT_STICK_DIRECTION, ConvertCenter.CHANNEL_LEFT_STICK, action, x, y, scaleMin, scaleMax,
                keyMappingStore.isInvertYJoystickLeft());
    }

    @Override
    public boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent event) {
        return moveStick(RIGHT_STICK_DIRECTION, ConvertCenter.CHANNEL_RIGHT_STICK, action, x, y, scaleMin, scaleMax,
                keyMappingStore.isInvertYJoystickRight());
    }

    /**
     * Axis values are scaled from [scaleMin, scaleMax] to [-1, 1]; the stick's release lifts the
     * touch where the stick then points.
     */
    private boolean moveStick(int direction, int channel, int action, float x, float y, float scaleMin, float scaleMax, boolean invertY) {
        KeyMappingInfo info = keyMappingStore.findKeyMappingByDirection(direction);
        if (info == null) {
            return false;
        }
        if (scaleMax > scaleMin) {
            x = (x - scaleMin) / (scaleMax - scaleMin) * 2 - 1;
            y = (y - scaleMin) / (scaleMax - scaleMin) * 2 - 1;
        }
        if (invertY) {
            y = -y;
        }
        int radius = info.distance != 0 ? info.distance : keyMappingStore.getScreenHeightRatio();
        keyMappingStore.onMoving(channel, action, info.x, info.y, info.x + x * radius, info.y + y * radius, false);
        return true;
    }
}
