package com.tencent.mobileqq.sb.convert.holder;

import android.os.Handler;

import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.util.Logger;

/**
 * Drags one channel's held pointer towards a target in steps on the main looper: each step covers
 * the travel ratio of what is left, as one move with history samples, until the target is
 * reached. The pointer then stays there until release.
 */
public class SectionMoveHolder {
    static final String TAG = "SectionMoveHolder";
    private static final long STEP_TIME = 16;

    private final ConvertCenter center;
    private final int channel;
    private final Handler handler;
    private boolean moving = false;
    private boolean stepping = false;
    private float currentX;
    private float currentY;
    private float targetX;
    private float targetY;

    public SectionMoveHolder(ConvertCenter center, int channel) {
        this.center = center;
        this.channel = channel;
        this.handler = new Handler(center.getMainLooper());
    }

    public boolean isMoving() {
        return moving;
    }

    public void start(float downX, float downY, float moveX, float moveY, boolean keyMouse) {
        currentX = downX;
        currentY = downY;
        moving = true;
        move(moveX, moveY);
    }

    public void move(float x, float y) {
        targetX = x;
        targetY = y;
        if (moving && !stepping) {
            stepping = true;
            handler.postDelayed(step, center.getTravelMoveTime(STEP_TIME));
        }
    }

    public void release() {
        moving = false;
        stepping = false;
        handler.removeCallbacks(step);
    }

    private final Runnable step = new Runnable() {
        @Override
        public void run() {
            float offsetX = targetX - currentX;
            float offsetY = targetY - currentY;
            if (!moving || (Math.abs(offsetX) < 1 && Math.abs(offsetY) < 1)) {
                stepping = false;
                return;
            }
            float ratio = center.getTravelMoveRatio();
            // The last few pixels go in one step
            if (Math.abs(offsetX * ratio) < 1 && Math.abs(offsetY * ratio) < 1) {
                ratio = 1;
            }
            Logger.debug(TAG, "step channel:", channel, " x:", currentX, " y:", currentY, " ratio:", ratio);
            center.sendHistory(channel, currentX, currentY, offsetX * ratio, offsetY * ratio, ConvertCenter.STEP_A);
            currentX += offsetX * ratio;
            currentY += offsetY * ratio;
            handler.postDelayed(this, center.getTravelMoveTime(STEP_TIME));
        }
    };
}
