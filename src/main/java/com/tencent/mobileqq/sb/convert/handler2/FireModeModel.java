package com.tencent.mobileqq.sb.convert.handler2;

import android.os.Handler;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.callback.PointerCallback;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.handler.ScrollHandler;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * The fire key of a shooter key map (the editor's fire view, type 9). Its mapping names the mouse
 * codes that fire (key code 312, second fire as modifier 312) and aim (313). Firing holds a touch
 * on the fire point, and mouse motion while firing drags it.
 */
public class FireModeModel extends MouseButtonHandler {
    public static final int FIRE_DIRECTION = 9;

    private boolean firing = false;
    private float fireX;
    private float fireY;

    public FireModeModel(ConvertCenter convertCenter) {
        super(convertCenter);
    }

    public interface FireModeCallback {
        void onResult(boolean exist);
    }

    /**
     * Asks off the main thread whether the injector behind the pointer view is up, and answers on
     * the main looper.
     */
    public void checkInjectProcess(final FireModeCallback callback) {
        final Handler handler = new Handler(keyMappingStore.getMainLooper());
        new Thread() {
            @Override
            public void run() {
                PointerCallback pointerCallback = keyMappingStore.getPointerViewCallback();
                boolean exist = false;
                try {
                    exist = pointerCallback != null && pointerCallback.isKeymapSupported();
                } catch (RuntimeException e) {
                    Logger.error(tag, e, "checkInjectProcess");
                }
                final boolean result = exist;
                handler.post(new Runnable() {
                    @Override
                    public void run() {
                        callback.onResult(result);
                    }
                });
            }
        }.start();
    }

    public boolean isFireModeActive() {
        return getFireKeyInfo() != null;
    }

    public KeyMappingInfo getFireKeyInfo() {
        return keyMappingStore.findKeyMappingByDirection(FIRE_DIRECTION);
    }

    public boolean isFireKey(KeyMappingInfo info) {
        return info.keyCode == ScrollHandler.MOUSE_BUTTON_2;
    }

    public boolean isSecondFireKey(KeyMappingInfo info) {
        return info.keyCodeModifier == ScrollHandler.MOUSE_BUTTON_2;
    }

    public boolean isAimKey(KeyMappingInfo info) {
        return info.keyCode == ScrollHandler.MOUSE_BUTTON_3 || info.keyCodeModifier == ScrollHandler.MOUSE_BUTTON_3;
    }

    public void resetFireState() {
        firing = false;
    }

    public void startFire() {
        KeyMappingInfo info = getFireKeyInfo();
        if (firing || info == null) {
            return;
        }
        firing = true;
        fireX = info.x;
        fireY = info.y;
        keyMappingStore.pressPointer(ConvertCenter.CHANNEL_FIRE, fireX, fireY);
    }

    public void stopFire() {
        if (!firing) {
            return;
        }
        firing = false;
        keyMappingStore.releasePointer(ConvertCenter.CHANNEL_FIRE, fireX, fireY);
    }

    /**
     * A fire touch left held after its button was let go is lifted.
     */
    public void syncFireState() {
        if (firing && keyMappingStore.getPointerPosition(ConvertCenter.CHANNEL_FIRE) == null) {
            firing = false;
        }
        stopFire();
    }

    public void refreshState() {
        if (getFireKeyInfo() == null) {
            stopFire();
        }
    }

    public boolean sendAction(int motionAction) {
        if (EventTracker.isDownAction(motionAction)) {
            startFire();
        } else if (EventTracker.isUpAction(motionAction)) {
            stopFire();
        }
        return true;
    }

    public boolean applyMotion(MotionEvent event) {
        if (!firing) {
            return false;
        }
        fireX += EventTracker.getRelativeX(event);
        fireY += EventTracker.getRelativeY(event);
        keyMappingStore.pressAt(ConvertCenter.CHANNEL_FIRE, fireX, fireY);
        return true;
    }
}
