/*
 * Turns gamepad input into a virtual mouse pointer, working through the touchInjector inherited
 * from KeyMappingSelector. A GamePadManager built in the constructor gets the gamepad ACTION_MOVE
 * events and calls back into the stick and trigger methods. A stick press stores the axis values
 * and starts a background thread that keeps posting message 0 to a main-looper Handler, and
 * moveMouse then shifts the pointer and, while a trigger holds a touch, drags that touch along.
 * The trigger presses or releases a touch at the pointer. The WEIRDO_KEY_CODE button goes through
 * a 500 ms delayed message 1, so a short click becomes a 20 ms tap and a long hold becomes a held
 * touch.
 */
package com.tencent.mobileqq.sb.convert.handler2;

import android.graphics.PointF;
import android.os.Handler;
import android.os.Message;
import android.os.SystemClock;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.KeyMappingSelector;
import com.tencent.mobileqq.sb.convert.util.ConvertUtils;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadListener;
import com.tencent.mobileqq.sb.convert.gamepad.GamePadManager;

import java.lang.ref.WeakReference;

public class GamepadMouseMapper extends KeyMappingSelector implements GamePadListener {


    /**
     * An axis magnitude at or below this leaves rateX or rateY unchanged in updateRates; the move
     * loop has its own 0.2 threshold, so deflections between 0.2 and 0.45 still move.
     */
    public final static float DEAD_ZONE = 0.45f; //死区值

    /**
     * Latest stick axis values, written by startMoving and read both by the move thread and by
     * moveMouse on the main looper.
     */
    private float offsetX;
    private float offsetY;

    /**
     * Multiplies screen density to give pixels per tick per unit of deflection, e.g. density 3
     * gives 6, which the sticks then scale to 4.8 (left) or 6.6 (right).
     */
    public final static float SPEED_SCALE = 2f;

    public final static int ACTION_DOWN = 0;
    public final static int ACTION_UP = 1;

    /**
     * Set in the constructor and overwritten on every stick DOWN, so the last stick event decides
     * the speed.
     */
    private float mouseMoveSpeed;

    //线程操作 用来持续移动鼠标
    private Thread moveThread;
    /**
     * Loop flag of the move thread, cleared by stopMoving from another thread, hence volatile.
     */
    private volatile boolean isMoving;

    private GamePadManager gamePadManager = null;
    /**
     * isDown is true while a trigger touch is held; pressedKeyCode is the pointer id that press,
     * pressAt and release must all share.
     */
    private boolean isDown = false;
    private int pressedKeyCode = 0;

    public final static int WEIRDO_KEY_CODE = KeyEvent.KEYCODE_BUTTON_THUMBL;
    /**
     * Physical state of the weirdo key, used to drop repeated DOWNs and UPs with no DOWN before
     * them.
     */
    private boolean isWeirdoKeyPressed = false;
    /**
     * These two flags make the sticks exclusive: whichever stick goes DOWN first owns the pointer
     * until its UP, and the other stick's events return false.
     */
    private boolean isLeftStickActive = false;
    private boolean isRightStickActive = false;

    /**
     * Speed multipliers in (1, 2] set by updateRates; 0 means no boost has been set yet.
     */
    private float rateX = 0.0f;
    private float rateY = 0.0f;

    /**
     * isWeirdoKeyDown is true once the delayed press has really touched; isWeirdoKeyRemoved is set
     * by removeWeirdoKey while the key is held, so that the next UP releases instead of tapping.
     */
    private boolean isWeirdoKeyDown = false;
    private boolean isWeirdoKeyRemoved = false;

    /**
     * Runs on the injector's main looper, so moveMouse and the delayed press always run there;
     * each message carries a WeakReference to the mapper, what 0 is a move tick and what 1 a
     * delayed press with the key code in arg1.
     */
    private final Handler handler = new Handler(touchInjector.getMainLooper()) {
        public void handleMessage(Message msg) {
            WeakReference<GamepadMouseMapper> wr = (WeakReference<GamepadMouseMapper>) msg.obj;
            GamepadMouseMapper gamepadmapper = wr.get();
            if (gamepadmapper == null) {
                return;
            }
            switch (msg.what) {
                case 0://移动鼠标
                    gamepadmapper.moveMouse();
                    break;
                case 1: //离奇的key
                    gamepadmapper.handleWeirdoKeyDown(msg.arg1);
                    break;
            }
        }
    };

