/*
 * Nests a Logger subclass that adds logError, a static alias that passes tag, message and
 * throwable to the inherited error method.
 */
package com.tencent.mobileqq.keymap.convert;

/**
 * Holds the key-map store's logger: the app log (sb.convert.log.Logger) under this name.
 */
public class LogHolder {

    public static class Logger extends com.tencent.mobileqq.sb.convert.log.Logger {

        public static void logError(String tag, String msg, Throwable t) {
            error(tag, msg, t);
        }
    }
}
