package com.melsavio.supreme.client.manager;

import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.os.Bundle;

import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.helper.compat.PermissionCompat;

/**
 * Stand-in for the virtual-app engine's package manager inside the space: a package counts as
 * installed when CoreManager installed it, and its info is the host's copy with the installed
 * version.
 */
public class AppPackageManager {
    private static final AppPackageManager INSTANCE = new AppPackageManager();
    private static final String GMS_VERSION_META = "com.google.android.gms.version";

    public static AppPackageManager get() {
        return INSTANCE;
    }

    public PackageInfo getPackageInfo(String packageName, int flags, int userId) {
        CoreManager core = CoreManager.get();
        if (!core.isAppInstalled(packageName)) {
            return null;
        }
        PackageInfo info = core.getPackageInfo(packageName, flags);
        if (info == null) {
            info = new PackageInfo();
            info.packageName = packageName;
        }
        info.versionCode = core.getInstalledVersionCode(packageName);
        return info;
    }

    /** Dangerous permissions the installed package asks for, or null when it is not installed. */
    public String[] getDangerousPermissions(String packageName) {
        PackageInfo info = getPackageInfo(packageName, PackageManager.GET_PERMISSIONS, 0);
        return PermissionCompat.findDangerousPermissions(info, false);
    }

    /** An app built on Google services needs the user's confirmation while GMS is not in the space. */
    public boolean requiresConfirmation(String packageName) {
        if (SupremeHelper.isGmsInstalled() && SupremeHelper.isGmsEnabled()) {
            return false;
        }
        PackageInfo info = CoreManager.get().getPackageInfo(packageName, PackageManager.GET_META_DATA);
        if (info == null || info.applicationInfo == null) {
            return false;
        }
        Bundle meta = info.applicationInfo.metaData;
        return meta != null && meta.containsKey(GMS_VERSION_META);
    }
}
