package com.tencent.mobileqq.sb.czkeymap.helper;

import android.content.Context;
import android.util.DisplayMetrics;
import android.view.MotionEvent;
import android.view.View;
import android.view.ViewConfiguration;

import com.tencent.mobileqq.sb.czkeymap.SettingViewController;
import com.tencent.mobileqq.sb.czkeymap.utils.KeyDisplayUtils;

/**
 * Moves target along one axis with the finger, clamped between startMargin and the screen edge
 * minus endMargin, and reports each applied shift to the listener.
 */
public class DragTouchHelper {
    private float downRawX;
    private float downRawY;
    private float downViewX;
    private float downViewY;
    private boolean isDragging = false;
    private int touchSlop;
    private View target;
    private Context context;
    private int endMargin = 0;
    private int startMargin = 0;
    private boolean vertical = false;
    private SettingViewController listener;

    public DragTouchHelper(Context context, View target) {
        this.target = target;
        this.context = context;
        touchSlop = ViewConfiguration.get(context).getScaledTouchSlop();
    }

    /**
     * On DOWN this records the anchors. On MOVE it intercepts only when travel along the
     * configured axis is larger than travel on the other axis and also exceeds touchSlop. For
     * example, vertical with dy 20, dx 5 and slop 8 gives true.
     */
    public boolean shouldIntercept(MotionEvent event){
        final float rawX = event.getRawX();
        final float rawY = event.getRawY();
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                downRawX = rawX;
                downRawY = rawY;
                downViewX = target.getX();
                downViewY = target.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
              return  vertical?Math.abs(rawY - downRawY) > Math.abs(rawX - downRawX) && Math.abs(rawY - downRawY) > touchSlop:
                  Math.abs(rawX - downRawX) > Math.abs(rawY - downRawY) && Math.abs(rawX - downRawX) > touchSlop;
            }
        }
        return false;
    }

    public boolean handleTouch(MotionEvent event) {
        int rawX = (int) event.getRawX();
        int rawY = (int) event.getRawY();
        DisplayMetrics dm;
        switch (event.getAction()) {
            case MotionEvent.ACTION_DOWN: {
                isDragging = false;
                downRawX = rawX;
                downRawY = rawY;
                downViewX = target.getX();
                downViewY = target.getY();
                break;
            }

            case MotionEvent.ACTION_MOVE: {
                if (!isDragging && (Math.abs(rawX - downRawX) > touchSlop || Math.abs(rawY - downRawY) > touchSlop)) {
                    isDragging = true;
                }

                if (isDragging) {
                    dm = new DisplayMetrics();
                    KeyDisplayUtils.fillRealMetrics(context, dm);
                    float targetX, targetY;
                    if(vertical){
                        targetY = downViewY + rawY - downRawY;
                        // The scaled size keeps the visible edge on screen: height 1920, a view of
                        // 200 at scale 1.5 and endMargin 20 give maxY 1600.
                        float maxY = (dm.heightPixels - target.getHeight()*target.getScaleY() - endMargin);
                        targetY = Math.min(Math.max(startMargin, targetY), maxY);
                        // The delta is taken after clamping, so the listener moves by what the
                        // view actually moved, which is zero at an edge.
                        float dy = targetY - target.getY();
                        target.setY(targetY);
                        if(listener != null)
                            listener.moveTo(0,dy);
                    }else {
                        targetX = downViewX + rawX - downRawX;
                        float maxX = dm.widthPixels - target.getWidth()*target.getScaleX() - endMargin;
                        targetX = Math.min(Math.max(startMargin, targetX), maxX);
                        float dx = targetX - target.getX();
                        target.setX(targetX);
                        if(listener != null)
                            listener.moveTo(dx,0);
                    }

                }
                break;
            }
            case MotionEvent.ACTION_UP: {
                isDragging = false;
                break;
            }
        }

        // Every event is consumed, including the ones this helper ignores.
        return true;
    }

    public void setVertical(boolean vertical) {
        this.vertical = vertical;
    }

    public int getTouchSlop() {
        return touchSlop;
    }
    public void setListener(SettingViewController listener) {
        this.listener = listener;
    }

    public void setEndMargin(int endMargin) {
        this.endMargin = endMargin;
    }

    public void setStartMargin(int startMargin) {
        this.startMargin = startMargin;
    }
}
