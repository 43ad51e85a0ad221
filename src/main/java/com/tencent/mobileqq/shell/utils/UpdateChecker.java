/*
 * Wraps one AppUpdateManager request in a listener that always closes the checking dialog first,
 * then shows a result only while the activity is alive. The manual flag decides whether the dialog
 * and the no-news toasts appear.
 */
package com.tencent.mobileqq.shell.utils;

import android.app.Activity;
import android.app.Dialog;
import android.content.pm.PackageManager;
import android.widget.Toast;

import com.melsavio.appcheck.AppUpdateManager;
import com.melsavio.appcheck.UpdateInfo;
import com.tencent.mobileqq.sb.R;
import com.tencent.mobileqq.sb.mepage.DialogFactory;

/**
 * Asks the update service for a newer version and shows the update dialog when there is one. A
 * manual check shows the checking dialog meanwhile and tells the user when there is nothing new.
 */
public class UpdateChecker {

    public void checkUpdate(final Activity activity, final boolean manual) {
        // Automatic checks run silently, so there is no dialog and checking is null.
        final Dialog checking = manual ? DialogFactory.showCheckUpdate(activity) : null;
        AppUpdateManager.getInstance(activity).checkUpdate(manual, new AppUpdateManager.UpdateListener() {
            @Override
            public void onUpdateFound(UpdateInfo info) {
                if (dismiss(checking)) {
                    // A found update shows the dialog for manual and automatic checks alike.
                    DialogFactory.showUpdateFound(activity, info);
                }
            }

            @Override
            public void onUpToDate() {
                // When up to date, a manual check toasts the current version and an automatic one
                // stays silent.
                if (dismiss(checking) && manual) {
                    Toast.makeText(activity, activity.getString(R.string.latest_version, currentVersion(activity)),
                            Toast.LENGTH_SHORT).show();
                }
            }

            @Override
            public void onCheckFailed() {
                // A failed check reports a network error only when the user asked for the check.
                if (dismiss(checking) && manual) {
                    Toast.makeText(activity, R.string.me_network_error, Toast.LENGTH_SHORT).show();
                }
            }

            /** Closes the checking dialog; false when the screen is gone and nothing may show. */
            private boolean dismiss(Dialog dialog) {
                if (dialog != null && dialog.isShowing()) {
                    dialog.dismiss();
                }
                // The dialog is closed even for a finishing activity, and only then is false
                // returned.
                return !activity.isFinishing();
            }
        });
    }

    /** This app's version name, or empty when it cannot be read. */
    public static String currentVersion(Activity activity) {
        try {
            return activity.getPackageManager().getPackageInfo(activity.getPackageName(), 0).versionName;
        } catch (PackageManager.NameNotFoundException e) {
            return "";
        }
    }
}
