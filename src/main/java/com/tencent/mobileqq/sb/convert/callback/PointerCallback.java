/*
 * Groups the pointer-view calls: toggling and resetting it, drawing its bitmap, placing or moving
 * the cursor, and answering whether key maps and events are allowed.
 */
package com.tencent.mobileqq.sb.convert.callback;

import android.graphics.Bitmap;

/**
 * The pointer view and the injector behind it.
 */
public interface PointerCallback {
    void onToggle(boolean on);

    void onReset();

    Bitmap createPointerBitmap();

    boolean isKeymapSupported();

    void setCursorPosition(int x, int y, float scale);

    boolean allowEvent();

    void onFocusChanged(boolean focus);

    void moveCursor(float x, float y);
}
