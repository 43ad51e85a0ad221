/*
 * Wraps a GamePadEventConvert as one converter link. Key and motion events go straight to it and
 * its boolean becomes 1 or 0, while release lets it let go of any keys it still holds down.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.GamePadEventConvert;

public class PlainKeyHandler extends InputConverter {

    private GamePadEventConvert keyHandler = null;

    public PlainKeyHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        keyHandler = new GamePadEventConvert(controller);
    }

    @Override
    protected int handleKey(KeyEvent event) {
        boolean b = keyHandler.onGamePadKeyEvent(event);
        return b ? 1 : 0;
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        boolean b = keyHandler.onMotionEvent(event);
        return b ? 1 : 0;
    }

    @Override
    protected void onRelease() {
        keyHandler.releaseDownKey();
    }
}
