/*
 * Polls the key-mapping client's socket every 5000 ms on a background HandlerThread and notifies
 * listeners on the main thread whenever the polled state flips. startMonitoring clears pending
 * polls and begins a fresh chain; each poll reschedules itself until stopMonitoring, which still
 * runs one last immediate poll. running holds the last polled state, and listeners are called only
 * on a change, not on every poll.
 */
package com.tencent.mobileqq.sb.mepage.misc;

import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;

import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;

import java.util.ArrayList;
import java.util.List;

public class ShellStatusMonitor {
    private static final String TAG = "ShellStatusMonitor";
    private static volatile ShellStatusMonitor instance = null;
    private boolean stopRequested = false;
    /**
     * Last polled socket state; it starts false, so a first poll that finds the client up fires a
     * change, while one that finds it down does not.
     */
    private boolean running = false;

    public interface StateListener {
        void onDeviceStatusChanged();
    }
    /**
     * Iterated on the main thread by the runnable that dispatchState posts when the state changes.
     */
    private List<StateListener> listeners = new ArrayList<>();

    private HandlerThread thread;
    private MonitorHandler monitorHandler;
    private Handler mainHandler;

    private ShellStatusMonitor() {
        thread = new HandlerThread("ShellStatusMonitorThread");
        thread.start();
        monitorHandler = new MonitorHandler(thread.getLooper());
        mainHandler = new Handler(Looper.getMainLooper());
    }

    class MonitorHandler extends Handler {
        static final int MSG_POLL = 100;

        MonitorHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            if (msg.what == MSG_POLL) {
                boolean currentRun = KeyMapClient.getInstance().checkClientSocket();
                dispatchState(currentRun);
                // Each poll schedules the next one 5000 ms later, until stopMonitoring is called.
                if (!stopRequested) {
                    monitorHandler.sendEmptyMessageDelayed(MSG_POLL, 5000);
                }
            }
        }
    }

    public static ShellStatusMonitor getInstance() {
        if (instance == null) {
            synchronized (ShellStatusMonitor.class) {
                if (instance == null) {
                    instance = new ShellStatusMonitor();
                }
            }
        }
        return instance;
    }

    public void addStateListener(StateListener listener) {
        if (listener == null) {
            return;
        }
        listeners.add(listener);
    }

    public void removeStateListener(StateListener listener) {
        if (listener == null) {
            return;
        }
        listeners.remove(listener);
    }

    public boolean isRunning() {
        return running;
    }

    public boolean isStopRequested() { return stopRequested; }

    private void dispatchState(boolean curr) {
        // Compares with the previous poll, e.g. false then true sets changed and notifies, while
        // true then true does nothing.
        boolean changed = curr != running;
        running = curr;
        if (changed) {
            mainHandler.post(new Runnable() {
                @Override
                public void run() {
                    // Listeners are notified in the order they were added; the loop ends at the
                    // first null entry.
                    for (int i=0; i<listeners.size(); i++) {
                        if (listeners.get(i) == null) {
                            return;
                        }
                        listeners.get(i).onDeviceStatusChanged();
                    }
                }
            });
        }
    }

    public void stopMonitoring() {
        stopRequested = true;
        // Dropping queued polls first leaves the immediate poll as the only one; since
        // stopRequested is already true, it updates the state once and does not reschedule.
        monitorHandler.removeCallbacksAndMessages(null);
        monitorHandler.sendEmptyMessage(MonitorHandler.MSG_POLL);
    }

    public void startMonitoring() {
        stopRequested = false;
        // Clearing pending polls before posting keeps a single poll chain even when
        // startMonitoring is called repeatedly.
        monitorHandler.removeCallbacksAndMessages(null);
        monitorHandler.sendEmptyMessage(MonitorHandler.MSG_POLL);
    }
}
