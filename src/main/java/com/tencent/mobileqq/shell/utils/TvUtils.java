/*
 * Detects television UI mode through UiModeManager; focus mode uses the same test.
 */
package com.tencent.mobileqq.shell.utils;

import android.app.UiModeManager;
import android.content.Context;
import android.content.res.Configuration;

public class TvUtils {

    /** True when the device runs in television UI mode. */
    public static boolean isTvDevice(Context context) {
        UiModeManager uiModeManager = (UiModeManager) context.getSystemService(Context.UI_MODE_SERVICE);
        // A missing UiModeManager service counts as not a TV.
        return uiModeManager != null
                && uiModeManager.getCurrentModeType() == Configuration.UI_MODE_TYPE_TELEVISION;
    }

    /** Focus mode: the pages are moved through by key focus (remote or d-pad), as on a TV. */
    public static boolean isFocusMode(Context context) {
        return isTvDevice(context);
    }
}
