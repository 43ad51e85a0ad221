/*
 * Returns the XApp instance as a Context through a static call, for code that has no Context
 * passed to it.
 */
package com.tencent.mobileqq.sb.czkeymap;

import android.content.Context;

import com.tencent.mobileqq.sb.XApp;

/** The application Context for code that has none at hand; null before XApp is created. */
public class AppContextHolder {

    public static Context getContext() {
        return XApp.getInstance();
    }
}
