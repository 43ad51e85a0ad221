/*
 * This is a plain helper rather than a converter link: handleKeyEvent returns true only for F10.
 * Both the down and the up of F10 are finished with the center and consumed, but only the up
 * toggles the input state, so one press toggles once.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;

public class SpecialKeyHandler {

    private ConvertCenter controller;

    public SpecialKeyHandler(ConvertCenter controller) {
        this.controller = controller;
    }

    public boolean handleKeyEvent(KeyEvent event) {

        // switch 键处理
        if (event.getKeyCode() == KeyEvent.KEYCODE_F10) {
            if (event.getAction() == KeyEvent.ACTION_UP) {
               controller.toggleInputState(); // 切换键处理模式
            }
            controller.finishInputEvent(event, true);
            return true;
        }

        return false;
    }
}
