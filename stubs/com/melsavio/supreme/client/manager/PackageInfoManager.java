package com.melsavio.supreme.client.manager;

import android.content.pm.PackageInfo;

/** Stand-in for the virtual-app engine's package lookup under its other name. */
public class PackageInfoManager {
    private static final PackageInfoManager INSTANCE = new PackageInfoManager();

    public static PackageInfoManager get() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String packageName) {
        return VirtualPackageManager.get().getPackageInfo(packageName);
    }
}
