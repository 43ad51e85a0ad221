/*
 * Turns mapped key, mouse and gamepad input into synthetic touch events and routes finished input
 * events back out through registered callbacks. A MotionEventController builds each down, move and
 * up event. Per-channel SectionMoveHolder objects, created on demand, track ongoing moves. Moves
 * can be split into batched history samples before they reach the InputEventCallback through
 * enqueueInputEvent. Converters report finished events through finishInputEvent, which either
 * re-enqueues unhandled ordinary events or hands them to onIntercept. The class also keeps the key
 * mapping list, per-game flags derived from the decor view name, and the checks for whether text
 * input currently has focus.
 */
package com.tencent.mobileqq.sb.convert.context;

import android.content.Context;
import android.graphics.PointF;
import android.graphics.Rect;
import android.os.Handler;
import android.os.Looper;
import android.text.TextUtils;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;
import android.view.WindowId;
import android.view.inputmethod.InputMethodManager;
import android.widget.EditText;
import android.widget.Toast;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.callback.ActivityCycle;
import com.tencent.mobileqq.sb.convert.callback.BoolCallback;
import com.tencent.mobileqq.sb.convert.callback.ClickCallback;
import com.tencent.mobileqq.sb.convert.callback.ConditionCallback;
import com.tencent.mobileqq.sb.convert.callback.InputEventCallback;
import com.tencent.mobileqq.sb.convert.callback.LockCallback;
import com.tencent.mobileqq.sb.convert.callback.PointerCallback;
import com.tencent.mobileqq.sb.convert.callback.PositionCallback;
import com.tencent.mobileqq.sb.convert.callback.VisibilityCallback;
import com.tencent.mobileqq.sb.convert.holder.SectionMoveHolder;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.util.ConvertUtils;
import com.tencent.mobileqq.sb.convert.util.GameChecker;
import com.tencent.mobileqq.sb.convert.util.InputRecorder;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;
import com.tencent.mobileqq.sb.convert.gamepad.bean.GamePadInfo;

import java.util.ArrayList;
import java.util.HashMap;
import java.util.List;
import java.util.Map;

public class ConvertCenter {
    static final String TAG = "ConvertCenter";
    public static final int CHANNEL_MOUSE_BUTTON = 841;
    public static final int CHANNEL_LEFT_STICK = 900;
    public static final int CHANNEL_RIGHT_STICK = 901;
    public static final int MSG_CODE_D = 902;
    public static final int CHANNEL_NAVIGATION = 903;
    public static final int CHANNEL_FIRE = 904;

    /**
     * One holder per channel. getPointerState creates holders lazily and releaseAll releases them,
     * but entries are never removed from the map.
     */
    private Map<Integer, SectionMoveHolder> pointerStates = new HashMap<>();

    /**
     * Added to the configured history size in the constructor to form customHistorySize, the cap
     * used by decomposeHistoryMove.
     */
    public static final int HISTORY_BASE = 5;

    private int sensitivity = 0;
    private ConditionCallback handleCallback;
    private PointerCallback pointerViewCallback;
    private BoolCallback cursorCallback;
    private Handler handler;
    private PositionCallback virtualMouseCallback;


    protected List<KeyMappingInfo> keyMappings;

    final public static int STEP_A = 3;
    final public static int STEP_B = 4;

    private boolean specialGame;

    private boolean peaceEliteGame;

    private boolean racingGame;

    private boolean tmgpSgame;

    private View decorView;
    private String decorViewName;

    private boolean tripleTapTravelMove = false;

    private boolean tripleTapTravel = false;

    private boolean blizzardGame = false;
    private boolean neteaseGame = false;
    private boolean editModeGame = false;
    private boolean functionAreaGame = false;
    private boolean travelModeEnabled = false;
    private ClickCallback activityCallback = null;

    private boolean injectMouseEvent = false;

    private boolean exitViewFix = false;

    //开启时按下、移动、抬起改用虚拟鼠标的当前位置
    private boolean followVirtualMouse = false;

    private List<ActivityCycle> activityCycles = new ArrayList<>();

    // 手柄信息监听者
    private List<GamePadManager> gamePadListeners = new ArrayList<>();

    private Context context;
    /**
     * Static scratch array shared by every instance and replaced on each construction. It holds 12
     * entries, so it covers events with up to 12 pointers.
     */
    private static MotionEvent.PointerCoords[] POINTER_COORDS;



    // 输入相关
    private final InputMethodManager inputMethodManager;
    private boolean inputState = false;

    private MotionEventController pointerHandler;



