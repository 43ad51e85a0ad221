/*
 * Writes app log entries through android.util.Log, one level per method, and turns every message
 * except the one passed to error into a string with String.valueOf, so a null message is logged as
 * "null". The overloads that take no tag use TAG. Several names share a level: d and debug write
 * debug; i, info and print write info; log writes verbose; warn writes a warning.
 */
package com.tencent.mobileqq.sb.convert.log;

import android.util.Log;

/**
 * App log for the editor and helpers: a tag and a message per call.
 */
public class Logger {
    /**
     * Tag used by the overloads that take only a message.
     */
    public static final String TAG = "KeyMap";

    public static void d(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void i(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void e(String tag, String msg) {
        Log.e(tag, String.valueOf(msg));
    }

    public static void e(String msg) {
        Log.e(TAG, String.valueOf(msg));
    }

    public static void warn(String tag, String msg) {
        Log.w(tag, String.valueOf(msg));
    }

    public static void log(String tag, String msg) {
        Log.v(tag, String.valueOf(msg));
    }

    public static void debug(String tag, String msg) {
        Log.d(tag, String.valueOf(msg));
    }

    public static void info(String tag, String msg) {
        Log.i(tag, String.valueOf(msg));
    }

    public static void info(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    public static void print(String msg) {
        Log.i(TAG, String.valueOf(msg));
    }

    /**
     * Passes msg as given and attaches the throwable's stack trace to the entry.
     */
    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }
}
