/*
 * Opens the given package's app-details settings page, and falls back to the main settings screen
 * when no activity handles that page.
 */
package com.tencent.mobileqq.sb.czkeymap.helper;

import android.app.Activity;
import android.content.ActivityNotFoundException;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

/**
 * Opens the system settings page of an app, where the user can grant what was denied.
 */
public class AppSettingsLauncher {

    public static void launch(Activity activity, String packageName) {
        // The package name is wrapped as a package URI, which is the form the details page
        // expects.
        Intent intent = new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS,
                Uri.fromParts("package", packageName, null));
        try {
            activity.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            activity.startActivity(new Intent(Settings.ACTION_SETTINGS));
        }
    }
}