    /**
     * The Context must provide the input method service. customHistorySize is derived here: a
     * configured history of 3 gives a cap of 8.
     */
    public ConvertCenter(Context context) {
        this.context = context;
        POINTER_COORDS = createPointerCoords(12);
        pointerHandler = new MotionEventController(this);
        inputMethodManager = (InputMethodManager) context.getSystemService(Context.INPUT_METHOD_SERVICE);
        customHistorySize = ConvertUtils.getHistorySize(getContext()) + HISTORY_BASE;
    }


    /**
     * Every slot is preallocated so addHistoryBatch can clear and refill entries without
     * allocating per sample.
     */
    public static MotionEvent.PointerCoords[] createPointerCoords(int size) {
        MotionEvent.PointerCoords[] pointerCoords = new MotionEvent.PointerCoords[size];
        for (int i = 0; i < size; i++) {
            pointerCoords[i] = new MotionEvent.PointerCoords();
        }
        return pointerCoords;
    }

    private InputEventCallback inputCallback;

    public void setInputCallback(InputEventCallback callback) {
        this.inputCallback = callback;
    }


    public void setVirtualMouseCallback(PositionCallback virtualMouseCallback) {
        this.virtualMouseCallback = virtualMouseCallback;
    }


    public void setPointerViewCallback(PointerCallback pointerViewCallback) {
        this.pointerViewCallback = pointerViewCallback;
    }

    public PointerCallback getPointerViewCallback() {
        return pointerViewCallback;
    }

    public void setHandleCallback(ConditionCallback resultViewCallback) {
        this.handleCallback = resultViewCallback;
    }


    public void setCursorCallback(BoolCallback callback) {
        this.cursorCallback = callback;
    }

    public BoolCallback getCursorCallback() {
        return cursorCallback;
    }

    /**
     * Without a handle callback, keys are never reported as intercepted.
     */
    public boolean isHandled() {
        if (handleCallback != null) {
            return handleCallback.shouldInterceptKey();
        }
        return false;
    }


    public Context getContext() {
        return context;
    }

    public Looper getMainLooper() {
        return context.getMainLooper();
    }



    
    /**
     * new Handler() binds to the calling thread's Looper, so this must run on a thread that has
     * one. getHandler returns null until it is called.
     */
    public void initHandler() {
        handler = new Handler();
    }

    public Handler getHandler() {
        return handler;
    }



    public void setSensitivity(int s) {
        Logger.debug(TAG, "setSensitivity s:", s);
        sensitivity = s;
    }

     public int getSensitivity() {
        return sensitivity;
    }


    /**
     * On ACTION_DOWN the first call for a channel sends a touch down at (downX, downY) and starts
     * the holder. Later downs while the holder is moving only update its move target. ACTION_UP
     * releases the holder and lifts at (moveX, moveY). Any other action is ignored.
     */
    public void onMoving(final int channel, final int action, float downX, float downY, float moveX, float moveY, boolean isKeyMouse) {
        Logger.debug(TAG, "onMoving moveX:", moveX, " moveY:", moveY, " action:", action, " keyCode", channel);
        SectionMoveHolder pointerStateSection = getPointerState(channel);
        if (action == MotionEvent.ACTION_DOWN) {
            if (pointerStateSection.isMoving()) {
                pointerStateSection.move(moveX, moveY);
            } else {
                pointerHandler.sendAction(channel, MotionEvent.ACTION_DOWN, downX, downY, false);
                pointerStateSection.start(downX, downY, moveX, moveY, isKeyMouse);
            }
        } else if (action == MotionEvent.ACTION_UP) {
            pointerStateSection.release();
            pointerHandler.sendAction(channel, MotionEvent.ACTION_UP, moveX, moveY, false);
        }
    }

    private SectionMoveHolder getPointerState(int keyCode) {
        if (pointerStates.containsKey(keyCode)) {
            return pointerStates.get(keyCode);
        } else {
            SectionMoveHolder mPointerHolder = new SectionMoveHolder(this , keyCode);
            pointerStates.put(keyCode, mPointerHolder);
            return mPointerHolder;
        }
    }


