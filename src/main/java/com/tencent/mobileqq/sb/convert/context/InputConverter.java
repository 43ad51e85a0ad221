/*
 * Base link of a chain of input converters. Each level classifies an event in resolveResult. A
 * handled event is reported to ConvertCenter as handled, and any other event goes to the next
 * converter. The last level reports it as unhandled. Subclasses override handleKey, handleMotion
 * and onRelease.
 */
package com.tencent.mobileqq.sb.convert.context;

import android.view.InputEvent;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.Logger;

public abstract class InputConverter {
    private final InputConverter next;
    protected final ConvertCenter center;

    public static final int RESULT_CONTINUE = 0;
    public static final int RESULT_HANDLED = 1;

    protected final String tag;
    public InputConverter(InputConverter next, ConvertCenter center) {
        tag = "Convert@" + this.getClass().getSimpleName();
        this.next = next;
        this.center = center;
    }

    public final void dispatch(final InputEvent ev) {
        //本级判定结果：已处理则由本级消费，否则交给下级
        applyResult(ev, resolveResult(ev));
    }

    protected int resolveResult(InputEvent ev) {
        if (ev instanceof KeyEvent) return handleKey((KeyEvent) ev);
        if (ev instanceof MotionEvent) return handleMotion((MotionEvent) ev);
        return RESULT_CONTINUE;
    }

    /**
     * Any result other than the two constants throws IllegalArgumentException.
     */
    protected void applyResult(InputEvent ev, int result) {
        //根据返回码处理结果
        Logger.debug(tag, "apply result:", result);
        switch (result) {

            case RESULT_CONTINUE: {
                //继续传递
                finish(ev);
                break;
            }
            case RESULT_HANDLED: {
                //已经处理
                notifyCenter(ev, true);
                break;
            }
            default:
                throw new IllegalArgumentException("Invalid result: " + result);
        }
    }

    protected void finish(InputEvent ev) {
        passToNext(ev);
    }

    /**
     * Without a next converter the event ends here and is reported to the center as unhandled.
     */
    protected void passToNext(InputEvent ev) {
        //往下级传递
        Logger.debug(getClass().getSimpleName(), "Done with ", getClass().getSimpleName(), ". ", ev);
        if (next != null) {
            next.dispatch(ev);
        } else {
            notifyCenter(ev, false);
        }
    }

    protected void notifyCenter(InputEvent ev, boolean handled) {
        //通知中心事件
        center.finishInputEvent(ev, handled);
    }

    /**
     * Runs this level's onRelease before the next level's, so the chain releases front to back.
     */
    public final void release() {
        onRelease();
        if (next != null) {
            next.release();
        }
    }

    protected void onRelease() {
        //释放按键
    }


    protected int handleKey(KeyEvent ev) {
        //按键事件
        return RESULT_CONTINUE;
    }


    protected int handleMotion(MotionEvent ev) {
        //触屏事件
        return RESULT_CONTINUE;
    }


}
