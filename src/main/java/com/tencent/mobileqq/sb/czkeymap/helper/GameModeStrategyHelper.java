/*
 * Decides whether the attached external input hardware calls for gamepad or keyboard mapping. The
 * constructor loads known gamepad and keyboard names from resource arrays. getStrategy then lists
 * the attached devices and sorts each one by its name first and by its input source bits after. A
 * gamepad anywhere wins over keyboards, and having no device or no recognised device gives
 * STRATEGY_UNKNOWN.
 */
package com.tencent.mobileqq.sb.czkeymap.helper;

import android.content.Context;
import android.text.TextUtils;
import android.view.InputDevice;

import com.tencent.mobileqq.sb.convert.log.Logger;
import com.tencent.mobileqq.sb.czkeymap.R;
import com.tencent.mobileqq.shell.utils.DeviceUtils;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class GameModeStrategyHelper {

    public static final int STRATEGY_GAMEPAD = 0;
    public static final int STRATEGY_KEYBOARD = 1;
    public static final int STRATEGY_UNKNOWN = -1;

    public static final String TAG = "GameModeStrategyHelper";

    //键盘的设备信息
    public final List<String> keyboardNames;
    //手柄的设备信息
    public final List<String> gamepadNames;

    public GameModeStrategyHelper(Context context) {
        String[] gamepads = context.getResources().getStringArray(R.array.gamepad);
        // Names in these lists are matched exactly, including case, by List.contains.
        gamepadNames = new ArrayList<>(gamepads.length);
        Collections.addAll(gamepadNames, gamepads);

        String[] keyboards = context.getResources().getStringArray(R.array.keyboard);
        keyboardNames = new ArrayList<>(keyboards.length);
        Collections.addAll(keyboardNames, keyboards);
    }

    /**
     * 获取输入设备
     */
    public List<InputDevice> getAttachedInputDevices() {
        int[] ids = InputDevice.getDeviceIds();
        List<InputDevice> devices = new ArrayList<>();
        for (int i = 0; i < ids.length; i++) {
            InputDevice device = InputDevice.getDevice(ids[i]);
            // Virtual devices are dropped, and a device is kept only if
            // DeviceUtils.isExternalDevice accepts it.
            if (device != null && !device.isVirtual()
                    && DeviceUtils.isExternalDevice(device)) {
                devices.add(device);
            }
        }
        return devices;
    }

    /**
     * 判断当前的映射方法
     */
    public int getStrategy() {
        boolean containsKeyboard = false;
        boolean containsGamepad = false;
        List<InputDevice> devices = getAttachedInputDevices();
        if (devices != null && devices.size() > 0) {
            for (InputDevice device : devices) {
                if (device == null) {
                    continue;
                }

                // The order of the checks decides ties. A name containing keyboard or mouse is
                // taken as a keyboard before any gamepad test. A gamepad that also reports
                // keyboard source bits is caught by isGamepadDevice before the source-based
                // keyboard test. For example, a device named "Wireless Controller" with keyboard
                // and joystick sources counts as a gamepad.
                if (isKeyboardOrMouseDevice(device)) {
                    containsKeyboard = true;
                } else if (isGamepadDevice(device)) {
                    containsGamepad = true;
                    Logger.log(TAG, "getStrategy Gamepad device:" + device);
                } else if (isKeyboardDevice(device) || isMouseDevice(device)) {
                    containsKeyboard = true;
                    Logger.log(TAG, "getStrategy keyboard device:" + device);
                } else {
                    Logger.log(TAG, "getStrategy unknow device:" + device);
                }
            }
        } else {
            return STRATEGY_UNKNOWN;
        }

        // With one keyboard and one gamepad attached, the result is STRATEGY_GAMEPAD.
        if (containsGamepad) {
            return STRATEGY_GAMEPAD;
        }

        if (containsKeyboard) {
            return STRATEGY_KEYBOARD;
        }

        return STRATEGY_UNKNOWN;
    }

    private boolean isGamepadDevice(InputDevice device) {
        if (gamepadNames.contains(device.getName())) {
            return true;
        }
        // The substring checks use the lowercased name, so "USB GamePad" matches. A name match
        // returns true without looking at the source bits.
        if (!TextUtils.isEmpty(device.getName())) {
            String lowerName = device.getName().toLowerCase();
            if (lowerName.contains("gamepad")) {
                return true;
            } else if (lowerName.contains("controller")) {
                return true;
            }

        }

        return hasSource(device, InputDevice.SOURCE_CLASS_JOYSTICK);
    }

    private boolean isKeyboardOrMouseDevice(InputDevice device) {
        if (!TextUtils.isEmpty(device.getName())) {
            if (keyboardNames.contains(device.getName())) {
                return true;
            }
            String lowerName = device.getName().toLowerCase();
            if (lowerName.contains("keyboard")) {
                return true;
            } else if (lowerName.contains("mouse")) {
                return true;
            }
        }
        return false;
    }

    private boolean isKeyboardDevice(InputDevice device) {
        return hasSource(device, InputDevice.SOURCE_KEYBOARD);
    }

    private boolean isMouseDevice(InputDevice device) {
        return hasSource(device, InputDevice.SOURCE_MOUSE);
    }

    private boolean hasSource(InputDevice device, int source) {
        if (device == null) {
            return false;
        }

        // Android source constants combine a class bit with a device bit, so every bit of the
        // given constant must be set, not just any one of them.
        return (device.getSources() & source) == source;
    }
}
