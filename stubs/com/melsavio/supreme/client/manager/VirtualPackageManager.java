package com.melsavio.supreme.client.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;

/** Stand-in for the virtual-app engine's package lookup; the same as AppPackageManager's. */
public class VirtualPackageManager {
    private static final VirtualPackageManager INSTANCE = new VirtualPackageManager();

    public static VirtualPackageManager get() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String packageName) {
        return AppPackageManager.get().getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, 0);
    }
}
