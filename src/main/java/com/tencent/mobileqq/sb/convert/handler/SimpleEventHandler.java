/*
 * Hands every key and motion event to a SightBeadMapper and turns its boolean into 1 or 0. On
 * release the mapper is reset.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.SightBeadMapper;

public class SimpleEventHandler extends InputConverter {

    /**
     * Created once in the constructor and kept for the handler's lifetime.
     */
    private final SightBeadMapper model;

    public SimpleEventHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        this.model = new SightBeadMapper(controller);
    }

    @Override
    protected int handleKey(KeyEvent event) {
        boolean b = model.handleKeyEvent(event);
        return b ? 1 : 0;
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        boolean b = model.handleMotionEvent(event);
        return b ? 1 : 0;
    }

    @Override
    protected void onRelease() {
        model.reset();
    }
}
