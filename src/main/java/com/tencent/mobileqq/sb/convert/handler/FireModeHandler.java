/*
 * Turns mapped keys, mouse buttons, wheel and pointer moves into fire, aim and movement actions on
 * a FireModeModel, acting as one converter link that returns 1 when it takes an event and 0 to
 * refuse it. handleKey and handleMotion decide whether an event belongs to the fire, second-fire
 * or aim mapping, then hand it to a helper whose branch is chosen by fireMode. fireMode stays 3
 * until startFireMode's check calls back, and this class only ever sets it to 1, 2 or 3. The
 * pressed flag is shared by the key and mouse paths, so a key press also gates later mouse moves.
 * Center callbacks for activity, triggers, focus and release resync the model's fire state.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.callback.ClickCallback;
import com.tencent.mobileqq.sb.convert.callback.LockCallback;
import com.tencent.mobileqq.sb.convert.callback.VisibilityCallback;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.FireModeModel;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * Converts key and mouse events for fire, second-fire and aim keys. What a press does depends on
 * fireMode, which startFireMode sets from the inject-process check. The constructor registers this
 * object with the center as listener, activity callback and focus callback.
 */
public class FireModeHandler extends InputConverter implements ClickCallback, VisibilityCallback, LockCallback {

    // 3: 注入进程检测尚未完成；检测后为 1（存在）或 2（不存在）
    private int fireMode = 3;
    /**
     * Holds the fire-key lookup and the fire state that every helper below reads or changes.
     */
    private FireModeModel keyModel = null;
    /**
     * Set on a down action and cleared on an up action, by both handleButtonKey and
     * handleButtonMotion.
     */
    private boolean pressed = false;

