package com.tencent.mobileqq.sb.convert.handler2;

import android.os.SystemClock;
import android.view.KeyEvent;

import com.tencent.mobileqq.sb.convert.bean.KeyMappingInfo;
import com.tencent.mobileqq.sb.convert.context.ConvertCenter;
import com.tencent.mobileqq.sb.convert.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * 滑动键处理
 */
public class NavigationKeyHandler extends OrdinaryKeyHandler {

    private static final int RELEASE_DELAY = 40;
    private static final int HOLD_DELAY = 80;
    private List<Integer> pressedKeys = new ArrayList<>();

    private int downKeyCode = 0;

    public  KeyMappingInfo pendingInfo = null;

    protected boolean skillActive = false;
    private long downTime = 0;

    private Listener listener = null;

    public NavigationKeyHandler(ConvertCenter convertCenter) {
        super(convertCenter);
    }

    public  boolean onNavigationKey(KeyEvent keyEvent, KeyMappingInfo info) {
        int action = keyEvent.getAction();
        int keyCode = keyEvent.getKeyCode();
        Logger.log(tag, "proNavigationKey keyCode:", keyCode, " action:", action);
        if (action == KeyEvent.ACTION_DOWN) {
            // A repeated down for a key already held is swallowed, so auto-repeat does not restart
            // the move.
            if (pressedKeys.contains(keyCode)) {
                return true;
            }
            pressedKeys.add(keyCode);
        } else {
            pressedKeys.remove((Integer) keyCode);
        }

        // pressedKeys keeps press order, and only its first two entries steer the move.
        int type = 1;
        float[] pos = new float[2];
        if (pressedKeys.size() >= 2) {
            KeyMappingInfo firstInfo = keyMappingStore.findKeyMapping(pressedKeys.get(0).intValue());
            if (firstInfo == null) {
                return true;
            }
            type = 0;
            pos[0] = firstInfo.x;
            pos[1] = firstInfo.y;
            KeyMappingInfo secondInfo = keyMappingStore.findKeyMapping(pressedKeys.get(1));
            // Two keys that are not opposite shift the target on both axes, each by the
            // diagonal-shortened distance. For an opposite pair, only the first key counts.
            if (!isOppositeDirection(firstInfo, secondInfo)) {
                computeTargetPosition(firstInfo, pos, true);
                computeTargetPosition(secondInfo, pos, true);
            } else {
                computeTargetPosition(firstInfo, pos, false);
            }
        } else if (pressedKeys.size() == 1) {
            KeyMappingInfo firstInfo = keyMappingStore.findKeyMapping(pressedKeys.get(0));
            if (firstInfo == null) {
                return true;
            }
            type = 0;
            pos[0] = firstInfo.x;
            pos[1] = firstInfo.y;
            computeTargetPosition(firstInfo, pos, false);
            // A single top key gets an extra 100 pixels upward on top of its distance.
            if (firstInfo.direction == 2) {
                pos[1] -= 100;
            }
        } else {
            // With no keys left, the target is computed from the released key, and type 1 is sent
            // to onMoving.
            KeyMappingInfo finalInfo = keyMappingStore.findKeyMapping(keyCode);
            if (finalInfo == null) {
                return true;
            }
            pos[0] = finalInfo.x;
            pos[1] = finalInfo.y;

            computeTargetPosition(finalInfo, pos, false);
            type = 1;
        }

        // The move always starts from info's position and goes toward pos. The event is reported
        // as consumed even when a mapping lookup fails.
        keyMappingStore.onMoving(ConvertCenter.CHANNEL_NAVIGATION, type, info.x, info.y, pos[0], pos[1], false);
        return true;
    }

    /**
     * A distance of 0 on the mapping falls back to the screen-height ratio.
     */
    protected  void computeTargetPosition(KeyMappingInfo info, float[] pos, boolean isDiagonal) {
        int distance = (info.distance != 0) ? info.distance : keyMappingStore.getScreenHeightRatio();
        offsetPosition(info.direction, distance, isDiagonal, pos);
    }


    protected  void offsetPosition(int direction, int distance, boolean isDiagonal, float[] pos) {
        // Diagonal distance is d/√2 in integer math. For example, 100 gives sqrt(5000), which
        // truncates to 70.
        if (isDiagonal && distance != 0) {
            distance = (int) Math.sqrt((distance * distance) / 2);
            Logger.log(tag, "proNavigationPos sqrt distance:", distance);
        }
        switch (direction) {
            case 1: // left
                pos[0] = pos[0] - distance;
                break;
            case 3: // right
                pos[0] = pos[0] + distance;
                break;
            case 2: // top
                pos[1] = pos[1] - distance;
                break;
            case 4: // bottom
                pos[1] = pos[1] + distance;
                break;
        }

    }

