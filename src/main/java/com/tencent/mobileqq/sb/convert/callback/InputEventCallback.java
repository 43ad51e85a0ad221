/*
 * Used by the engine as the last step for each event; a caller sees delivered and consumed events
 * through separate methods.
 */
package com.tencent.mobileqq.sb.convert.callback;

import android.view.InputEvent;

/**
 * Where the engine's events leave it: handleEvent delivers an event to the game (make is true for
 * events the engine built), onIntercept marks an event as consumed.
 */
public interface InputEventCallback {
    void handleEvent(InputEvent inputEvent, boolean make);

    void onIntercept(InputEvent inputEvent);
}
