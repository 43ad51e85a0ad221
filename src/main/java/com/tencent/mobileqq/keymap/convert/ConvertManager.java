package com.tencent.mobileqq.keymap.convert;

import android.content.Context;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.callback.BoolCallback;
import com.tencent.mobileqq.sb.convert.callback.ConditionCallback;
import com.tencent.mobileqq.sb.convert.callback.InputEventCallback;
import com.tencent.mobileqq.sb.convert.callback.PointerCallback;
import com.tencent.mobileqq.sb.convert.callback.PositionCallback;
import com.tencent.mobileqq.sb.convert.callback.VisibilityCallback;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadListener;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;
import com.tencent.mobileqq.sb.convert.handler.FireModeHandler;
import com.tencent.mobileqq.sb.convert.handler.MouseHandler;
import com.tencent.mobileqq.sb.convert.handler.PlainKeyHandler;
import com.tencent.mobileqq.sb.convert.handler.ScrollHandler;
import com.tencent.mobileqq.sb.convert.handler.SimpleEventHandler;
import com.tencent.mobileqq.sb.convert.handler.SpecialKeyHandler;
import com.tencent.mobileqq.sb.convert.handler.ToggleModeHandler;
import com.tencent.mobileqq.sb.convert.handler2.MouseButtonHandler;

import java.util.ArrayList;
import java.util.List;

/**
 * Routes input either through a chain of handlers driven by the uploaded key mappings or straight
 * to ConvertCenter. It also receives key events back from GamePadManager.
 */
public class ConvertManager implements GamePadListener {
    static final String TAG = "ConvertManager";
    private ConvertCenter convertCenter;
    private InputConverter toggleHandler;
    private InputConverter scrollHandler;
    private SpecialKeyHandler specialKeyHandler;
    private FireModeHandler fireModeHandler;
    private String curPackage;
    /**
     * uploadKeyMap clears and refills this list and never reassigns it, so it stays the instance
     * passed to convertCenter in the constructor.
     */
    private List<KeyMappingInfo> keyMappings = new ArrayList();
    private GamePadManager gamePadManager = null;
    private MouseButtonHandler mouseButtonHandler = null;
    private boolean keyEventDispatched = false;

    public ConvertManager(Context context) {
        ConvertCenter convertCenter = new ConvertCenter(context.getApplicationContext());
        this.convertCenter = convertCenter;
        convertCenter.setKeyMappings(this.keyMappings);
        // Handlers are built innermost first: each receives the previously built one, and the
        // scroll handler gets null. toggleHandler is the outer entry point. scrollHandler is kept
        // separately so that, with no mappings, events can start at the innermost handler.
        ScrollHandler scrollHandler = new ScrollHandler(null, this.convertCenter);
        MouseHandler mouseHandler = new MouseHandler(scrollHandler, this.convertCenter);
        PlainKeyHandler plainKeyHandler = new PlainKeyHandler(mouseHandler, this.convertCenter);
        this.fireModeHandler = new FireModeHandler(plainKeyHandler, this.convertCenter);
        SimpleEventHandler simpleEventHandler = new SimpleEventHandler(this.fireModeHandler, this.convertCenter);
        this.toggleHandler = new ToggleModeHandler(simpleEventHandler, this.convertCenter);
        this.scrollHandler = scrollHandler;
        this.specialKeyHandler = new SpecialKeyHandler(this.convertCenter);
        GamePadManager gamePadManager = new GamePadManager(this);
        this.gamePadManager = gamePadManager;
        this.convertCenter.addGamePadListener(gamePadManager);
    }

    public void setView(View view) {
        Logger.debug(TAG, "setView view:", view);
        this.convertCenter.setDecorView(view);
        Logger.debug(TAG, "setView rect:", this.convertCenter.getScreenRect());
    }

    public void setInputCallback(InputEventCallback inputEventCallback) {
        this.convertCenter.setInputCallback(inputEventCallback);
    }

    public void finishConvert() {
        this.fireModeHandler.updateFireState();
    }

