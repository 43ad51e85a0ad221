/*
 * Forwards error logging to the log package's Logger: e goes to Logger.e, and printError to
 * Logger.error with the throwable attached.
 */
package com.tencent.mobileqq.sb.convert.log;

/**
 * Short error log calls, written through Logger.
 */
public class ToLog {

    public static void e(String tag, String msg) {
        Logger.e(tag, msg);
    }

    public static void printError(String tag, String msg, Throwable t) {
        Logger.error(tag, msg, t);
    }
}