    /**
     * Raises the sample count so no sample covers more than 40 px on either axis, then caps it at
     * customHistorySize. Example: stepX 130 and stepY -50 give sepX ceil(3.25)=4 and sepY
     * ceil(1.25)=2, so differ is 4. A requested step of 3 becomes 4, and with a cap of 8 it stays
     * 4.
     */
    public void decomposeHistoryMove(int channel , float x, float y, float stepX, float stepY, int step) {
        int sepX = (int) Math.ceil(Math.abs(stepX) / DEFAULT_MOVEMENT_LENGTH);
        int sepY = (int) Math.ceil(Math.abs(stepY) / DEFAULT_MOVEMENT_LENGTH);
        int differ = sepX > sepY ? sepX : sepY;

        Logger.debug(TAG, "decomposeHistoryMove differ:", differ, " sepX:", sepX, " sepY:", sepY, " mCustomHs:", customHistorySize, " historySize:", step);

        if (differ >= step) {
            step = differ;
        }
        if (step > customHistorySize) {
            step = customHistorySize;
        }
        sendHistory(channel , x, y, stepX, stepY, step);
    }

    //从当前位置向(x, y)移动一段，中间点作为历史记录写入事件
    private void sendDecomposedMove(final int channel, float x, float y, int steps) {
        PointF pointF = getPointerPosition(channel);
        if (pointF == null) {
            return;
        }
        float stepX = x - pointF.x;
        float stepY = y - pointF.y;

        // The distance is cut into steps+1 equal parts. The event itself carries the first part
        // and the batch supplies the rest, so the last sample lands on the target. Example: from
        // (0,0) to (100,0) with 3 steps gives the event at 25 and batches at 50, 75 and 100.
        float picSteps = steps + 1;
        float movedX = stepX / picSteps;
        float movedY = stepY / picSteps;
        float endX = pointF.x + movedX;
        float endY = pointF.y + movedY;

        MotionEvent motionEvent = getPointerEvent(channel , endX, endY);
        int index = getPointerIndex(channel);
        // With steps 0 the single part is the whole distance, so one plain move lands straight on
        // the target.
        if (index != -1 && steps > 0) {
            float pointerX = motionEvent.getX(index);
            float pointerY = motionEvent.getY(index);
            addHistoryBatch(motionEvent, pointerX, pointerY, movedX, movedY, steps, index);
        }
        sendMotionEvent(motionEvent);
    }


    /**
     * Upper bound on batched samples per move, set once in the constructor.
     */
    private int customHistorySize;
    /**
     * Same splitting as sendDecomposedMove, but the start (x, y) and the total offset come from
     * the caller instead of the channel's current position. The final sample ends at (x+stepX,
     * y+stepY).
     */
    private void sendHistoryEvent(final int channel, float x, float y, float stepX, float stepY, int hsCount) {
        Logger.debug(TAG, "sendHistoryEvent baseX:", x, " baseY:" + y + " offsetX:", stepX, " offsetY", stepY, " historySize:", hsCount);
        float picSteps = hsCount + 1;
        float movedX = stepX / picSteps;
        float movedY = stepY / picSteps;
        float endX = x + movedX;
        float endY = y + movedY;
        MotionEvent motionEvent = getPointerEvent(channel , endX, endY);
        int index = getPointerIndex(channel);
        if (index != -1 && hsCount > 0) {
            float pointerX = motionEvent.getX(index);
            float pointerY = motionEvent.getY(index);
            addHistoryBatch(motionEvent, pointerX, pointerY, movedX, movedY, hsCount, index);
        }
        sendMotionEvent(motionEvent);
    }


    /**
     * Each pass advances only the pointer at index by (stepX, stepY) and copies every other
     * pointer's current coordinates. clear() resets all axes, so batched samples carry only x and
     * y.
     */
    private void addHistoryBatch(MotionEvent motionEvent, float baseX, float baseY , float stepX, float stepY, int step, int index) {
        // Batched samples are stamped 8 ms apart after the event's own sample at t, for example
        // with step 4: t+8, t+16, t+24, t+32.
        long eventTime = motionEvent.getEventTime();

        float moveX = baseX;
        float moveY = baseY;

        for (int i = 0; i < step; i++) {
            moveX += stepX;
            moveY += stepY;
            for (int j = 0; j < motionEvent.getPointerCount(); j++) {
                MotionEvent.PointerCoords pointerCoords;
                if (index == j) {
                    pointerCoords = POINTER_COORDS[j];
                    pointerCoords.clear();
                    pointerCoords.x = moveX;
                    pointerCoords.y = moveY;
                } else {
                    pointerCoords = POINTER_COORDS[j];
                    pointerCoords.clear();
                    pointerCoords.x = motionEvent.getX(j);
                    pointerCoords.y = motionEvent.getY(j);
                }
            }
            eventTime += 8L;
            // Meta state 0 is passed for every batched sample.
            motionEvent.addBatch(eventTime, POINTER_COORDS, 0);
        }
    }


    /** ======================================================================================== **
     *                                                                                            *
     *  MotionEventController 的相关接口                                                            *
     *                                                                                            *
     * ======================================================================================== **/

