/*
 * Builds one string from the activity's class name, SDK level, orientation constant and screen
 * size in dp, for example "MainActivity sdk:29 orientation:1 screen:360x780dp".
 */
package com.tencent.mobileqq.sb.fakelocation;

import android.app.Activity;
import android.content.res.Configuration;
import android.os.Build;

/**
 * One log line about the screen the map is opened on.
 */
public class DebugInfo {

    public static String describe(Activity activity) {
        Configuration config = activity.getResources().getConfiguration();
        return activity.getClass().getSimpleName()
                + " sdk:" + Build.VERSION.SDK_INT
                + " orientation:" + config.orientation
                + " screen:" + config.screenWidthDp + "x" + config.screenHeightDp + "dp";
    }
}
