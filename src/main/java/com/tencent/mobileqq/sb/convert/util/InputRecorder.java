/*
 * Tracks held keys in one process-wide set: record adds a key code on ACTION_DOWN and removes it
 * on ACTION_UP, and isKeyPressed reads the set. Both lock the set, so recording and querying may
 * run on different threads.
 */
package com.tencent.mobileqq.sb.convert.util;

import android.view.KeyEvent;

import java.util.HashSet;
import java.util.Set;

/**
 * Keeps which keys are held, from the key events the engine records.
 */
public class InputRecorder {
    private static final Set<Integer> pressedKeys = new HashSet<>();

    public static void record(int keyCode, int action) {
        synchronized (pressedKeys) {
            if (action == KeyEvent.ACTION_DOWN) {
                // Repeat downs of a held key change nothing, and actions other than down and up
                // are ignored.
                pressedKeys.add(keyCode);
            } else if (action == KeyEvent.ACTION_UP) {
                // An up with no earlier down does nothing; if an up is never recorded, the key
                // stays reported as held.
                pressedKeys.remove(keyCode);
            }
        }
    }

    public static boolean isKeyPressed(int keyCode) {
        synchronized (pressedKeys) {
            return pressedKeys.contains(keyCode);
        }
    }

    public static boolean isGamepadKey(int keyCode) {
        return KeyEvent.isGamepadButton(keyCode);
    }

    public static boolean isModifierKey(int keyCode) {
        return KeyEvent.isModifierKey(keyCode);
    }
}
