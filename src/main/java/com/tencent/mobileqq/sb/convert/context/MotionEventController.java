package com.tencent.mobileqq.sb.convert.context;

import android.graphics.PointF;
import android.os.SystemClock;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.tencent.mobileqq.sb.convert.util.Logger;

import java.util.ArrayList;
import java.util.List;

/**
 * Builds the game's touch stream. Each channel (a mapped key, a drag, the mouse) holds at most one
 * pointer, real fingers merged in through combine hold theirs, and every change goes out as one
 * multi-pointer event (DOWN, POINTER_DOWN, MOVE, POINTER_UP, UP or CANCEL) carrying all held
 * pointers, through ConvertCenter.sendMotionEvent.
 */
public class MotionEventController {
    static final String TAG = "MotionEventController";
    private static final int MAX_POINTER_ID = 31;
    // ConvertCenter's history batching holds 12 pointers at most
    private static final int MAX_POINTERS = 12;
    private static final int NO_ID = -1;

    private final ConvertCenter center;
    // Held pointers, in the order they appear in the built events
    private final List<Pointer> pointers = new ArrayList<>();
    private long downTime;
    // A move handed out by obtainMoveEvent; ConvertCenter may append history samples to it
    private MotionEvent pendingMove;

    private static class Pointer {
        final int id;
        final int channel;
        final int realId;
        float x;
        float y;

        Pointer(int id, int channel, int realId, float x, float y) {
            this.id = id;
            this.channel = channel;
            this.realId = realId;
            this.x = x;
            this.y = y;
        }
    }

    public MotionEventController(ConvertCenter center) {
        this.center = center;
    }

    /**
     * DOWN presses the channel, or moves it when already held; MOVE and UP act only on a held
     * channel, UP at (x, y).
     */
    public synchronized void sendAction(int channel, int action, float x, float y, boolean fromMouse) {
        syncPendingMove();
        Pointer pointer = findChannel(channel);
        Logger.debug(TAG, "sendAction channel:", channel, " action:", action, " x:", x, " y:", y, " held:", pointer != null);
        if (action == MotionEvent.ACTION_DOWN) {
            if (pointer != null) {
                pointer.x = x;
                pointer.y = y;
                center.sendMotionEvent(build(MotionEvent.ACTION_MOVE));
                return;
            }
            pointer = add(channel, NO_ID, x, y);
            if (pointer != null) {
                center.sendMotionEvent(build(downAction(pointer)));
            }
        } else if (pointer == null) {
            return;
        } else if (action == MotionEvent.ACTION_UP) {
            pointer.x = x;
            pointer.y = y;
            MotionEvent event = build(upAction(pointer));
            pointers.remove(pointer);
            center.sendMotionEvent(event);
        } else if (action == MotionEvent.ACTION_MOVE) {
            pointer.x = x;
            pointer.y = y;
            center.sendMotionEvent(build(MotionEvent.ACTION_MOVE));
        }
    }

    public void press(int channel, float x, float y, boolean fromMouse) {
        sendAction(channel, MotionEvent.ACTION_DOWN, x, y, fromMouse);
    }

    public void dispatchTouch(int channel, float x, float y, MotionEvent event, boolean isMove) {
        sendAction(channel, isMove ? MotionEvent.ACTION_MOVE : MotionEvent.ACTION_DOWN, x, y, false);
    }

    /**
     * Cancels every held pointer, real fingers included; their later events are dropped until
     * they touch down again.
     */
    public synchronized void cancelAll() {
        pendingMove = null;
        if (pointers.isEmpty()) {
            return;
        }
        MotionEvent event = build(MotionEvent.ACTION_CANCEL);
        pointers.clear();
        center.sendMotionEvent(event);
    }

    /**
     * A move of the channel to (x, y), not sent; null when the channel is not held.
     */
    public synchronized MotionEvent obtainMoveEvent(int channel, float x, float y, boolean fromMouse) {
        syncPendingMove();
        Pointer pointer = findChannel(channel);
        if (pointer == null) {
            return null;
        }
        pointer.x = x;
        pointer.y = y;
        pendingMove = build(MotionEvent.ACTION_MOVE);
        return pendingMove;
    }

    public synchronized PointF getPosition(int channel) {
        syncPendingMove();
        Pointer pointer = findChannel(channel);
        return pointer == null ? null : new PointF(pointer.x, pointer.y);
    }

    public synchronized int getPointerIndex(int channel) {
        return pointers.indexOf(findChannel(channel));
    }

