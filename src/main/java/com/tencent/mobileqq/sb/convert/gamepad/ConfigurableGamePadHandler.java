/*
 * Applies a per-device GamePadInfo on top of the default axis layout. Configured axis numbers
 * replace the inherited trigger and stick axes, and configured key codes are mapped to standard
 * Android gamepad buttons. Each key event is swallowed, rewritten with the mapped code, or passed
 * through unchanged to the listener. The defaults are already in place when setGamePadInfo runs,
 * because the base constructor calls initAxes first, and any setting left at -1 keeps the current
 * axis.
 */
package com.tencent.mobileqq.sb.convert.gamepad;

import android.view.KeyEvent;

import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;

import java.util.HashMap;

public class ConfigurableGamePadHandler extends DefaultGamePadHandler {
    private GamePadInfo gamePadInfo;
    /**
     * Set as the only flag of every rewritten event, so isRemappedEvent can tell a rewritten event
     * from one that came straight from the device.
     */
    public static final int FLAG_GAMEPAD_REMAPPED = 0x10000000;
    /**
     * Maps a device key code to the standard button it stands for. It is created on the first
     * apply and only added to afterwards, so an entry from an earlier GamePadInfo stays unless a
     * later one reuses the same key.
     */
    private HashMap<Integer, Integer> keyRemap = null;
    
    public ConfigurableGamePadHandler(GamePadListener listener) {
        super(listener);
    }
    
    public void setGamePadInfo(GamePadInfo gamePadInfo) {
        this.gamePadInfo = gamePadInfo;
        applyGamePadInfo();
    }
    
    private void applyGamePadInfo() {
        if (gamePadInfo == null) {
            return;
        }
    
        // With a trigger axis configured, the trigger is read from that axis. With only a key
        // code, the axis is set to -1 and that key is remapped to L2 further down.
        if (gamePadInfo.axisLT != -1) {
            axisLT = gamePadInfo.axisLT;
        } else if (gamePadInfo.keyCodeIgnoreLT != -1) {
            axisLT = -1;
        }
    
        if (gamePadInfo.axisRT != -1) {
            axisRT = gamePadInfo.axisRT;
        } else if (gamePadInfo.keyCodeIgnoreRT != -1) {
            axisRT = -1;
        }
    
        axisLeftX = (gamePadInfo.axisRockerLX != -1) ? gamePadInfo.axisRockerLX : axisLeftX;
        axisLeftY = (gamePadInfo.axisRockerLY != -1) ? gamePadInfo.axisRockerLY : axisLeftY;
        axisRightX = (gamePadInfo.axisRockerRX != -1) ? gamePadInfo.axisRockerRX : axisRightX;
        axisRightY = (gamePadInfo.axisRockerRY != -1) ? gamePadInfo.axisRockerRY : axisRightY;
        
        if (keyRemap == null) {
            keyRemap = new HashMap<>();
        }
        if (gamePadInfo.keyCodeLB != -1) {
            keyRemap.put(gamePadInfo.keyCodeLB, KeyEvent.KEYCODE_BUTTON_L1);
        }
        if (gamePadInfo.keyCodeRB != -1) {
            keyRemap.put(gamePadInfo.keyCodeRB, KeyEvent.KEYCODE_BUTTON_R1);
        }
        if (gamePadInfo.keyCodeSelect != -1) {
            keyRemap.put(gamePadInfo.keyCodeSelect, KeyEvent.KEYCODE_BUTTON_SELECT);
        }
        if (gamePadInfo.keyCodeStart != -1) {
            keyRemap.put(gamePadInfo.keyCodeStart, KeyEvent.KEYCODE_BUTTON_START);
        }
        if (gamePadInfo.keyCodeA != -1) {
            keyRemap.put(gamePadInfo.keyCodeA, KeyEvent.KEYCODE_BUTTON_A);
        }
        if (gamePadInfo.keyCodeB != -1) {
            keyRemap.put(gamePadInfo.keyCodeB, KeyEvent.KEYCODE_BUTTON_B);
        }
        if (gamePadInfo.keyCodeX != -1) {
            keyRemap.put(gamePadInfo.keyCodeX, KeyEvent.KEYCODE_BUTTON_X);
        }
        if (gamePadInfo.keyCodeY != -1) {
            keyRemap.put(gamePadInfo.keyCodeY, KeyEvent.KEYCODE_BUTTON_Y);
        }
        if (gamePadInfo.keyCodeThumbL != -1) {
            keyRemap.put(gamePadInfo.keyCodeThumbL, KeyEvent.KEYCODE_BUTTON_THUMBL);
        }
        if (gamePadInfo.keyCodeThumbR != -1) {
            keyRemap.put(gamePadInfo.keyCodeThumbR, KeyEvent.KEYCODE_BUTTON_THUMBR);
        }
        // A trigger's key becomes KEYCODE_BUTTON_L2 or R2 only when no axis is given for it.
        // Otherwise handleKeyEvent drops that key, so the trigger is not reported twice.
        if (gamePadInfo.axisLT == -1 && gamePadInfo.keyCodeIgnoreLT != -1) {
            keyRemap.put(gamePadInfo.keyCodeIgnoreLT, KeyEvent.KEYCODE_BUTTON_L2);
        }
        if (gamePadInfo.axisRT == -1 && gamePadInfo.keyCodeIgnoreRT != -1) {
            keyRemap.put(gamePadInfo.keyCodeIgnoreRT, KeyEvent.KEYCODE_BUTTON_R2);
        }
    }
    
    @Override
    boolean handleKeyEvent(KeyEvent event) {
        if (gamePadInfo != null) {
            if (gamePadInfo.axisLT != -1 && event.getKeyCode() == gamePadInfo.keyCodeIgnoreLT) {
                return true;
            }
            if (gamePadInfo.axisRT != -1 && event.getKeyCode() == gamePadInfo.keyCodeIgnoreRT) {
                return true;
            }
        }
    
        // The rewritten event keeps the timing, action, repeat count, meta state, device, scan
        // code and source, but its flags are replaced by FLAG_GAMEPAD_REMAPPED. Example: with
        // keyCodeA set to a device code k, pressing k reaches the listener as KEYCODE_BUTTON_A.
        if (keyRemap != null && keyRemap.containsKey(event.getKeyCode())) {
            int keyRemapped = keyRemap.get(event.getKeyCode());
            KeyEvent remapedEvent = new KeyEvent(event.getDownTime(), event.getEventTime()
                    , event.getAction(), keyRemapped, event.getRepeatCount(), event.getMetaState(), event.getDeviceId(), event.getScanCode(), FLAG_GAMEPAD_REMAPPED, event.getSource());
            return listener.onKeyEvent(remapedEvent);
        }
        
        return listener.onKeyEvent(event);
    }
    
    public static boolean isRemappedEvent(KeyEvent event) {
        if (event == null) {
            return false;
        }
        return (event.getFlags() & FLAG_GAMEPAD_REMAPPED) == FLAG_GAMEPAD_REMAPPED;
    }
}