    public FireModeHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        controller.addListener(this);
        controller.setActivityCallback(this);
        controller.setFocusCallback(this);
        keyModel = new FireModeModel(controller);
    }

    /**
     * Reads the model's own active flag, not fireMode, so it can differ from what the helpers
     * branch on.
     */
    public boolean isFireMode() {
        return keyModel.isFireModeActive();
    }

    /**
     * fireMode and the center's inject flag change only when the model calls onResult, and until
     * then mode 3 leaves every helper doing nothing beyond tracking pressed.
     */
    public void startFireMode() {
        final long startTime = System.currentTimeMillis();
        keyModel.checkInjectProcess(new FireModeModel.FireModeCallback() {
            @Override
            public void onResult(boolean exist) {
                // Logs the milliseconds between starting the check and its result.
                Logger.info(tag, "existInjectProccess use time:", System.currentTimeMillis() - startTime, " exist:", exist);
                if (exist) {
                    center.setInjectProcessFound(true);
                    fireMode = 1;
                } else {
                    center.setInjectProcessFound(false);
                    fireMode = 2;
                }
            }
        });
    }

    @Override
    protected int handleKey(KeyEvent event) {
        // Without fire-key info every key is refused.
        KeyMappingInfo info = keyModel.getFireKeyInfo();
        if (info == null) {
            return 0;
        }

        boolean b = true;

        Logger.debug(tag, "onKeyEvent event:", event);
        // With the inject process found, a left key that is a fire or second-fire key, or a right key that is an
        // aim key, returns 1 at once. It leaves pressed and the fire state untouched. Other left
        // or right keys are refused.
        if (center.isInjectProcessFound()) {
            if (EventTracker.isLeftKey(event)) {
                if (keyModel.isFireKey(info) || keyModel.isSecondFireKey(info)) {
                    return 1;
                }
                b = false;
            } else if (EventTracker.isRightKey(event)) {
                if (keyModel.isAimKey(info)) {
                    return 1;
                }
                b = false;
            } else {
                // Any other key is accepted only if the mapping holds this exact key code.
                b = keyModel.isMappedKey(info, event.getKeyCode());
            }
        } else {
            // Without it, a left key resets the fire state before the fire-key check, whether
            // or not it is accepted.
            if (EventTracker.isLeftKey(event)) {
                keyModel.resetFireState();
                b = keyModel.isFireKey(info) || keyModel.isSecondFireKey(info);
            } else if (EventTracker.isRightKey(event)) {
                b = keyModel.isAimKey(info);
            } else {
                b = keyModel.isMappedKey(info, event.getKeyCode());
            }
        }

        // handleButtonKey always returns true, so every accepted key yields 1.
        if (b) {
            b = handleButtonKey(event);
        }

        return b ? 1 : 0;
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        // Non-mouse motion is refused before the mapping is looked up.
        if (!GamePadInputFilter.isMouseEvent(event)) {
            return 0;
        }

        KeyMappingInfo info = keyModel.getFireKeyInfo();
        if (info == null) {
            return 0;
        }

        boolean b = false;
        int btnState = keyModel.changedButtons(event);

        Logger.debug(tag, "btnState:", btnState, " event:", event);
        Logger.debug(tag, "FireModel:", keyModel.isFireModeActive(), " mFireMode:", fireMode, " info:", info);

        // 没有按键变化
        if (btnState < 0) {
            // With no button change the event is accepted at once and no helper runs.
            b = true;
        } else {
            // Branch order matters: left or back, then middle, then scroll or move, then right or
            // forward. The scroll and move branch is reached only when a button changed but it was
            // none of left, back or middle.
            if (EventTracker.isLeftButton(btnState) || EventTracker.isBackButton(btnState)) {
                // The && short-circuits, so when the mapping is not a fire key, pressed and the
                // fire state stay as they were.
                b = (keyModel.isFireKey(info) || keyModel.isSecondFireKey(info)) && handleButtonMotion(event);
            } else if (EventTracker.isMiddleButton(btnState)) {
                // The middle button skips the fire-key and aim-key checks.
                b = handleMotionFire(event);
            } else if (EventTracker.isScroll(event) || EventTracker.isMove(event)) {
                b = handleMotionDirect(event);
            } else if (EventTracker.isRightButton(btnState) || EventTracker.isForwardButton(btnState)) {
                b = keyModel.isAimKey(info) && handleButtonMotion(event);
            }
        }

        // A button change matching no branch leaves b false, so the event is refused.
        return b ? 1 : 0;
    }

    private boolean handleButtonMotion(MotionEvent event) {
        int action = event.getAction();

        if (EventTracker.isDownAction(action)) {   // 按下
            pressed = true;
        } else if (EventTracker.isUpAction(action)) {   // 抬起
            pressed = false;
        }

        // Mode 0 starts fire on each event while pressed. Mode 1 resyncs on any event once
        // released. Mode 2 stops fire and sends this event's own action on release, and applies
        // the motion while held.
        switch (fireMode) {
            case 0:
                if (pressed) {
                    keyModel.startFire();
                }
                break;
            case 1:
                if (!pressed) {
                    keyModel.syncFireState();
                }
                break;
            case 2:
                if (!pressed) {
                    keyModel.stopFire();
                    keyModel.sendAction(action);
                } else {
                    keyModel.applyMotion(event);
                }
                break;
            default:
                break;
        }

        // Always true, so in handleMotion the result depends only on the key-type check before the
        // &&.
        return true;
    }

    /**
     * Key version of handleButtonMotion. In mode 1 only ACTION_UP resyncs. In mode 2 a release sends the
     * fixed action 12 rather than the event's own action.
     */
    private boolean handleButtonKey(KeyEvent event) {
        if (event.getAction() == KeyEvent.ACTION_UP) {
            pressed = false;
        } else if (event.getAction() == KeyEvent.ACTION_DOWN) {
            pressed = true;
        }

        // Unlike the mouse version, mode 2 does nothing on a key press; it only acts on release.
        switch (fireMode) {
            case 0:
                if (pressed) {
                    keyModel.startFire();
                }
                break;
            case 1:
                if (event.getAction() == KeyEvent.ACTION_UP) {
                    keyModel.syncFireState();
                }
                break;
            case 2:
                if (!pressed) {
                    keyModel.stopFire();
                    keyModel.sendAction(MotionEvent.ACTION_BUTTON_RELEASE);
                }
                break;
            default:
                break;
        }

        return true;
    }

    /**
     * Forwards the motion and its action only when the mode's condition holds. Mode 0 needs
     * pressed false, mode 1 needs the model active, and mode 2 needs pressed true. Otherwise it
     * returns false. Mode 3 accepts the event without forwarding anything.
     */
    private boolean handleMotionFire(MotionEvent event) {
        int action = event.getAction();

        switch (fireMode) {
            case 0:
                if (!pressed) {
                    keyModel.applyMotion(event);
                    return keyModel.sendAction(action);
                }
                break;
            case 1:
                if (keyModel.isFireModeActive()) {
                    keyModel.applyMotion(event);
                    return keyModel.sendAction(action);
                }
                break;
            case 2:
                if (pressed) {
                    keyModel.applyMotion(event);
                    return keyModel.sendAction(action);
                }
                break;
            default:
                return true;
        }

        return false;
    }

    /**
     * Uses the same per-mode gating as handleMotionFire, but only applies the motion. A mode with
     * no case, such as 3, falls through to true.
     */
    private boolean handleMotionDirect(MotionEvent event) {
        switch (fireMode) {
            case 0:
                return !pressed && keyModel.applyMotion(event);
            case 1:
                return keyModel.isFireModeActive() && keyModel.applyMotion(event);
            case 2:
                return pressed && keyModel.applyMotion(event);
        }

        return true;
    }

    /**
     * Resyncs only while the model reports fire mode active.
     */
    public void updateFireState() {
        if (isFireMode()) {
            keyModel.syncFireState();
        }
    }

    @Override
    public void onStateChange(boolean active) {
        if (active) {
            updateFireState();
        }
    }

    @Override
    public void onTrigger() {
        // The delayed sync in the else branch runs unconditionally, whether or not fire mode has
        // become active during the 100 ms wait.
        if (isFireMode()) {
            keyModel.syncFireState();
        } else {
            // 延时100ms再同步
            center.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    keyModel.syncFireState();
                }
            }, 100);
        }
    }

    @Override
    protected void onRelease() {
        updateFireState();
    }

    @Override
    public void onFocusChanged(boolean focus) {
        // Losing focus does nothing; only regaining it refreshes the model.
        if (focus) {
            keyModel.refreshState();
        }
    }
}