    public void pressAt(final int channel, float x, float y) {
        // Uses the controller's press path rather than sendAction, with the final flag false like
        // the other channel-driven calls here.
        pointerHandler.press(channel, x, y,false);
    }





    public void moveWithHistory(final int channel, float x, float y, int history) {
        sendDecomposedMove(channel , x, y, history);
    }

    public void sendHistory(int channel , float x, float y, float stepX, float stepY, int historySize) {
        sendHistoryEvent(channel , x, y, stepX, stepY, historySize);
    }


    /**
     * Passes false as the final flag, while the Move, Down and Up variants below pass true.
     */
    public void dispatchPointer(final int channel, float x, float y ,MotionEvent event) {
        pointerHandler.dispatchTouch(channel, x, y, event, false);
    }


    /**
     * When followVirtualMouse is on and a virtual mouse position exists, that position replaces
     * (x, y). Otherwise the given coordinates are used.
     */
    public void dispatchPointerMove(final int channel, float x, float y ,MotionEvent event) {
        if (isFollowVirtualMouse()) {
            PointF pointerPoint = getCurrentPointerPoint();
            if (pointerPoint != null) {
                x = pointerPoint.x;
                y = pointerPoint.y;
            }
        }
        pointerHandler.dispatchTouch(channel, x, y, event, true);
    }

    public void dispatchPointerDown(final int channel, float x, float y ,MotionEvent event) {
        if (isFollowVirtualMouse()) {
            PointF pointerPoint = getCurrentPointerPoint();
            if (pointerPoint != null) {
                x = pointerPoint.x;
                y = pointerPoint.y;
            }
        }
        pointerHandler.sendAction(channel, MotionEvent.ACTION_DOWN, x, y, true);
    }

    public void dispatchPointerUp(final int channel, float x, float y ,MotionEvent event) {
        if (isFollowVirtualMouse()) {
            PointF pointerPoint = getCurrentPointerPoint();
            if (pointerPoint != null) {
                x = pointerPoint.x;
                y = pointerPoint.y;
            }
        }
        pointerHandler.sendAction(channel, MotionEvent.ACTION_UP, x, y, true);
    }
    
    /**
     * Cancels every pointer held by the controller, whatever event is passed in.
     */
    public void cancelMouseEvent(MotionEvent motionEvent) {
        Logger.info(TAG, "exexMouseCancelEvent");
        pointerHandler.cancelAll();
    }

    public void pressPointer(final int channel, float x, float y) {
        pointerHandler.sendAction(channel, MotionEvent.ACTION_DOWN, x, y,false);
    }

    public void releasePointer(final int channel, float x, float y) {
        pointerHandler.sendAction(channel, MotionEvent.ACTION_UP, x, y,false);
    }


    public MotionEvent getPointerEvent(final int channel, float x, float y) {
        return pointerHandler.obtainMoveEvent(channel, x, y,false);
    }

    public PointF getPointerPosition(final int channel) {
        return pointerHandler.getPosition(channel);
    }

    public int getPointerIndex(final int channel) {
        return pointerHandler.getPointerIndex(channel);
    }


    //发送触摸事件
    public boolean sendMotionEvent(MotionEvent motionEvent) {
        Logger.debug(TAG, "sendMotionEvent motionEvent:", motionEvent, " thread:", Thread.currentThread().getName());
        if (motionEvent == null) {
            return false;
        }
        enqueueInputEvent(motionEvent, true);
        return true;
    }


    /**
     * Non-motion events are enqueued with make=false. Motion events are offered to the
     * controller's combine. When it yields an event, applyCombined runs with both events. Either
     * way the original event then goes to onIntercept.
     */
    public void dispatchInputEvent(InputEvent ev) {

        if (!(ev instanceof MotionEvent)) {
            enqueueInputEvent(ev, false);
            return;
        }

        MotionEvent touchEvent = (MotionEvent) ev;

        MotionEvent combinEvent = pointerHandler.combine(touchEvent);

        if (combinEvent == null) {
            Logger.debug(TAG, "finishTouchScreenEvent combinEvent is null , touchEvent:", touchEvent);
            sendInputEvent(ev);
            return;
        }

        pointerHandler.applyCombined(combinEvent, touchEvent);
        sendInputEvent(ev);
    }


