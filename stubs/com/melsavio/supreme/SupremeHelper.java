package com.melsavio.supreme;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavio.supreme.client.core.CoreManager;

/**
 * Stand-in for the virtual-app engine's helper: Google services in the space are two flags kept
 * in preferences, the signed-in account is whatever the space recorded (none here), and the
 * engine is never activated. After a test's failNextGmsInstallForTest, the next installGms throws.
 */
public class SupremeHelper {
    private static final String KEY_GMS_INSTALLED = "gms_installed";
    private static final String KEY_GMS_ENABLED = "gms_enabled";
    private static final String KEY_ACCOUNT = "gms_account";
    private static boolean failNextInstall;

    /** Test hook: the engine fails the next Google services install. */
    public static void failNextGmsInstallForTest() {
        failNextInstall = true;
    }

    private static SharedPreferences prefs() {
        return CoreManager.get().getContext().getSharedPreferences("supreme_gms", Context.MODE_PRIVATE);
    }

    public static boolean isGmsInstalled() {
        return prefs().getBoolean(KEY_GMS_INSTALLED, false);
    }

    public static void installGms(int userId) {
        if (failNextInstall) {
            failNextInstall = false;
            throw new IllegalStateException("Google services install failed");
        }
        prefs().edit().putBoolean(KEY_GMS_INSTALLED, true).putBoolean(KEY_GMS_ENABLED, true).commit();
    }

    public static void uninstallGms() {
        prefs().edit().putBoolean(KEY_GMS_INSTALLED, false).putBoolean(KEY_GMS_ENABLED, false)
                .remove(KEY_ACCOUNT).commit();
    }

    public static boolean isGmsEnabled() {
        return prefs().getBoolean(KEY_GMS_ENABLED, false);
    }

    public static void disableGms() {
        prefs().edit().putBoolean(KEY_GMS_ENABLED, false).commit();
    }

    public static String getAccountName() {
        return prefs().getString(KEY_ACCOUNT, null);
    }

    /** The activation check stays in force: the stand-in is never activated. */
    public static boolean isActivated() {
        return false;
    }

    public static String getActivationCode() {
        return null;
    }
}