    /**
     * Re-expresses a real touch event over all held pointers. Returns null when it carries nothing
     * for the game: an up or move of a finger that is not held, or a second down of a held one.
     */
    public synchronized MotionEvent combine(MotionEvent realTouch) {
        syncPendingMove();
        int action = realTouch.getActionMasked();
        int actionIndex = realTouch.getActionIndex();
        for (int i = 0; i < realTouch.getPointerCount(); i++) {
            Pointer pointer = findReal(realTouch.getPointerId(i));
            if (pointer != null) {
                pointer.x = realTouch.getX(i);
                pointer.y = realTouch.getY(i);
            }
        }
        Pointer target = findReal(realTouch.getPointerId(actionIndex));
        switch (action) {
            case MotionEvent.ACTION_DOWN:
            case MotionEvent.ACTION_POINTER_DOWN:
                if (target != null) {
                    return null;
                }
                target = add(NO_ID, realTouch.getPointerId(actionIndex), realTouch.getX(actionIndex), realTouch.getY(actionIndex));
                return target == null ? null : build(downAction(target));
            case MotionEvent.ACTION_UP:
            case MotionEvent.ACTION_POINTER_UP:
                return target == null ? null : build(upAction(target));
            case MotionEvent.ACTION_MOVE:
                return hasRealPointer() ? build(MotionEvent.ACTION_MOVE) : null;
            case MotionEvent.ACTION_CANCEL:
                return hasRealPointer() ? build(MotionEvent.ACTION_CANCEL) : null;
            default:
                return null;
        }
    }

    /**
     * Sends the event combine built and drops the pointer it lifts (all of them on a cancel).
     */
    public synchronized void applyCombined(MotionEvent combined, MotionEvent original) {
        int action = combined.getActionMasked();
        if (action == MotionEvent.ACTION_UP || action == MotionEvent.ACTION_POINTER_UP) {
            int id = combined.getPointerId(combined.getActionIndex());
            for (int i = 0; i < pointers.size(); i++) {
                if (pointers.get(i).id == id) {
                    pointers.remove(i);
                    break;
                }
            }
        } else if (action == MotionEvent.ACTION_CANCEL) {
            pointers.clear();
        }
        center.sendMotionEvent(combined);
    }

    private Pointer add(int channel, int realId, float x, float y) {
        if (pointers.size() >= MAX_POINTERS) {
            Logger.info(TAG, "add too many pointers, channel:", channel);
            return null;
        }
        for (int id = 0; id <= MAX_POINTER_ID; id++) {
            if (!isIdUsed(id)) {
                Pointer pointer = new Pointer(id, channel, realId, x, y);
                pointers.add(pointer);
                return pointer;
            }
        }
        return null;
    }

    private boolean isIdUsed(int id) {
        for (Pointer pointer : pointers) {
            if (pointer.id == id) {
                return true;
            }
        }
        return false;
    }

    private Pointer findChannel(int channel) {
        for (Pointer pointer : pointers) {
            if (pointer.realId == NO_ID && pointer.channel == channel) {
                return pointer;
            }
        }
        return null;
    }

    private Pointer findReal(int realId) {
        for (Pointer pointer : pointers) {
            if (pointer.realId != NO_ID && pointer.realId == realId) {
                return pointer;
            }
        }
        return null;
    }

    private boolean hasRealPointer() {
        for (Pointer pointer : pointers) {
            if (pointer.realId != NO_ID) {
                return true;
            }
        }
        return false;
    }

    /**
     * History samples added to the last handed-out move end where its pointers now are.
     */
    private void syncPendingMove() {
        if (pendingMove == null) {
            return;
        }
        for (int i = 0; i < pendingMove.getPointerCount(); i++) {
            int id = pendingMove.getPointerId(i);
            for (Pointer pointer : pointers) {
                if (pointer.id == id) {
                    pointer.x = pendingMove.getX(i);
                    pointer.y = pendingMove.getY(i);
                }
            }
        }
        pendingMove = null;
    }

    private int downAction(Pointer pointer) {
        if (pointers.size() == 1) {
            return MotionEvent.ACTION_DOWN;
        }
        return MotionEvent.ACTION_POINTER_DOWN | (pointers.indexOf(pointer) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private int upAction(Pointer pointer) {
        if (pointers.size() == 1) {
            return MotionEvent.ACTION_UP;
        }
        return MotionEvent.ACTION_POINTER_UP | (pointers.indexOf(pointer) << MotionEvent.ACTION_POINTER_INDEX_SHIFT);
    }

    private MotionEvent build(int action) {
        int count = pointers.size();
        MotionEvent.PointerProperties[] properties = new MotionEvent.PointerProperties[count];
        MotionEvent.PointerCoords[] coords = new MotionEvent.PointerCoords[count];
        for (int i = 0; i < count; i++) {
            Pointer pointer = pointers.get(i);
            properties[i] = new MotionEvent.PointerProperties();
            properties[i].id = pointer.id;
            properties[i].toolType = MotionEvent.TOOL_TYPE_FINGER;
            coords[i] = new MotionEvent.PointerCoords();
            coords[i].x = pointer.x;
            coords[i].y = pointer.y;
            coords[i].pressure = 1f;
            coords[i].size = 1f;
        }
        long now = SystemClock.uptimeMillis();
        if (action == MotionEvent.ACTION_DOWN) {
            downTime = now;
        }
        return MotionEvent.obtain(downTime, now, action, count, properties, coords, 0, 0, 1f, 1f,
                0, 0, InputDevice.SOURCE_TOUCHSCREEN, 0);
    }
}
