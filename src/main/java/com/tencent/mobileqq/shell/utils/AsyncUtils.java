/*
 * Static helpers shared across the app: one AndroidDeferredManager instance, a Handler on the main
 * looper that lets any thread post work to the UI thread, now or after a delay, and a sleep that
 * handles interruption itself.
 */
package com.tencent.mobileqq.shell.utils;

import android.os.Handler;
import android.os.Looper;

import org.jdeferred.android.AndroidDeferredManager;

public class AsyncUtils {

    private static final AndroidDeferredManager deferredManager = new AndroidDeferredManager();
    private static final Handler mainHandler = new Handler(Looper
            .getMainLooper());

    public static AndroidDeferredManager getDeferredManager() {
        return deferredManager;
    }

    public static void runOnMainThread(Runnable runnable) {
        mainHandler.post(runnable);
    }

    /**
     * The delay comes first here, unlike Handler.postDelayed, which takes the runnable first; it
     * is in milliseconds.
     */
    public static void runOnMainThreadDelayed(long delay, Runnable runnable) {
        mainHandler.postDelayed(runnable, delay);
    }

    public static void sleep(long delay) {
        try {
            Thread.sleep(delay);
        } catch (InterruptedException e) {
            // An interrupt ends the sleep early and only prints the trace.
            e.printStackTrace();
        }
    }
}