    /**
     * Registering the GamePadManager with convertCenter is what routes stick and trigger callbacks
     * to this object.
     */
    public GamepadMouseMapper(ConvertCenter convertCenter) {
        super(convertCenter);

        gamePadManager = new GamePadManager(this);
        convertCenter.addGamePadListener(gamePadManager);

        mouseMoveSpeed = ConvertUtils.getDensity(convertCenter.getContext()) * SPEED_SCALE;
    }

    @Override
    public boolean onLeftStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        if (isRightStickActive) {
            return false;
        }
        Logger.debug(tag, "proJoystickRightEvent   action:", action, " x:", x, " y:", y, " min:", scaleMin, " max:", scaleMax);
        updateRates(action, x, y);
        Logger.debug(tag, "calcTimeRate mRateTime:", rateX);
        if (action == ACTION_DOWN) {
            isLeftStickActive = true;
            mouseMoveSpeed = ConvertUtils.getDensity(touchInjector.getContext()) * SPEED_SCALE * 0.8f;

            // The 15 ms period only applies if no thread is running yet; later DOWNs just update
            // offsets.
            startMoving(x, y, 15);
        } else {
            stopMoving();
            isLeftStickActive = false;
        }
        return true;
    }

    @Override
    public boolean onRightStickEvent(int action, float x, float y, float scaleMin, float scaleMax, MotionEvent motionEvent) {
        if (isLeftStickActive) {
            return false;
        }
        Logger.debug(tag, "proJoystickRightEvent   action:", action, " x:", x, " y:", y, " min:", scaleMin, " max:", scaleMax);
        updateRates(action, x, y);
        Logger.debug(tag, "calcTimeRate mRateTime:", rateX);
        if (action == ACTION_DOWN) {
            isRightStickActive = true;
            mouseMoveSpeed = ConvertUtils.getDensity(touchInjector.getContext()) * SPEED_SCALE * 1.1f;

            startMoving(x, y, 5);
        } else {
            stopMoving();
            isRightStickActive = false;
        }
        return true;
    }



    /**
     * Maps |x| in (0.45, 1] linearly onto (1, 2]: x = 0.725 gives (0.725 − 0.45) / 0.55 = 0.5, so
     * the rate is 1.5. UP resets both rates to 0, which moveMouse reads as 1.
     */
    private void updateRates(int action, float x, float y) {
        if (action == ACTION_UP) {
            rateX = 0.0f;
            rateY = 0.0f;
        } else if (action == ACTION_DOWN) {
            if (Math.abs(x) > DEAD_ZONE) {
                rateX = ((Math.abs(x) - DEAD_ZONE) / (1 - DEAD_ZONE)) * 1 + 1;
            }
            if (Math.abs(y) > DEAD_ZONE) {
                rateY = ((Math.abs(y) - DEAD_ZONE) / (1 - DEAD_ZONE)) * 1 + 1;
            }
        }
    }


    @Override
    public boolean onKeyEvent(KeyEvent keyEvent) {
        return false;
    }

    /**
     * Only gamepad ACTION_MOVE events reach the GamePadManager; the return value tells the caller
     * whether the event was consumed.
     */
    public boolean handleMotionEvent(MotionEvent motionEvent) {
        Logger.debug(tag, " proMotionEvent event:", motionEvent);
        if (!GamePadInputFilter.isGamePadMotionEvent(motionEvent)) {
            return false;
        }
        if (motionEvent.getAction() == MotionEvent.ACTION_MOVE) {
            return gamePadManager.dispatchMotionEvent(motionEvent);
        }
        return false;
    }

    /**
     * Only the weirdo key is handled here; every other key returns false so the caller can pass it
     * on.
     */
    public boolean handleKeyEvent(KeyEvent keyEvent) {
        Logger.debug(tag, "isWeirdoKeyEvent keyEvent:", keyEvent);
        if (keyEvent.getKeyCode()==WEIRDO_KEY_CODE){
            Logger.debug(tag, "mIsWeirdoKey:", isWeirdoKeyPressed, " action:", keyEvent.getAction());
            // A repeated DOWN while held, or an UP with no press before it, is swallowed so that
            // no second press or release is injected.
            if (isWeirdoKeyPressed && keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
                return true;
            }
            if (!isWeirdoKeyPressed && keyEvent.getAction() == KeyEvent.ACTION_UP) {
                return true;
            }

            KeyMappingInfo mappingInfo = getAvailableKeyMappingInfo(keyEvent.getKeyCode(), true);
            Logger.debug(tag, "isWeirdoKeyEvent info:", mappingInfo);
            // Without a mapping the event is not consumed and isWeirdoKeyPressed stays unchanged.
            if (mappingInfo == null) {
                return false;
            }
            if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {

                isWeirdoKeyPressed = true;

                //延迟 500ms 后按下辅助键
                Message msg = createMessage(1);
                msg.arg1 = keyEvent.getKeyCode();
                handler.sendMessageDelayed(msg, 500);
            } else if (keyEvent.getAction() == KeyEvent.ACTION_UP) {

                isWeirdoKeyPressed = false;

                // Cancelling first keeps the delayed press from firing after this release.
                handler.removeMessages(1);
                handleWeirdoKeyUp(keyEvent.getKeyCode(), mappingInfo);
            }
            return true;
        }


        return false;
    }

    /**
     * R2 and A keys drive the same touch as the right trigger; KeyEvent.ACTION_DOWN and ACTION_UP
     * are 0 and 1, matching the constants handleTrigger compares.
     */
    public boolean handleTriggerKey(KeyEvent keyEvent) {
        if (keyEvent.getKeyCode()==KeyEvent.KEYCODE_BUTTON_R2||keyEvent.getKeyCode()==KeyEvent.KEYCODE_BUTTON_A) {
            handleTrigger(keyEvent.getAction());
            return true;
        }
        return false;
    }

    public void pauseMapping() {
        // Cancels any pending delayed press and, while the key is held, marks it so that its next
        // UP only releases the touch.
        removeWeirdoKey(WEIRDO_KEY_CODE);
        // Stops the move thread and drops queued ticks before the virtual mouse is hidden.
        stopMoving();
        touchInjector.showVirtualMouse(false);
        if (touchInjector.getPointerViewCallback() != null) {
            touchInjector.getPointerViewCallback().onToggle(true);
        }
    }

    /**
     * Movement is not restarted here; the next stick DOWN starts a new thread.
     */
    public void resumeMapping() {
        removeWeirdoKey(WEIRDO_KEY_CODE);
        touchInjector.showVirtualMouse(true);
        if (touchInjector.getPointerViewCallback() != null) {
            touchInjector.getPointerViewCallback().onToggle(false);
        }
    }

    @Override
    public boolean onCrossKeyEvent(int action, int keyX, int keyY) {
        return false;
    }

    @Override
    public boolean onRightTriggerEvent(int action, float value, MotionEvent event) {
        Logger.debug(tag, "proR2KeyEvent action:", action, " mIsDown:", isDown);
        handleTrigger(action);
        return true;
    }

    @Override
    public boolean onLeftTriggerEvent(int action, float value, MotionEvent event) {
        return false;
    }

    /**
     * 触发线程 持续触发鼠标移动事件
     */
    private void startMoving(float offsetX, float offsetY, long sleepTime) {
        // Written on every call so that a running thread picks up the new deflection on its next
        // tick.
        this.offsetX = offsetX;
        this.offsetY = offsetY;

        // Only one thread exists at a time; stopMoving nulls it so that a later call builds a
        // fresh one.
        if (moveThread == null) {
            isMoving = true;
            moveThread = new Thread() {
                @Override
                public void run() {
                    while (isMoving) {
                        // Below 0.2 on both axes nothing is posted, but the thread keeps polling.
                        if (Math.abs(GamepadMouseMapper.this.offsetX) >= 0.2f || Math.abs(GamepadMouseMapper.this.offsetY) >= 0.2f) {
                            handler.sendMessage(createMessage(0));
                        }
                        try {
                            // An interrupt from stopMoving wakes the sleep and ends the thread at
                            // once.
                            sleep(sleepTime);
                        } catch (InterruptedException e) {
                            e.printStackTrace();
                            return;
                        }
                    }
                }
            };
            try {
                moveThread.start();
            } catch (InternalError e) {
                Logger.error(tag, e, "thread start error");
            }
        }
    }

    private void stopMoving() {
        isMoving = false;
        if (moveThread != null) {
            moveThread.interrupt();
            moveThread = null;
        }

        // Drops ticks already queued, so moveMouse does not run after the stop.
        handler.removeMessages(0);
    }

    /**
     * 处理左腿键，右腿键
     */
    private void handleTrigger(int action) {
        // With no pointer point nothing happens and isDown is unchanged; a DOWN while already down
        // is ignored, while an UP releases even if isDown was false.
        PointF point = touchInjector.getCurrentPointerPoint();
        if (point == null) {
            Logger.debug(tag, "proL2KeyEvent point is null");
            return;
        }
        Logger.debug(tag, "proL2KeyEvent point:", point);
        if (action == ACTION_DOWN && !isDown) {
            // The same pointer id is used whichever source fires, so R2, A and the right trigger
            // share one touch.
            pressedKeyCode = KeyEvent.KEYCODE_BUTTON_L2;
            touchInjector.pressPointer(pressedKeyCode, point.x, point.y);
            isDown = true;
        } else if (action == ACTION_UP) {
            isDown = false;
            touchInjector.releasePointer(pressedKeyCode, point.x, point.y);
        }
    }

    /**
     * 构建message
     */
    private Message createMessage(int what) {
        Message msg = handler.obtainMessage(what);
        WeakReference wr = new WeakReference<GamepadMouseMapper>(GamepadMouseMapper.this);
        msg.obj = wr;
        return msg;
    }

    /**
     * With density 3 and the right stick (speed 6.6), offsetX 0.725 and rateX 1.5 give 0.725 × 6.6
     * × 1.5 ≈ 7.2 px this tick.
     */
    private void moveMouse() {
        // A rate of 0 means no boost has been set yet, so it counts as 1 and does not stop
        // movement.
        float rateX = this.rateX == 0.0f ? 1 : this.rateX;
        float rateY = this.rateY == 0.0f ? 1 : this.rateY;
        float mouseOffsetX = this.offsetX * mouseMoveSpeed * rateX;
        float mouseOffsetY = this.offsetY * mouseMoveSpeed * rateY;
        Logger.debug(tag, "handleMessage offsetX:", mouseOffsetX, " offsetY:", mouseOffsetY, " rateX:", rateX, " rateY:", rateY, " mMouseMove:", mouseMoveSpeed);
        PointF point = touchInjector.getPointerPoint(mouseOffsetX, mouseOffsetY);
        Logger.debug(tag, "handleMessage mIsDown:", isDown, " point:", point);
        // Without a held trigger only the pointer is asked for; with one, the touch is dragged to
        // the returned point.
        if (isDown && point!=null) {
            touchInjector.pressAt(pressedKeyCode, point.x, point.y);
        }
    }

    /*--------------辅助用键位 key code 为106---------------*/
    public boolean isWeirdoKeyDown() {
        return isWeirdoKeyDown;
    }

    /**
     * Looks the mapping up again when the delayed message fires; without one nothing is pressed
     * and isWeirdoKeyDown stays false.
     */
    private void handleWeirdoKeyDown(int keyCode) {
        KeyMappingInfo info = getAvailableKeyMappingInfo(keyCode, true);
        if (info == null) {
            Logger.debug(tag, "weirdoKeyDown getAvailableKeyMappingInfo is null, keyCode:", keyCode);
            return;
        }
        Logger.debug(tag, "weirdoKeyDown keyCode:", keyCode);
        touchInjector.pressPointer(keyCode, info.x, info.y);
        isWeirdoKeyDown = true;
    }

    private void handleWeirdoKeyUp(int keyCode, KeyMappingInfo keyMappingInfo) {
        Logger.debug(tag, "weirdoKeyDownAndUp mIsRemoveWeirdoKey:", isWeirdoKeyRemoved, " mIsWeirdoKeyDown:", isWeirdoKeyDown);
        // Read before clearing, so the branch below still knows whether the delayed press fired.
        boolean pressed = isWeirdoKeyDown;
        isWeirdoKeyDown = false;

        // Releases only if the delayed press fired or removeWeirdoKey ran since the press.
        // Otherwise it taps: down, 20 ms on the calling thread, then up.
        if (isWeirdoKeyRemoved || pressed) {
            isWeirdoKeyRemoved = false;
            touchInjector.releasePointer(keyCode, keyMappingInfo.x, keyMappingInfo.y);
        } else {
            touchInjector.pressPointer(keyCode, keyMappingInfo.x, keyMappingInfo.y);
            SystemClock.sleep(20);
            touchInjector.releasePointer(keyCode, keyMappingInfo.x, keyMappingInfo.y);
        }
    }

    /**
     * Records whether the key is held right now, so only a held key has its later UP turned into a
     * plain release.
     */
    private void removeWeirdoKey(int keyCode) {
        Logger.debug(tag, "removeWeirdoKey keyCode:", keyCode);
        handler.removeMessages(1);
        isWeirdoKeyRemoved = isWeirdoKeyPressed;
    }
    /*--------------辅助用键位---------------*/


}
