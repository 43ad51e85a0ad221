package com.melsavio.supreme.remote;

import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;

import com.melsavio.supreme.client.core.CoreManager;

/** Stand-in for the virtual-app engine's record of a package installed in the space. */
public class InstalledAppInfo {
    public String packageName;
    public String apkPath;

    public InstalledAppInfo(String packageName, String apkPath) {
        this.packageName = packageName;
        this.apkPath = apkPath;
    }

    /** The host's application info for the package, or a bare one when the host lacks it. */
    public ApplicationInfo getApplicationInfo(int userId) {
        PackageInfo info = CoreManager.get().getPackageInfo(packageName, 0);
        if (info != null && info.applicationInfo != null) {
            return info.applicationInfo;
        }
        ApplicationInfo ai = new ApplicationInfo();
        ai.packageName = packageName;
        ai.sourceDir = apkPath;
        return ai;
    }
}
