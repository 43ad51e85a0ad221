/*
 * Single-method interface; it receives true when the game window gains focus and false when it
 * loses it.
 */
package com.tencent.mobileqq.sb.convert.callback;

/**
 * Hears the game window's focus change.
 */
public interface LockCallback {
    void onFocusChanged(boolean focus);
}