    /**
     * An unhandled event that is neither a mouse event (per isMouseEvent) nor a gamepad event is
     * re-enqueued with make=false. Every other event, including all handled ones, goes to
     * onIntercept. Example: an unhandled keyboard key is re-enqueued, while an unhandled gamepad
     * button is intercepted.
     */
    public void finishInputEvent(InputEvent inputEvent, boolean handled) {
        Logger.debug(TAG, "finishInputEvent handled:", handled, " event:", inputEvent, " DeviceUtils.isMouseDevice(event):", GamePadInputFilter.isMouseDevice(inputEvent));
        if (!isMouseEvent(inputEvent) && !isGamepadEvent(inputEvent)) {
            if (!handled) {
                enqueueInputEvent(inputEvent, false);
                return;
            }
        }
        sendInputEvent(inputEvent);
    }

    /**
     * Counts only when the device is a mouse and the pointer view callback allows it.
     * pointerViewCallback must be set before mouse events arrive, because it is dereferenced here.
     */
    private boolean isMouseEvent(InputEvent inputEvent) {
        return GamePadInputFilter.isMouseDevice(inputEvent) && pointerViewCallback.allowEvent();
    }


    /**
     * make is true for motion events built in this class and false for events passed through
     * unchanged.
     */
    public void enqueueInputEvent(InputEvent inputEvent, boolean make) {
        Logger.debug(TAG, "enqueueInputEvent make:", make, " event:", inputEvent);
        if (inputCallback != null) {
            inputCallback.handleEvent(inputEvent, make);
        }
    }


    private void sendInputEvent(InputEvent inputEvent) {
        if (inputCallback != null) {
            inputCallback.onIntercept(inputEvent);
        }
    }

    private boolean isGamepadEvent(InputEvent event) {
        if (event instanceof KeyEvent) {
            return KeyEvent.isGamepadButton(((KeyEvent) event).getKeyCode());
        } else if (event instanceof MotionEvent) {
            return GamePadInputFilter.isGamepadMotion((MotionEvent) event);
        }
        return false;
    }








    /**
     * A null list is ignored and the previous mappings stay. The list is stored by reference.
     */
    public void setKeyMappings(List<KeyMappingInfo> keyMappingInfos) {
        if (keyMappingInfos != null) {
            this.keyMappings = keyMappingInfos;
        }
    }

    

    /**
     * Returns null before any mappings are set, and otherwise a possibly empty list. A gamepad key
     * matches every mapping bound to any gamepad key. Other keys match only an identical keyCode.
     */
    public List<KeyMappingInfo> getKeyMappingsByCode(int keyCode) {
        if (keyMappings == null) {
            return null;
        }
        boolean gamepadButton = InputRecorder.isGamepadKey(keyCode);
        List<KeyMappingInfo> mappingInfos = new ArrayList<>();
        for (KeyMappingInfo mappingInfo : keyMappings) {
            if (gamepadButton && InputRecorder.isGamepadKey(mappingInfo.keyCode)) {
                mappingInfos.add(mappingInfo);
            } else if (mappingInfo.keyCode == keyCode) {
                mappingInfos.add(mappingInfo);
            }
        }
        return mappingInfos;
    }




    /**
     * Returns the first match in list order. For a gamepad key this is the first gamepad mapping,
     * whichever button it names.
     */
    public KeyMappingInfo findKeyMapping(int keyCode) {
        if (keyMappings == null) {
            return null;
        }
        boolean gamepadButton = InputRecorder.isGamepadKey(keyCode);
        for (KeyMappingInfo keyMappingInfo : keyMappings) {
            if (gamepadButton && InputRecorder.isGamepadKey(keyMappingInfo.keyCode)) {
                return keyMappingInfo;
            } else if (keyMappingInfo.keyCode == keyCode) {
                return keyMappingInfo;
            }
        }
        return null;
    }

    /**
     * Non-gamepad keys are compared against keyCodeModifier. A gamepad key still matches every
     * mapping whose keyCode is a gamepad key.
     */
    public List<KeyMappingInfo> getKeyMappingsByModifier(int keyCode) {
        if (keyMappings == null) {
            return null;
        }
        boolean gamepadButton = InputRecorder.isGamepadKey(keyCode);
        List<KeyMappingInfo> mappingInfos = new ArrayList<>();
        for (KeyMappingInfo mappingInfo : keyMappings) {
            if (gamepadButton && InputRecorder.isGamepadKey(mappingInfo.keyCode)) {
                mappingInfos.add(mappingInfo);
            } else if (mappingInfo.keyCodeModifier == keyCode) {
                mappingInfos.add(mappingInfo);
            }
        }
        return mappingInfos;
    }


    /**
     * First mapping in list order with an equal direction, or null.
     */
    public KeyMappingInfo findKeyMappingByDirection(int direction) {
        if (keyMappings == null) {
            return null;
        }
        for (KeyMappingInfo mappingInfo : keyMappings) {
            if (mappingInfo.direction == direction) {
                return mappingInfo;
            }
        }
        return null;
    }


