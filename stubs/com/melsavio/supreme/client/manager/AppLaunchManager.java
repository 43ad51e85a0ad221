package com.melsavio.supreme.client.manager;

import android.content.Context;
import android.content.Intent;

import com.melsavio.supreme.client.core.CoreManager;

/**
 * Stand-in for the virtual-app engine's launcher: a package installed in the space is started
 * through the platform launch intent and counted as running.
 */
public class AppLaunchManager {
    private static final AppLaunchManager INSTANCE = new AppLaunchManager();

    public static AppLaunchManager get() {
        return INSTANCE;
    }

    public boolean launchApp(int userId, String packageName, boolean forceRestart) {
        CoreManager core = CoreManager.get();
        if (!core.isAppInstalled(packageName)) {
            return false;
        }
        Context context = core.getContext();
        Intent intent = context.getPackageManager().getLaunchIntentForPackage(packageName);
        if (intent == null) {
            return false;
        }
        if (forceRestart) {
            core.killApp(packageName, userId);
        }
        intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        context.startActivity(intent);
        core.onAppLaunched(packageName, userId);
        return true;
    }
}
