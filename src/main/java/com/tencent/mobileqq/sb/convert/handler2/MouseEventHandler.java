package com.tencent.mobileqq.sb.convert.handler2;

import android.graphics.Rect;
import android.view.KeyEvent;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.GamePadInputFilter;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * Mouse side of the smart-cast skill: while a skill key is held, its touch (pointer id = its key
 * code) leans from the skill point towards where the mouse hovers, as far from the screen centre
 * as the mouse is, scaled to the skill's radius.
 */
public class MouseEventHandler extends MouseButtonHandler {

    private float hoverX = -1;
    private float hoverY = -1;
    private boolean rightButtonDown = false;

    public MouseEventHandler(ConvertCenter convertCenter) {
        super(convertCenter);
    }

    /**
     * While the right button is held its key echo from the mouse is dropped; the button itself is
     * handled from its motion events.
     */
    public boolean handleRightMouseKey(KeyEvent event) {
        return rightButtonDown && EventTracker.isRightKey(event);
    }

    public void recordHoverPosition(MotionEvent event) {
        if (EventTracker.isMove(event)) {
            hoverX = event.getX();
            hoverY = event.getY();
        }
    }

    @Override
    public boolean onRightButtonEvent(MotionEvent motionEvent) {
        if (EventTracker.isDownAction(motionEvent.getAction())) {
            rightButtonDown = true;
        } else if (EventTracker.isUpAction(motionEvent.getAction())) {
            rightButtonDown = false;
        }
        return false;
    }

    public boolean handleSmartKill(MotionEvent event, KeyMappingInfo info) {
        if (!GamePadInputFilter.isMouseEvent(event)) {
            return false;
        }
        recordHoverPosition(event);
        pretreatmentHoverEvent(info);
        return true;
    }

    public void pretreatmentHoverEvent(KeyMappingInfo info) {
        if (info == null || hoverX < 0 || keyMappingStore.getPointerPosition(info.keyCode) == null) {
            return;
        }
        Rect rect = keyMappingStore.getScreenRect();
        float halfHeight = rect.height() / 2f;
        int radius = info.distance != 0 ? info.distance : keyMappingStore.getScreenHeightRatio();
        float x = info.x + (hoverX - rect.centerX()) / halfHeight * radius;
        float y = info.y + (hoverY - rect.centerY()) / halfHeight * radius;
        Logger.debug(tag, "pretreatmentHoverEvent keyCode:", info.keyCode, " x:", x, " y:", y);
        keyMappingStore.pressAt(info.keyCode, x, y);
    }

    public void resetRightButton() {
        rightButtonDown = false;
    }
}