    public void setVirtualMouseCallback(PositionCallback positionCallback) {
        this.convertCenter.setVirtualMouseCallback(positionCallback);
    }

    public void setPointerCallback(PointerCallback pointerCallback) {
        this.convertCenter.setPointerViewCallback(pointerCallback);
        // Registering the pointer callback also starts fire mode; isConvertActive reports that
        // state.
        this.fireModeHandler.startFireMode();
    }

    public void setConditionCallback(ConditionCallback conditionCallback) {
        this.convertCenter.setHandleCallback(conditionCallback);
    }

    public void setCursorCallback(BoolCallback boolCallback) {
        this.convertCenter.setCursorCallback(boolCallback);
    }

    public void setVisibilityCallback(VisibilityCallback visibilityCallback) {
        this.convertCenter.addListener(visibilityCallback);
    }

    public boolean isConvertActive() {
        return this.fireModeHandler.isFireMode();
    }

    public void interceptEvent(InputEvent inputEvent) {
        boolean isKeyEvent;
        this.convertCenter.initHandler();
        Logger.debug(TAG, "interceptEvent event:", inputEvent);
        if (inputEvent instanceof KeyEvent) {
            isKeyEvent = true;
        } else {
            isKeyEvent = false;
        }
        // The special-key check only runs while at least one mapping exists.
        if (this.keyMappings.size() > 0 && isKeyEvent && this.specialKeyHandler.handleKeyEvent((KeyEvent) inputEvent)) {
            Logger.debug(TAG, "interceptEvent SpecialEventConvert:", inputEvent);
        } else if (isKeyEvent && this.convertCenter.isInputState()) {
            this.convertCenter.enqueueInputEvent(inputEvent, false);
        } else if (!GamePadInputFilter.isTouchScreenEvent(inputEvent)) {
            Logger.debug(TAG, "interceptEvent  mKeyMap.size():", this.keyMappings.size(), " event:", inputEvent);
            if (this.keyMappings.size() > 0) {
                if (inputEvent instanceof KeyEvent) {
                    // With mappings present, the game-pad manager gets each key event first. What
                    // it hands back through onKeyEvent is recorded and run through the chain,
                    // which finishes it; a key its handler swallows is finished here as handled.
                    keyEventDispatched = false;
                    if (this.gamePadManager.dispatchKeyEvent((KeyEvent) inputEvent)) {
                        if (!keyEventDispatched) {
                            this.convertCenter.finishInputEvent(inputEvent, true);
                        }
                        return;
                    }
                    notifyKeyEvent(inputEvent);
                    this.toggleHandler.dispatch(inputEvent);
                    return;
                }
                this.toggleHandler.dispatch(inputEvent);
                return;
            }
            // With no mappings, the event is recorded if it is a key and then dispatched from
            // scrollHandler instead of toggleHandler.
            notifyKeyEvent(inputEvent);
            this.scrollHandler.dispatch(inputEvent);
        } else {
            // Touch-screen events bypass the handler chain and are merged with the synthetic
            // touches.
            Logger.debug(TAG, "interceptEvent touch event:", inputEvent);
            this.convertCenter.dispatchInputEvent(inputEvent);
        }
    }

    /**
     * Every event is finished exactly once. Only game-pad motion events can be reported as
     * handled. The MouseButtonHandler is created on the first such event.
     */
    public void processMotionEvent(InputEvent eventData) {
        boolean handled = false;
        if (eventData instanceof MotionEvent && GamePadInputFilter.isGamePadEvent((MotionEvent) eventData)) {
            if (this.mouseButtonHandler == null) {
                this.mouseButtonHandler = new MouseButtonHandler(this.convertCenter);
            }
            handled = this.mouseButtonHandler.relayCursorEvent((MotionEvent) eventData);
        }
        this.convertCenter.finishInputEvent(eventData, handled);

    }

