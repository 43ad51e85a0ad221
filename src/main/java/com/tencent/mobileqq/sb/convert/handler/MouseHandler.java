/*
 * Routes mouse events through a MouseEventHandler and mapped keys through a NavigationKeyHandler,
 * chosen by the mapping's direction. The key model's pendingInfo steers later mouse moves: while
 * it is set, left-button moves skip the button handler and go to handleSmartKill instead. The key
 * model reports triggers back through onTriggered, which posts hover pretreatment to the center's
 * handler. Release resets the mouse model's right button.
 */
package com.tencent.mobileqq.sb.convert.handler;

import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.InputConverter;
import com.tencent.mobileqq.sb.convert.handler2.MouseEventHandler;
import com.tencent.mobileqq.sb.convert.handler2.NavigationKeyHandler;
import com.tencent.mobileqq.sb.convert.util.DirectionUtil;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * Handles mouse buttons, hover, wheel and mapped keys whose direction is 12, a move direction or a
 * turn direction.
 */
public class MouseHandler extends InputConverter implements NavigationKeyHandler.Listener {

    private MouseEventHandler mouseModel = null;
    private NavigationKeyHandler keyModel = null;

    public MouseHandler(InputConverter next, ConvertCenter controller) {
        super(next, controller);
        mouseModel = new MouseEventHandler(controller);
        keyModel = new NavigationKeyHandler(controller);
        // Registering as the key model's listener is what makes onTriggered reach this handler.
        keyModel.setListener(this);
    }

    @Override
    protected int handleKey(KeyEvent event) {
        Logger.info(tag, "onKeyEvent keycode:", event.getKeyCode());

        // 预处理鼠标右键的情况
        if (mouseModel.handleRightMouseKey(event)) {
            return 1;
        }

        KeyMappingInfo info = keyModel.findMappingInfo(event.getKeyCode(), true);
        if (info == null) {
            Logger.info(tag, "onKeyEvent not find KeyMappingInfo keycode:", event.getKeyCode());
            return 0;
        }

        boolean b;

        // Direction 12 (the editor's smart key) is checked before move and turn directions. Any
        // other direction is refused.
        if (info.direction == 12) {
            // The three direction branches return the key model's own result, so a matched
            // direction can still refuse the event.
            b = keyModel.onSkillKey(event, info);
        } else if (DirectionUtil.isMoveDirection(info.direction)) {
            b = keyModel.onNavigationKey(event, info);
        } else if (DirectionUtil.isTurnDirection(info.direction)) {
            b = keyModel.cancelSkillEvent(event, info);
        } else {
            b = false;
        }

        Logger.info(tag, "onKeyEvent result:", b);
        return b ? 1 : 0;
    }

    @Override
    protected int handleMotion(MotionEvent event) {
        if (!GamePadInputFilter.isMouseEvent(event)) {
            Logger.info(tag, "onMotionEvent not mouse ");
            return 0;
        }

        boolean b = false;
        int buttonChange = mouseModel.changedButtons(event);

        // Hover is recorded for every mouse event, before any branch and whether or not the event
        // is accepted.
        mouseModel.recordHoverPosition(event); // 总是更新hover位置

        // 没有按键变化
        if (buttonChange < 0) {
            b = true;
        }

        // buttonChange may be negative here, but the click checks on the event itself still run.
        // While pendingInfo is set, left-button moves skip onLeftButtonEvent and go to handleSmartKill
        // below.
        if (EventTracker.isLeftButton(buttonChange) || EventTracker.isLeftClick(event)) {
            if (keyModel.pendingInfo != null && event.getAction() == MotionEvent.ACTION_MOVE) {
                // nothing
            } else {
                b = mouseModel.onLeftButtonEvent(event);
            }
        } else if (EventTracker.isRightButton(buttonChange) || EventTracker.isRightClick(event)) {
            b = mouseModel.onRightButtonEvent(event);
        }

        Logger.info(tag, "action:", event.getAction(), " mKeyModel.mKeySmartKillInfo:", keyModel.pendingInfo);

        if (!EventTracker.isDownAction(event.getAction()) && !EventTracker.isUpAction(event.getAction())) {  // 不是按下或者抬起的时候触发
            // pendingInfo takes precedence over the wheel, so a scroll while it is set goes to
            // handleSmartKill.
            if (keyModel.pendingInfo != null) {
                // Because the call comes before || b, handleSmartKill always runs, even when a
                // button branch has already accepted the event.
                b = mouseModel.handleSmartKill(event, keyModel.pendingInfo) || b; // 触发智能跟踪
            } else if (EventTracker.isScroll(event)) {
                b = mouseModel.onMouseWheel(event) || b; // 触发鼠标滚轮
            }
        }

        Logger.info(tag, "onMotionEvent result:", b);
        return b ? 1 : 0;
    }


    @Override
    public void onTriggered(final KeyMappingInfo info) {
        // Pretreatment is posted to run later on the center's handler rather than inside the key
        // model's callback. The final info is captured for that later run.
        center.getHandler().post(new Runnable() {
            @Override
            public void run() {
                mouseModel.pretreatmentHoverEvent(info);
            }
        });
    }

    @Override
    protected void onRelease() {
        mouseModel.resetRightButton();
    }
}
