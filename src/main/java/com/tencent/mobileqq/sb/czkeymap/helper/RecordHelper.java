package com.tencent.mobileqq.sb.czkeymap.helper;

import android.annotation.TargetApi;
import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.os.Message;

import com.tencent.mobileqq.shell.utils.TimeUtils;
import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.R;

import java.util.ArrayList;
import java.util.List;

/**
 * Singleton that follows recording state from ACTION_RECORD_STATE broadcasts and drives a
 * once-per-second elapsed-time tick for listeners.
 */
public class RecordHelper {

    public static final String TAG = "RecordHelper";

    /**
     * 录制或取消录制的intent
     */
    public static final String ACTION_RECORD_STATE = "extra_record_state";
    public static final String ACTION_STOP = "extra_stop";

    public interface RecordListener {
        void onTimeTick(String strTime);

        void onRecordStateChanged(boolean recording);
    }


    private boolean recording = false;
    private List<RecordListener> listeners = new ArrayList<>();

    private Context context;

    private RecordStateReceiver receiver;

    public static final int MSG_TICK = 100;
    public static final int MSG_RESET = -100;
    private Handler handler;

    private int elapsedSeconds;

    public static RecordHelper getInstance() {
        return InstanceHolder.INSTANCE;
    }

    private static class InstanceHolder {
        public static final RecordHelper INSTANCE = new RecordHelper();
    }

    /**
     * The Handler binds to the looper of the thread that first calls getInstance(), so that thread
     * needs a Looper. Ticks and resets run on it.
     */
    private RecordHelper() {
        context = AppContextHolder.getContext().getApplicationContext();
        receiver = new RecordStateReceiver();
        context.registerReceiver(receiver, new IntentFilter(ACTION_RECORD_STATE));
        handler = new Handler() {
            @Override
            public void handleMessage(Message msg) {
                switch (msg.what) {
                    case MSG_TICK:
                        // Reports before incrementing, so the first tick shows zero seconds and
                        // each later tick one more.
                        notifyTimeTick(getElapsedTime());
                        elapsedSeconds++;
                        handler.sendEmptyMessageDelayed(MSG_TICK, 1000);
                        break;
                    case MSG_RESET:
                        notifyTimeTick(AppContextHolder.getContext().getApplicationContext().getString(R.string.tv_record));
                        elapsedSeconds = 0;
                        // Cancels the pending tick, which stops the counting loop.
                        handler.removeCallbacksAndMessages(null);
                        break;
                }
            }
        };
    }

    /**
     * 停止录制，或启动录制Activity
     */
    public void toggleRecording() {
        // recording is not changed here; it follows the broadcast, so isRecording keeps its old
        // value until that broadcast arrives.
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if (recording) {
            context.sendBroadcast(new Intent(ACTION_STOP));
        } else {
            launchRecordActivity();
        }
    }

    /**
     * 发送关闭的广播
     */
    public void sendStopBroadcast() {
        if (Build.VERSION.SDK_INT < Build.VERSION_CODES.LOLLIPOP)
            return;
        if (recording) {
            context.sendBroadcast(new Intent(ACTION_STOP));
        }
    }

    class RecordStateReceiver extends BroadcastReceiver {
        @Override
        public void onReceive(Context context, Intent intent) {
            if (intent.getAction().equals(ACTION_RECORD_STATE)) {
                // The extra key is the same string as the action.
                recording = intent.getBooleanExtra(ACTION_RECORD_STATE, false);
                if (recording) {
                    elapsedSeconds = 0;
                    // A reset or tick still queued from the last recording would cancel or double
                    // this count.
                    handler.removeCallbacksAndMessages(null);
                    handler.sendEmptyMessage(MSG_TICK);
                } else {
                    if (handler != null)
                        handler.sendEmptyMessage(MSG_RESET);
                }
                notifyRecordStateChanged();
            }
        }
    }

    @TargetApi(Build.VERSION_CODES.LOLLIPOP)
    private void launchRecordActivity() {
        Intent intent = new Intent(AppContextHolder.getContext().getApplicationContext(), RecordEmptyActivity.class);
        // NEW_TASK is required because the activity is started from the application context.
        intent.addFlags(Intent.FLAG_ACTIVITY_MULTIPLE_TASK
                | Intent.FLAG_ACTIVITY_EXCLUDE_FROM_RECENTS
                | Intent.FLAG_ACTIVITY_NEW_TASK);
        AppContextHolder.getContext().getApplicationContext().startActivity(intent);
    }

    private void notifyRecordStateChanged() {
        for (RecordListener listener :
                listeners) {
            listener.onRecordStateChanged(recording);
        }
    }


    private void notifyTimeTick(String strTime) {
        for (RecordListener listener :
                listeners) {
            listener.onTimeTick(strTime);
        }
    }

    public String getElapsedTime() {
        // Seconds to milliseconds, e.g. 75 becomes 75000.
        return TimeUtils.formatDuration(elapsedSeconds * 1000);
    }

    public boolean isRecording() {
        return recording;
    }

    public void addListener(RecordListener listener) {
        listeners.add(listener);
    }

    public void removeListener(RecordListener listener) {
        listeners.remove(listener);
    }


}