    public boolean isPeaceEliteGame() {
        return peaceEliteGame;
    }

    public boolean isRacingGame() {
        return racingGame;
    }

    public boolean isTmgpSgame() {
        return tmgpSgame;
    }

    public boolean isSpecialGame() {
        return specialGame;
    }

    public void setDecorView(View view) {
        decorView = view;
    }

    /**
     * A null or empty name leaves every flag unchanged. Otherwise all game flags are recomputed
     * from this name alone.
     */
    public void setDecorViewName(String name) {
        if (TextUtils.isEmpty(name)) {
           return;
        }
         decorViewName = name;
        tmgpSgame = GameChecker.isTmgpSgame(name);
        Logger.info(TAG, "setDecorView name:", name, " mIsTmgpSgame:", tmgpSgame);
        peaceEliteGame = GameChecker.isPeaceEliteGame(name);
        racingGame = GameChecker.isRacingGame(name);
        blizzardGame = GameChecker.isBlizzardGame(name);
        neteaseGame = GameChecker.isNeteaseGame(name);
        editModeGame = GameChecker.isEditModeGame(name);
        specialGame = GameChecker.isSpecialGame(name);
        functionAreaGame = GameChecker.isFunctionAreaGame(name);
    }


    public void setActivityCallback(ClickCallback activityCallback) {
        this.activityCallback = activityCallback;
    }


    public void invokeActivityCallback() {
        if (activityCallback != null) {
            activityCallback.onTrigger();
        }
    }

    public void addListener(VisibilityCallback callback) {
        this.visibilityCallbacks.add(callback);
    }

    public void removeListener(VisibilityCallback callback) {
        this.visibilityCallbacks.remove(callback);
    }

    /**
     * Field initializers run before the constructor body, so this list exists before addListener
     * can be called even though it is declared after it.
     */
    private List<VisibilityCallback> visibilityCallbacks = new ArrayList<>();

    public void setFocusCallback(LockCallback focusCallback) {
        this.focusCallback = focusCallback;
    }




    public void notifyFocus(boolean focus) {
        if (focusCallback != null) {
            focusCallback.onFocusChanged(focus);
        }
    }
    private LockCallback focusCallback;

    /**
     * Flips the flag and notifies each listener with the new value.
     */
    public void toggleInputState() {
        inputState = !inputState;
        for (VisibilityCallback visibilityCallback : visibilityCallbacks) {
            visibilityCallback.onStateChange(inputState);
        }
    }



    //判断当前焦点是否为输入框
    public boolean isInputState() {
        // Checks in order: the toggled flag, then whether the focused view is an EditText. After
        // that, if the IME accepts text and a decor view is set, the answer depends on the focused
        // view: none gives false, the flagged game groups also require focus.isInEditMode(), and
        // all others use isActive(focus). Without a decor view the answer is isAcceptingText
        // itself.
        Logger.debug(TAG, "isInputState mInputState:", inputState);
        if (inputState) {
            return true;
        }
        if (decorView != null) {
            View currentFocus = decorView.findFocus();
            Logger.debug(TAG, "isInputState focus is EditText:", (currentFocus instanceof EditText));
            if (currentFocus != null && currentFocus instanceof EditText) {
                return true;
            }
        }
        boolean isAcceptingText = inputMethodManager.isAcceptingText();
        if (isAcceptingText && decorView != null) {
            View focus = decorView.findFocus();
            Logger.debug(TAG, "isInputState focus:", focus);
            if (focus != null) {
                Logger.info(TAG, "isInputState isInEditMode:", focus.isInEditMode());
                if (blizzardGame || neteaseGame || editModeGame || functionAreaGame) {
                    if (focus.isInEditMode()) {
                        boolean isActive = inputMethodManager.isActive(focus);
                        Logger.debug(TAG, "isInputState isActive:", isActive);
                        return isActive;
                    }
                    Logger.info(TAG, "isInputState NOT InEditMode");
                    return false;
                }
                boolean isActive = inputMethodManager.isActive(focus);
                Logger.debug(TAG, "isInputState isActive:", isActive);
                return isActive;
            }
            return false;
        }
        Logger.debug(TAG, "isInputState isAcceptingText:", isAcceptingText);
        return isAcceptingText;
    }

    public boolean isTripleTapTravelMove() {
        return tripleTapTravelMove;
    }

    public void setTripleTapTravelMove(boolean tripleTapTravelMove) {
        this.tripleTapTravelMove = tripleTapTravelMove;
    }

