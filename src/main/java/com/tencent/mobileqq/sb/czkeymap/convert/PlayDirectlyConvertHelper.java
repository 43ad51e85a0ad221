/*
 * Bridge between the base conversion engine and the game's view. Captured input goes into the
 * engine through thin wrappers over its dispatch methods. Events the engine passes on come back
 * through handleEvent, which moves them to the main thread and sends each one to the view's
 * matching dispatch method by kind. The view is whatever setView last stored. The handingOn flag
 * marks the span of one such dispatch.
 */
package com.tencent.mobileqq.sb.czkeymap.convert;

import android.content.Context;
import android.os.Looper;
import android.view.InputDevice;
import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;
import android.view.View;

import com.tencent.mobileqq.keymap.convert.ConvertHelper;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;

/**
 * The conversion engine as the float window drives it: input it captures goes in through
 * enqueueInputEvent/enqueueMotionEvent, and every event the engine lets through or builds is
 * handed to the game's window that setView gave it.
 */
public class PlayDirectlyConvertHelper extends ConvertHelper {
    private static PlayDirectlyConvertHelper instance;
    /**
     * Null until setView is called; events that arrive before then are dropped with a log line.
     */
    private View gameView;
    /**
     * Set and cleared only inside deliver, so it is true just for the length of one dispatch into
     * the game view.
     */
    private boolean handingOn;

    public static synchronized PlayDirectlyConvertHelper getInstance() {
        if (instance == null) {
            // Built on first use from the context that AppContextHolder supplies.
            instance = new PlayDirectlyConvertHelper(AppContextHolder.getContext());
        }
        return instance;
    }

    private PlayDirectlyConvertHelper(Context context) {
        super(context);
    }

    public void enqueueInputEvent(InputEvent event) {
        dispatchEvent(event);
    }

    public void enqueueMotionEvent(MotionEvent event) {
        dispatchMotionEvent(event);
    }

    public boolean shouldIntercept(KeyEvent event) {
        return interceptKeyEvent(event);
    }

    /** True while an event is being handed to the game's window (on the main thread). */
    public boolean isHandingOn() {
        return handingOn;
    }

    @Override
    public void setView(View view) {
        gameView = view;
        // Kept here as well as handed to the base class, because handleEvent needs the view to
        // dispatch into.
        super.setView(view);
    }

    /**
     * Keys go to the game window's key dispatch, touch-screen events to its touch dispatch and
     * other motion (mouse, joystick) to its generic-motion dispatch, on the main thread.
     */
    @Override
    protected void handleEvent(final InputEvent eventData, boolean make) {
        // Read once into a local, so a later setView cannot change which view a posted event
        // reaches.
        final View view = gameView;
        if (view == null) {
            Logger.info(TAG, "handleEvent no game view, dropped:", eventData);
            return;
        }
        if (Looper.myLooper() != Looper.getMainLooper()) {
            // Off the main thread the event is queued on the view's own thread and this call
            // returns before it is delivered.
            view.post(new Runnable() {
                @Override
                public void run() {
                    deliver(view, eventData);
                }
            });
            return;
        }
        deliver(view, eventData);
    }

    private void deliver(View view, InputEvent event) {
        handingOn = true;
        try {
            dispatchTo(view, event);
        } finally {
            handingOn = false;
        }
    }

    private static void dispatchTo(View view, InputEvent event) {
        // Any input event that is neither a key nor a motion event is silently ignored.
        if (event instanceof KeyEvent) {
            view.dispatchKeyEvent((KeyEvent) event);
        } else if (event instanceof MotionEvent) {
            MotionEvent motionEvent = (MotionEvent) event;
            // Touch-screen motion goes to touch dispatch; e.g. a joystick or mouse event fails
            // this check and goes to generic-motion dispatch.
            if (motionEvent.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                view.dispatchTouchEvent(motionEvent);
            } else {
                view.dispatchGenericMotionEvent(motionEvent);
            }
        }
    }

    @Override
    protected void onIntercept(InputEvent eventData) {
        Logger.debug(TAG, "onIntercept consumed:", eventData);
    }

    @Override
    protected void onToggle(boolean on) {
        Logger.debug(TAG, "onToggle:", on);
    }

    @Override
    protected void onReset() {
        Logger.debug(TAG, "onReset");
    }
}
