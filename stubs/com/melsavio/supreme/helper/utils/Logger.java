package com.melsavio.supreme.helper.utils;

import android.util.Log;

/** Stand-in for the virtual-app engine's utility logger: writes to the platform log. */
public class Logger {
    public static void log(String tag, String msg, Object... args) {
        Log.d(tag, args == null || args.length == 0 ? msg : String.format(msg, args));
    }
}