    /**
     * State is released on every call, even for null or the same package. The decor view name only
     * changes for a new, non-null package.
     */
    public void setCurPackage(String packageName) {
        Logger.debug(TAG, "setCurPackage mAppPackage:", this.curPackage, " packageName:", packageName);
        this.convertCenter.releaseAll();
        this.toggleHandler.release();
        if (packageName == null || packageName.equals(this.curPackage)) {
            return;
        }
        this.curPackage = packageName;
        this.convertCenter.setDecorViewName(packageName);
    }

    /**
     * Null clears all mappings; otherwise the list replaces the old contents. Each upload
     * concatenates the whole list into one log string.
     */
    public void uploadKeyMap(List<KeyMappingInfo> list) {
        if (list == null) {
            this.keyMappings.clear();
            Logger.debug(TAG, "uploadKeyMap keylist is null");
            return;
        }
        Logger.debug(TAG, "uploadKeyMap keyList:", list.size());
        this.keyMappings.clear();
        this.keyMappings.addAll(list);
        StringBuffer stringBuffer = new StringBuffer();
        for (KeyMappingInfo keyMappingInfo : this.keyMappings) {
            stringBuffer.append(keyMappingInfo.toString());
        }
        Logger.debug(TAG, "uploadKeyMap, ", stringBuffer);
    }

    public void setSpeed(int speed) {
        Logger.debug(TAG, "setSpeed speed:", speed);
        this.convertCenter.setSensitivity(speed);
    }

    public void setSupportDownUp(boolean flag) {
        Logger.debug(TAG, "setSupportDownUp flag:", flag);
        this.convertCenter.setSupportDownUp(flag);
    }

    public void setExactStrike(boolean flag) {
        Logger.debug(TAG, "setExactStrike flag:", flag);
        this.convertCenter.setExactStrike(flag);
    }

    public void setQuickTurn(boolean flag) {
        Logger.debug(TAG, "setQuickTurn flag:", flag);
        this.convertCenter.setQuickTurn(flag);
    }

    public void setInvertYJoystickLeft(boolean flag) {
        Logger.debug(TAG, "setInvertYJoystickLeft flag:", flag);
        this.convertCenter.setInvertYJoystickLeft(flag);
    }

    public void setInvertYJoystickRight(boolean flag) {
        Logger.debug(TAG, "setInvertYJoystickRight flag:", flag);
        this.convertCenter.setInvertYJoystickRight(flag);
    }

    public void setGrabbed(boolean grabbed) {
        this.convertCenter.setGrabbed(grabbed);
    }

    public void invokeActivityCycle(String methodName) {
        this.convertCenter.invokeActivityCycle(methodName);
    }

    protected void notifyKeyEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            KeyEvent keyEvent = (KeyEvent) event;
            InputRecorder.record(keyEvent.getKeyCode(), keyEvent.getAction());
        }
    }

    public void uploadGamePadList(List<GamePadInfo> gamePadInfos) {
        this.convertCenter.notifyGamePadListeners(gamePadInfos);
    }

    /**
     * Checks the code as a mapped key first, then as a modifier. Null and empty results both count
     * as no mapping.
     */
    public boolean hasKeyMapping(KeyEvent keyEvent) {
        List<KeyMappingInfo> infos = this.convertCenter.getKeyMappingsByCode(keyEvent.getKeyCode());
        if(infos != null && infos.size() > 0){
            return true;
        }
        infos = this.convertCenter.getKeyMappingsByModifier(keyEvent.getKeyCode());
        if(infos != null && infos.size() > 0){
            return true;
        }
        return false;
    }

    /**
     * Key events handed back by GamePadManager go through the full chain and always report true.
     * The stick, trigger and cross-key callbacks below always return false.
     */
    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        keyEventDispatched = true;
        notifyKeyEvent(keyEvent);
        this.toggleHandler.dispatch(keyEvent);
        return true;
    }

    @Override
    public boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onLeftTriggerEvent(int action, float value, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onCrossKeyEvent(int action, int keyX, int keyY) {
        return false;
    }

    @Override
    public boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        return false;
    }

    @Override
    public boolean onRightTriggerEvent(int action, float value, MotionEvent motionEvent) {
        return false;
    }
}
