/*
 * One flag set for View.setSystemUiVisibility. The layout flags keep content sized as if the bars
 * were hidden, so it does not shift when they appear.
 */
package com.tencent.mobileqq.shell.utils;

import android.view.View;

public class SystemUiUtils {

    /** Immersive full screen: status and navigation bars hidden, shown again only by a swipe. */
    public static final int SYSTEM_UI_VISIBILITY = View.SYSTEM_UI_FLAG_LAYOUT_STABLE
            | View.SYSTEM_UI_FLAG_LAYOUT_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_LAYOUT_FULLSCREEN
            | View.SYSTEM_UI_FLAG_HIDE_NAVIGATION
            | View.SYSTEM_UI_FLAG_FULLSCREEN
            | View.SYSTEM_UI_FLAG_IMMERSIVE_STICKY;
}