    /**
     * Directions 1 to 4 are left, top, right, bottom, so opposite pairs differ by exactly 2 (1/3
     * and 2/4). A null side counts as not opposite.
     */
    private boolean isOppositeDirection(KeyMappingInfo left, KeyMappingInfo right) {
        boolean isOpposite = false;
        if (left == null || right == null) {
            return isOpposite;
        }
        if (left.direction == right.direction) {
            isOpposite = false;
        } else {
            int leftDire = left.direction;
            int rightDire = right.direction;
            if (left.direction > right.direction) {
                leftDire = right.direction;
                rightDire = left.direction;
            }
            isOpposite = (leftDire + 2 == rightDire);
        }

        return isOpposite;
    }

    public  boolean onSkillKey(KeyEvent keyEvent, KeyMappingInfo info) {
        int keyCode = keyEvent.getKeyCode();
        int action = keyEvent.getAction();

        if (!isPermittedKey(keyCode, action)) {
            return true;
        }

        boolean hasProEventDown = false;
        // The down is sent at once with no sleep. The up is posted 40 ms later on the store's
        // handler, and pendingInfo is cleared right away.
        if (action == KeyEvent.ACTION_DOWN) {
            // 按下事件立即处理
            processOrdinaryKeyWithSleep(keyEvent, info, false, 1);
            downTime = SystemClock.uptimeMillis();
            hasProEventDown = true;
        } else {
            pendingInfo = null;
            keyMappingStore.getHandler().postDelayed(new Runnable() {
                @Override
                public void run() {
                    processOrdinaryKeyWithSleep(keyEvent, info, false, 1);
                }
            }, RELEASE_DELAY);
        }
        if (action == KeyEvent.ACTION_DOWN) {
            pendingInfo = info;
        }
        if (hasProEventDown && listener != null) {
            listener.onTriggered(info);
        }
        return true;
    }

    /**
     * Only one skill key is tracked at a time. A second down of the held key is rejected, and its
     * up clears the tracking. A down of another key first releases the held one, then tracks the
     * new key. An up with nothing held is rejected.
     */
    protected  boolean isPermittedKey(int keyCode, int action) {
        Logger.log(tag, "isPermittedKey keyCode:", keyCode, " action:", action, " mDownKeyCode:", downKeyCode);
        boolean permitted = true;
        if (downKeyCode != 0) {
            if (downKeyCode == keyCode) {
                if (action == KeyEvent.ACTION_UP) {
                    downKeyCode = 0;
                } else if (action == KeyEvent.ACTION_DOWN) {
                    permitted = false;
                }
            } else if (action == KeyEvent.ACTION_DOWN) {
                releaseDownKey();
                downKeyCode = keyCode;
            }
        } else if (action != KeyEvent.ACTION_UP) {
            downKeyCode = keyCode;
        } else {
            permitted = false;
        }
        return permitted;
    }

    /**
     * Releases at pendingInfo's position, or at (0, 0) when there is none.
     */
    private void releaseDownKey() {
        float x = 0;
        float y = 0;
        if (pendingInfo != null) {
            x = pendingInfo.x;
            y = pendingInfo.y;
        }
        dispatchKey(downKeyCode, KeyEvent.ACTION_UP, x, y, false, 1);
    }


    public  boolean cancelSkillEvent(KeyEvent keyEvent, KeyMappingInfo info) {
        Logger.log(tag, "cancelSkillEvent mDownKeyCode:", downKeyCode, " info:", info);

        if (downKeyCode == 0) {
            skillActive = false;
            return true;
        }
        // When the held key has no live pointer, there is nothing to cancel, and skillActive is
        // cleared.
        if (keyMappingStore.getPointerPosition(downKeyCode) == null) {
            skillActive = false;
            return true;
        }
        if (keyEvent.getAction() == KeyEvent.ACTION_DOWN) {
            skillActive = true;
            SystemClock.sleep(RELEASE_DELAY / 2);
            keyMappingStore.pressAt(downKeyCode, info.x, info.y);
            pendingInfo = null;
            // The posted task reads downKeyCode when it runs, not when it is posted. It sleeps 20
            // ms twice on the handler thread before releasing.
            keyMappingStore.getHandler().post(new Runnable() {

                @Override
                public void run() {
                    SystemClock.sleep(RELEASE_DELAY / 2);
                    keyMappingStore.pressAt(downKeyCode, info.x, info.y);
                    SystemClock.sleep(RELEASE_DELAY / 2);
                    keyMappingStore.releasePointer(downKeyCode, info.x, info.y);
                }
            });
        } else {
            skillActive = false;
        }
        return true;
    }

    public void setListener(NavigationKeyHandler.Listener listener) {
        this.listener = listener;
    }

    public interface Listener {
        void onTriggered(KeyMappingInfo info);
    }
}
