package com.melsavio.supreme.helper.utils;

import com.melsavio.supreme.helper.SupremeLog;

/** Stand-in for the virtual-app engine's utility logger: the engine's log under another name. */
public class Logger {
    public static void log(String tag, String msg, Object... args) {
        SupremeLog.log(tag, msg, args);
    }
}
