package com.tencent.mobileqq.sb.convert.handler2;

import android.graphics.PointF;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.context.KeyMappingSelector;
import com.tencent.mobileqq.sb.convert.util.EventTracker;
import com.tencent.mobileqq.sb.convert.util.Logger;

import java.lang.reflect.Method;

public class MouseButtonHandler extends KeyMappingSelector {

    public static final int DEFAULT_TOUCH_CODE = 306;

    private int buttonState = 0;

    public MouseButtonHandler(ConvertCenter convertCenter) {
        super(convertCenter);
    }


    public  boolean handleLeftButton(MotionEvent motionEvent) {
        Logger.log(tag, "onLeftBtnEvent event:", motionEvent);
        // 841 is the fixed pointer id used for the left button
        if (EventTracker.isActionDown(motionEvent.getAction())) {
            keyMappingStore.dispatchPointerDown(ConvertCenter.CHANNEL_MOUSE_BUTTON, motionEvent.getX(), motionEvent.getY(), motionEvent);
        } else if (EventTracker.isActionUp(motionEvent.getAction())) {
            keyMappingStore.dispatchPointerUp(ConvertCenter.CHANNEL_MOUSE_BUTTON, motionEvent.getX(), motionEvent.getY(), motionEvent);
        } else if (EventTracker.isMoveAction(motionEvent)) {
            keyMappingStore.dispatchPointerMove(ConvertCenter.CHANNEL_MOUSE_BUTTON, motionEvent.getX(), motionEvent.getY(), motionEvent);
        } else {
            return false;
        }
        return true;
    }



    /**
     * Returns false, and leaves the event to the caller, when the flag is off or there is no
     * current pointer point.
     */
    public boolean relayCursorEvent(MotionEvent event) {
        if (!keyMappingStore.isInjectProcessFound()) {
            return false;
        }
        PointF pointF = keyMappingStore.getCurrentPointerPoint();
        if (pointF == null) {
            return false;
        }

        // The relayed event has exactly one pointer. It keeps the id and tool type of the source's
        // first pointer, but takes the current pointer point as its coordinates.
        MotionEvent.PointerProperties[] pointerProperties = {new MotionEvent.PointerProperties()};
        event.getPointerProperties(0, pointerProperties[0]);
        MotionEvent.PointerCoords[] pointerCoords = {new MotionEvent.PointerCoords()};
        pointerCoords[0].x = pointF.x;
        pointerCoords[0].y = pointF.y;
        // 构建一个新运动事件
        MotionEvent relayEvent = MotionEvent.obtain(
                event.getDownTime(), event.getEventTime(),
                event.getAction(), 1, pointerProperties,
                pointerCoords, event.getMetaState(),
                event.getButtonState(), event.getXPrecision(),
                event.getYPrecision(), event.getDeviceId(),
                event.getEdgeFlags(), event.getSource(),
                event.getFlags());


        // setActionButton is reached by reflection on API 23 and up. If that fails, the trace is
        // printed and the event is still enqueued without the action button.
        if(android.os.Build.VERSION.SDK_INT>= android.os.Build.VERSION_CODES.M){
            try {
                Method method= MotionEvent.class.getMethod("setActionButton", int.class);
                method.invoke(relayEvent, event.getActionButton());
            }catch (Exception e) {
                e.printStackTrace();
            }
        }
        keyMappingStore.enqueueInputEvent(relayEvent,true);
        return  true;
    }

    public  boolean onMouseWheel(MotionEvent motionEvent) {
        return false;
    }

    public  boolean onRightButtonEvent(MotionEvent motionEvent) {
        return false;
    }

    public  boolean onLeftButtonEvent(MotionEvent motionEvent) {
        return false;
    }


    /**
     * Returns the bits that differ from the last down/up button state. For example, previous 1 and
     * current 3 gives 2. Returns -1 when a down or up changed no bits, and 0 for other actions,
     * which also leave the stored state alone.
     */
    public int changedButtons(MotionEvent motionEvent) {
        int changedButtonCode=0;
        if (EventTracker.isActionDown(motionEvent.getAction())) {
            int currentButton = motionEvent.getButtonState();
            changedButtonCode = buttonState ^ currentButton;
            changedButtonCode = (changedButtonCode == 0) ? -1 : changedButtonCode;
            buttonState = currentButton;
        } else if(EventTracker.isActionUp(motionEvent.getAction())){
            int currentButton = motionEvent.getButtonState();
            changedButtonCode = buttonState ^ currentButton;
            changedButtonCode = (changedButtonCode == 0) ? -1 : changedButtonCode;
            buttonState = currentButton;
        }
        return changedButtonCode;
    }
}