    public boolean isTripleTapTravel() {
        return tripleTapTravel;
    }

    public void setTripleTapTravel(boolean tripleTapTravel) {
        this.tripleTapTravel = tripleTapTravel;
    }

    public boolean isTravelModeEnabled() {
        return travelModeEnabled;
    }

    public void setTravelModeEnabled(boolean travelModeEnabled) {
        this.travelModeEnabled = travelModeEnabled;
    }

    public boolean isExitViewFix() {
        return exitViewFix;
    }

    public void setExitViewFix(boolean exitViewFix) {
        this.exitViewFix = exitViewFix;
    }

    public boolean isInjectMouseEvent() {
        return injectMouseEvent;
    }

    public void setInjectMouseEvent(boolean injectMouseEvent) {
        this.injectMouseEvent = injectMouseEvent;
    }

    public boolean isFollowVirtualMouse() {
        return followVirtualMouse;
    }

    public void setFollowVirtualMouse(boolean followVirtualMouse) {
        this.followVirtualMouse = followVirtualMouse;
    }

    



    //完全重置
    public void releaseAll() {
        // Holders are released but kept in the map for reuse. Controller pointers are cancelled
        // afterwards.
        for (Map.Entry<Integer, SectionMoveHolder> sectionMoveHolderEntry : pointerStates.entrySet()) {
            sectionMoveHolderEntry.getValue().release();
        }
        if (pointerHandler != null) {
            pointerHandler.cancelAll();
        }
    }

    /**
     * Largest distance one batched sample may cover in decomposeHistoryMove.
     */
    private static final float DEFAULT_MOVEMENT_LENGTH = 40F;

    public void showToast(String msg) {
        // Does nothing until setDecorView has supplied a view.
        if (decorView != null) {
            Toast.makeText(decorView.getContext(), msg, Toast.LENGTH_SHORT).show();
        }
    }


