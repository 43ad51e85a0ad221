package com.melsavio.supreme.client.core;

import android.content.Context;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.content.pm.PackageManager;
import android.text.TextUtils;

import com.melsavio.supreme.client.stub.StubConfig;
import com.melsavio.supreme.remote.InstallOptions;
import com.melsavio.supreme.remote.InstallResult;
import com.melsavio.supreme.remote.InstalledAppInfo;

import java.io.File;
import java.lang.reflect.Field;
import java.util.HashSet;
import java.util.Set;

/**
 * Stand-in for the virtual-app engine's core client. No engine hosts the games here: the
 * "virtual space" is a list of installed packages kept in preferences, launches go through the
 * platform launch intent (AppLaunchManager), and the running set is what killApp/stopApp/
 * killAllApps/optimize act on.
 */
public class CoreManager {

    private static final String PREFS = "supreme_engine";
    private static final String KEY_VERSION = "version_";
    private static final String KEY_APK = "apk_";
    private static final CoreManager INSTANCE = new CoreManager();
    private static final Config CONFIG = new Config();

    private final Set<String> runningApps = new HashSet<>();
    private boolean started = true;

    public static class Config {
        public String getAddonPackageName() {
            return StubConfig.ADDON_PACKAGE_NAME;
        }
    }

    public static CoreManager get() {
        return INSTANCE;
    }

    public static CoreManager getInstance() {
        return INSTANCE;
    }

    public static Config getConfig() {
        return CONFIG;
    }

    /** The host application, taken from the platform's current ActivityThread. */
    public Context getContext() {
        try {
            Class<?> at = Class.forName("android.app.ActivityThread");
            return (Context) at.getMethod("currentApplication").invoke(null);
        } catch (Exception e) {
            return null;
        }
    }

    private SharedPreferences prefs() {
        return getContext().getSharedPreferences(PREFS, Context.MODE_PRIVATE);
    }

    public String getAddonPackageName() {
        return CONFIG.getAddonPackageName();
    }

    /** Package info of a package installed on the real system, or null. */
    public PackageInfo getPackageInfo(String packageName, int flags) {
        try {
            return getContext().getPackageManager().getPackageInfo(packageName, flags);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    public boolean isAddonPackage(String packageName) {
        return TextUtils.equals(packageName, getAddonPackageName());
    }

    public boolean isAddonInstalled() {
        return getPackageInfo(getAddonPackageName(), 0) != null;
    }

    public int getUserId() {
        return 0;
    }

    public boolean isStarted() {
        return started;
    }

    public void setStarted(boolean started) {
        this.started = started;
    }

    public boolean isPrimary() {
        return true;
    }

    /** A 64-bit app runs through the addon: the host's copy reports a 64-bit primary ABI. */
    public boolean is64BitApp(String packageName) {
        PackageInfo info = getPackageInfo(packageName, 0);
        if (info == null || info.applicationInfo == null) {
            return false;
        }
        try {
            Field abi = ApplicationInfo.class.getField("primaryCpuAbi");
            String value = (String) abi.get(info.applicationInfo);
            return value != null && value.contains("64");
        } catch (Exception e) {
            return false;
        }
    }

    /** A package runs on the addon's side when it is installed in the space and is 64-bit. */
    public boolean isExtPackage(String packageName) {
        return isAppInstalled(packageName) && is64BitApp(packageName);
    }

    public boolean isAppInstalled(String packageName) {
        return !TextUtils.isEmpty(packageName) && prefs().contains(KEY_VERSION + packageName);
    }

    public boolean isPackageInstalled(String packageName) {
        return isAppInstalled(packageName);
    }

    public int getInstalledVersionCode(String packageName) {
        return prefs().getInt(KEY_VERSION + packageName, -1);
    }

    public InstalledAppInfo getInstalledAppInfo(String packageName, int flags) {
        if (!isAppInstalled(packageName)) {
            return null;
        }
        return new InstalledAppInfo(packageName, prefs().getString(KEY_APK + packageName, null));
    }

    /**
     * Installs the apk at apkPath into the space: its package is read from the archive, or from
     * the host package whose source is that file. COMPARE_VERSION keeps an installed copy that is
     * as new; FORCE_UPDATE always replaces it.
     */
    public InstallResult installPackage(String apkPath, InstallOptions options) {
        InstallResult result = new InstallResult();
        PackageInfo info = findPackage(apkPath);
        if (info == null) {
            result.error = "cannot read package: " + apkPath;
            return result;
        }
        result.packageName = info.packageName;
        if (is64BitApp(info.packageName) && !isAddonInstalled()) {
            result.error = "64bit engine is not installed";
            return result;
        }
        if (options != null && options.updateStrategy == InstallOptions.UpdateStrategy.COMPARE_VERSION
                && getInstalledVersionCode(info.packageName) >= info.versionCode) {
            result.isSuccess = true;
            return result;
        }
        prefs().edit().putInt(KEY_VERSION + info.packageName, info.versionCode)
                .putString(KEY_APK + info.packageName, apkPath).commit();
        result.isSuccess = true;
        return result;
    }

    private PackageInfo findPackage(String apkPath) {
        if (TextUtils.isEmpty(apkPath)) {
            return null;
        }
        PackageManager pm = getContext().getPackageManager();
        if (new File(apkPath).isFile()) {
            PackageInfo archive = pm.getPackageArchiveInfo(apkPath, 0);
            if (archive != null) {
                return archive;
            }
        }
        for (PackageInfo info : pm.getInstalledPackages(0)) {
            if (info.applicationInfo != null && apkPath.equals(info.applicationInfo.sourceDir)) {
                return info;
            }
        }
        return null;
    }

    public synchronized void onAppLaunched(String packageName, int userId) {
        runningApps.add(userId + ":" + packageName);
    }

    public synchronized boolean isAppRunning(String packageName, int userId) {
        return runningApps.contains(userId + ":" + packageName);
    }

    public synchronized void killApp(String packageName, int userId) {
        runningApps.remove(userId + ":" + packageName);
    }

    public void stopApp(String packageName, int userId) {
        killApp(packageName, userId);
    }

    public synchronized void killAllApps() {
        runningApps.clear();
    }

    /** Memory clean: every app running in the space is stopped. */
    public void optimize() {
        killAllApps();
    }
}
