/*
 * Checks installation by asking the package manager for the package's info and reading a not-found
 * exception as absent.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.Context;
import android.content.pm.PackageManager;

public class PackageUtils {

    /** True when the package is installed on the device (outside the virtual space). */
    public static boolean isAppInstalled(Context context, String packageName) {
        // Null arguments answer false rather than throwing.
        if (context == null || packageName == null) {
            return false;
        }
        try {
            context.getPackageManager().getPackageInfo(packageName, 0);
            return true;
        } catch (PackageManager.NameNotFoundException e) {
            return false;
        }
    }
}
