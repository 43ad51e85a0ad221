/*
 * Reports the companion addon's state as one of four constants. The system check comes first, then
 * the package lookup, then a minimum version code check.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.pm.PackageInfo;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.stub.StubConfig;
import com.melsavio.supreme.helper.SupremeLog;
import com.melsavio.supreme.helper.compat.SystemCompat;

public class AddonStateHelper {
    public static final String ADDON_TAG = "AddonHelper";
    /**
     * Inclusive lower bound: versionCode 403 gives STATE_OUTDATED, and 404 or higher gives
     * STATE_INSTALLED.
     */
    public static final int MIN_ADDON_VERSION_CODE = 404;

	/**
	 * 插件未安装
	 */
	public static final int STATE_NOT_INSTALLED = 1;

	/**
	 * 此版本太旧,已不兼容
	 */
	public static final int STATE_OUTDATED = 2;

	/**
	 * 此版本已安装,可正常使用
	 */
	public static final int STATE_INSTALLED = 3;

    /**
     * 当前系统不支持插件
     */
    public static final int STATE_UNSUPPORTED = 4;

    public static int getAddonState() {
        if (!SystemCompat.isSupported()) return STATE_UNSUPPORTED; // 系统不适配
        // A null PackageInfo is read as not installed. The system check runs before this, so an
        // unsupported system reports STATE_UNSUPPORTED whether or not the package exists.
        PackageInfo infoOutside = CoreManager.getInstance().getPackageInfo(StubConfig.ADDON_PACKAGE_NAME, 0);
        SupremeLog.d(ADDON_TAG, "getAddonState infoOutside:" + infoOutside);
        if (infoOutside == null) return STATE_NOT_INSTALLED;// 未安装
        SupremeLog.d(ADDON_TAG, "getAddonState infoOutside.versionCode:" + infoOutside.versionCode + " SUPER_ADDON_VERSION_CODE:" +
                MIN_ADDON_VERSION_CODE);
        if (infoOutside.versionCode < MIN_ADDON_VERSION_CODE) return STATE_OUTDATED; // 配套的插件版本有升级
        return STATE_INSTALLED; // 已安装
    }
}
