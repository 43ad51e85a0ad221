/*
 * Formats elapsed time and drops leftover milliseconds: 3723000 gives hours 1, minutes 2 and
 * seconds 3, printed as "1:02:03".
 */
package com.tencent.mobileqq.shell.utils;

import java.util.Locale;

public class TimeUtils {

    /** Milliseconds as mm:ss, or h:mm:ss from one hour on; 75000 gives "01:15". */
    public static String formatDuration(long millis) {
        long seconds = millis / 1000;
        long hours = seconds / 3600;
        // Modulo 60 keeps minutes under an hour, since whole hours are printed on their own.
        long minutes = seconds / 60 % 60;
        if (hours > 0) {
            return String.format(Locale.US, "%d:%02d:%02d", hours, minutes, seconds % 60);
        }
        return String.format(Locale.US, "%02d:%02d", minutes, seconds % 60);
    }
}
