package com.melsavio.supreme.client.manager;

import android.content.Context;
import android.content.Intent;

import com.melsavio.supreme.client.core.CoreManager;

/**
 * Stand-in for the virtual-app engine's activity manager: an intent for a package installed in
 * the space is started on the platform when the platform can resolve it, and a force-stop stops
 * the package in the space.
 */
public class VirtualActivityManager {
    private static final VirtualActivityManager INSTANCE = new VirtualActivityManager();

    public static VirtualActivityManager get() {
        return INSTANCE;
    }

    public boolean startActivity(Intent intent, int userId) {
        CoreManager core = CoreManager.get();
        String packageName = intent.getPackage() != null ? intent.getPackage()
                : intent.getComponent() != null ? intent.getComponent().getPackageName() : null;
        if (packageName == null || !core.isAppInstalled(packageName)) {
            return false;
        }
        Context context = core.getContext();
        if (intent.resolveActivity(context.getPackageManager()) == null) {
            return false;
        }
        context.startActivity(new Intent(intent).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
        core.onAppLaunched(packageName, userId);
        return true;
    }

    public void forceStopPackage(String packageName, int userId) {
        CoreManager.get().killApp(packageName, userId);
    }
}
