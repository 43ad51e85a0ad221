/*
 * Logs under a tag at debug, info, verbose or error level, building each message by joining the
 * varargs with no separator.
 */
package com.tencent.mobileqq.sb.convert.util;

import android.util.Log;

/**
 * Engine log: each call joins its arguments into one line under the given tag.
 */
public class Logger {

    public static void debug(String tag, Object... args) {
        Log.d(tag, join(args));
    }

    public static void info(String tag, Object... args) {
        Log.i(tag, join(args));
    }

    public static void log(String tag, Object... args) {
        Log.v(tag, join(args));
    }

    public static void error(String tag, Throwable t, Object... args) {
        Log.e(tag, join(args), t);
    }

    public static void error(String tag, String msg, Throwable t) {
        Log.e(tag, msg, t);
    }

    private static String join(Object... args) {
        // A null array, such as a single null passed as Object[], logs "null".
        if (args == null) {
            return "null";
        }
        StringBuilder sb = new StringBuilder();
        // Elements are appended with no separator, so ("x=", 3) logs "x=3" and a null element
        // appends "null".
        for (Object arg : args) {
            sb.append(arg);
        }
        return sb.toString();
    }
}
