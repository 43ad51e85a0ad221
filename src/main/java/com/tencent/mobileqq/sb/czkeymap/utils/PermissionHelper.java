/*
 * Checks and settings shortcuts for the two special permissions. The checks answer a boolean
 * without asking the user. The open methods only launch the system page where the user grants the
 * permission, and the result must be checked again afterwards.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.app.Activity;
import android.app.AppOpsManager;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.os.Build;
import android.os.Process;
import android.provider.Settings;

/**
 * The two special permissions the key-map overlay needs: drawing over other apps (the overlay)
 * and usage access (finding the game in the foreground).
 */
public class PermissionHelper {

    public static boolean isOverlayGranted(Context context) {
        // Below Android M the overlay permission is granted at install, so the check is skipped.
        return Build.VERSION.SDK_INT < Build.VERSION_CODES.M || Settings.canDrawOverlays(context);
    }

    public static boolean isUsageStatsGranted(Context context) {
        AppOpsManager appOps = (AppOpsManager) context.getSystemService(Context.APP_OPS_SERVICE);
        // checkOpNoThrow returns a mode instead of throwing when the op is unknown.
        int mode = appOps.checkOpNoThrow(AppOpsManager.OPSTR_GET_USAGE_STATS, Process.myUid(), context.getPackageName());
        // Any mode other than MODE_ALLOWED, including MODE_DEFAULT, reads as not granted.
        return mode == AppOpsManager.MODE_ALLOWED;
    }

    public static void openOverlaySettings(Activity activity) {
        // Below M there is nothing to grant, so the call does nothing.
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
            activity.startActivity(new Intent(Settings.ACTION_MANAGE_OVERLAY_PERMISSION,
                    Uri.parse("package:" + activity.getPackageName())));
        }
    }

    public static void openUsageStatsSettings(Activity activity) {
        activity.startActivity(new Intent(Settings.ACTION_USAGE_ACCESS_SETTINGS));
    }
}