    public void showPointerView(int type, float x, float y) {
        // Acts only when the tmgpSgame flag is set, and moves the cursor only for ACTION_DOWN and
        // ACTION_MOVE.
        if (!tmgpSgame) {
            return;
        }
        Logger.debug(TAG, "showPointerView action:", type);
        switch (type) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_MOVE:
                if (pointerViewCallback != null) {
                    pointerViewCallback.moveCursor(x, y);
                }
                break;
        }
    }

    //主动通知鼠标可以显示或者隐藏
    public void showVirtualMouse(boolean flag) {
        Logger.debug(TAG, "showVirtualMouse show:", flag);
        if (virtualMouseCallback != null) {
            virtualMouseCallback.showMouse(flag);
        }
    }

    /**
     * Pushes (x, y) to the virtual mouse and returns the position it reports back. Returns null
     * when no callback is set.
     */
    public PointF getPointerPoint(float x, float y) {
        if (virtualMouseCallback != null) {
            virtualMouseCallback.updateMousePosition(x, y);
            return virtualMouseCallback.getPointerPosition();
        }
        return null;
    }

    public PointF getCurrentPointerPoint() {
        if (virtualMouseCallback != null) {
            return virtualMouseCallback.getPointerPosition();
        }
        return null;
    }



    public boolean isTravelMode() {
        return isTravelModeEnabled();
    }




    /**
     * Decor view names with one specific package prefix get 0.5. Every other name, or no name,
     * gets 0.28.
     */
    public float getTravelMoveRatio() {
        if (!TextUtils.isEmpty(decorViewName)) {
            Logger.debug(TAG, "getTravelMoveRatio name:", decorViewName);
            if (decorViewName.startsWith("com.tencent.cldts")) {
                return 0.5F;
            }
        }
        return 0.28F;
    }


    /**
     * For the same package prefix the result is 3 whatever moveTime is passed. Otherwise moveTime
     * is returned unchanged.
     */
    public long getTravelMoveTime(long moveTime) {
        if (!TextUtils.isEmpty(decorViewName)) {
            Logger.debug(TAG, "getTravelMoveRatio name:", decorViewName);
            if (decorViewName.startsWith("com.tencent.cldts")) {
                return 3;
            }
        }
        return moveTime;
    }

    

    public Rect getScreenRect() {
        // The decor view size is used only once it has a nonzero width and height. Before layout
        // the size comes from ConvertUtils.
        if (decorView != null && decorView.getWidth() != 0 && decorView.getHeight() != 0) {
            Logger.info(TAG, "getScreenRect width:", decorView.getWidth(), " Height:", decorView.getHeight());
            return new Rect(0, 0, decorView.getWidth(), decorView.getHeight());
        }
        return ConvertUtils.getScreenRect(context);
    }

    /**
     * Scales 185.9 per 1080 px of height and truncates. Example: height 2160 gives 371, and height
     * 720 gives 123.
     */
    public int getScreenHeightRatio() {
        Rect rect = getScreenRect();
        return (int) ((rect.height() * 185.90001F) / 1080.0F);
    }

    public void addActivityCycle(ActivityCycle activityCycle) {
        if (activityCycle != null) {
            this.activityCycles.add(activityCycle);
        }
    }



    public void removeActivityCycle(ActivityCycle activityCycle) {
        if (activityCycle != null) {
            this.activityCycles.remove(activityCycle);
        }
    }

    /**
     * Looks up a no-argument method by name on ActivityCycle and invokes it on each registered
     * cycle. Any exception, such as an unknown name, is printed and skips the remaining cycles.
     */
    public void invokeActivityCycle(String methodname) {
        Class<ActivityCycle> activityCycleClass = ActivityCycle.class;
        if (this.activityCycles.size() == 0) {
            return;
        }
        if (methodname == null || methodname.isEmpty()) {
            return;
        }
        try {
            for (ActivityCycle activityCycle : this.activityCycles) {
                activityCycleClass.getDeclaredMethod(methodname).invoke(activityCycle);
            }
        } catch (Exception e) {
            e.printStackTrace();
        }
    }

    
    /**
     * Ignored when no decor view is set.
     */
    public void registerFocusObserver(WindowId.FocusObserver focusObserver) {
        if (decorView != null) {
            WindowId windowId = decorView.getWindowId();
            windowId.registerFocusObserver(focusObserver);
        }
    }

    /**
     * Example: a screen scale of 2 and a sensitivity rate of 1 give 0.5 * 1 * 0.5 = 0.25.
     */
    public float getSensitivityScale() {
        return (1.0f / ConvertUtils.getScreenScale(getContext())) * ConvertUtils.getSensitivityRate(getSensitivity()) * 0.5f;
    }




    public boolean isAltMode() {
        return altMode;
    }

    public void setAltMode(boolean altMode) {
        this.altMode = altMode;
    }

    private boolean altMode = false;

    // 每个游戏的配置开关（uploadConfig 下发）
    private boolean injectProcessFound = false;
    /**
     * Set from per-game configuration through the setters below.
     */
    private boolean supportDownUp = false;
    private boolean exactStrike = false;
    private boolean quickTurn = false;
    private boolean invertYJoystickLeft = false;
    private boolean invertYJoystickRight = false;
    private boolean grabbed = false;
    private boolean moveDownEvent = false;

    /**
     * Set from the inject-process check: while true, fire keys and captured mouse events are left
     * to that process.
     */
    public void setInjectProcessFound(boolean injectProcessFound) {
        this.injectProcessFound = injectProcessFound;
    }

    public boolean isInjectProcessFound() {
        return injectProcessFound;
    }

    public void setSupportDownUp(boolean supportDownUp) {
        this.supportDownUp = supportDownUp;
    }

    public void setExactStrike(boolean exactStrike) {
        this.exactStrike = exactStrike;
    }

    public void setQuickTurn(boolean quickTurn) {
        this.quickTurn = quickTurn;
    }

    public void setInvertYJoystickLeft(boolean invertYJoystickLeft) {
        this.invertYJoystickLeft = invertYJoystickLeft;
    }

    public boolean isInvertYJoystickLeft() {
        return invertYJoystickLeft;
    }

    public void setInvertYJoystickRight(boolean invertYJoystickRight) {
        this.invertYJoystickRight = invertYJoystickRight;
    }

    public boolean isInvertYJoystickRight() {
        return invertYJoystickRight;
    }

    // 鼠标被捕获时事件带相对位移
    public void setGrabbed(boolean grabbed) {
        this.grabbed = grabbed;
    }

    public boolean isPointerCaptured() {
        return grabbed;
    }

    public void setMoveDownEvent(boolean moveDownEvent) {
        this.moveDownEvent = moveDownEvent;
    }




    /**
     * Registration and notification both lock the list, so they cannot interleave across threads.
     */
    public void addGamePadListener(GamePadManager callback) {
        synchronized (gamePadListeners) {
            this.gamePadListeners.add(callback);
        }
    }


    /**
     * Each listener receives the same list reference.
     */
    public void notifyGamePadListeners(List<GamePadInfo> gamePadInfos) {
        synchronized (gamePadListeners) {
            for (GamePadManager gamePadListener : gamePadListeners) {
                gamePadListener.setGamePadInfos(gamePadInfos);
            }
        }
    }

}
