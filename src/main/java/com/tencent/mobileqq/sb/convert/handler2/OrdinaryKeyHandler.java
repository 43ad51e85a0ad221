package com.tencent.mobileqq.sb.convert.handler2;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.KeyMappingSelector;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;
import com.tencent.mobileqq.sb.convert.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 表征普通的按键处理
 */
public  class OrdinaryKeyHandler extends KeyMappingSelector {

    private List<KeyMappingInfo> keyMappings = new ArrayList<>();

    public OrdinaryKeyHandler(ConvertCenter convertCenter) {
        super(convertCenter);
    }



    /**
     * Sleeps 20 ms before a release. Use processOrdinaryKeyWithSleep to skip that delay.
     */
    public  boolean processOrdinaryKey(final KeyEvent keyEvent, final KeyMappingInfo info, int type) {
        Logger.log(tag, "proOrdinaryKey keyEvent:", keyEvent, " info:", info);
        return processKeyCodeWithSleep(keyEvent.getKeyCode(), keyEvent.getAction(), info, true, type);
    }

    public  boolean processOrdinaryKeyWithSleep(final KeyEvent keyEvent, final KeyMappingInfo info, boolean sleep, int type) {
        Logger.log(tag, "proOrdinaryKey keyEvent:", keyEvent, " info:", info);
        return processKeyCodeWithSleep(keyEvent.getKeyCode(), keyEvent.getAction(), info, sleep, type);
    }


    public  boolean processKeyCode(int keyCode, int action, KeyMappingInfo info, int type) {
        return processKeyCodeWithSleep(keyCode, action, info, true, type);
    }

    /**
     * When the mapping carries a modifier key code, the type is forced to 1, so the touch goes
     * through sendTouchAction keyed by the raw key code instead of the tracked per-mapping path.
     */
    public  boolean processKeyCodeWithSleep(int keyCode, int action, KeyMappingInfo info, boolean sleep, int type) {
        if (isModifierKeyCode(info.keyCodeModifier)) {
            type = 1;
        }
        return dispatchKey(keyCode, action, info.x, info.y, sleep, type);
    }

    /**
     * Type 0 presses or releases tracked mappings through setKeyState. Any other type sends a
     * touch whose pointer id is the key code.
     */
    public  boolean dispatchKey(int keyCode, int action, float x, float y, boolean sleep, int type) {
        Logger.log(tag, "proOrdinaryKey keyCode:", keyCode, " action:", action, " type:", type, " sleep:", sleep);
        if (type == 0) {
            return setKeyState(keyCode, action, sleep);
        } else {
            return sendTouchAction(keyCode, action, x, y, sleep);
        }
    }


    /**
     * On release, the optional 20 ms pause keeps the release from landing at the same moment as
     * the press. Always returns true.
     */
    public boolean sendTouchAction(int keyCode, int action, float x, float y, boolean sleep) {
        if (action == KeyEvent.ACTION_UP) {
            if (sleep) {
                SystemClock.sleep(20);
            }
            keyMappingStore.releasePointer(keyCode, x, y);
        } else {
            keyMappingStore.pressPointer(keyCode, x, y);
        }
        return true;
    }


    /**
     * Pointer ids here are info.hashCode(), so a press and its later release reach the same
     * pointer only while hashCode stays the same for that mapping.
     */
    public  boolean setKeyState(int keyCode, int action, boolean sleep) {
        if (action == KeyEvent.ACTION_UP) {
            if (sleep) {
                SystemClock.sleep(20);
            }
            //对装饰键遍历其关联按键进行统一处理
            List<KeyMappingInfo> stopInfos = new ArrayList<>();
            boolean modifierKeyCode = InputRecorder.isModifierKey(keyCode);
            for (KeyMappingInfo item : keyMappings) {
                if (item.keyCode == keyCode || item.keyCodeModifier == keyCode) {
                    stopInfos.add(item);
                }else if (modifierKeyCode && (InputRecorder.isModifierKey(item.keyCode)||InputRecorder.isModifierKey(item.keyCodeModifier))){
                    stopInfos.add(item);
                }
            }
            for (KeyMappingInfo info : stopInfos) {
                keyMappings.remove(info);
                keyMappingStore.releasePointer(info.hashCode(), info.x, info.y);
            }
        } else {
            List<KeyMappingInfo> infos = getAvailableKeyMappingInfos(keyCode);
            // Returns false when nothing maps to this key, so the press is not consumed.
            if (infos == null || infos.size() == 0) {
                return false;
            }
            for (KeyMappingInfo info : infos) {
                Logger.log(tag, "proOrdinaryKeyImpl info.hashCode():", info.hashCode());
                keyMappingStore.pressPointer(info.hashCode(), info.x, info.y);
            }
            keyMappings.addAll(infos);
        }
        return true;
    }


}
