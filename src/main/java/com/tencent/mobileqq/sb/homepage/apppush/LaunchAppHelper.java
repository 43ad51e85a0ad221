/*
 * Runs the launch of an app on a dedicated worker thread as a chain of handler messages. launch()
 * queues MSG_PREPARE. Prepare reports onReady and then either jumps straight to launch, reports
 * that a 64-bit engine is needed, skips installation for an installed app, or queues MSG_INSTALL.
 * The install and installed paths then request runtime permissions, blocking the worker until they
 * are answered, before MSG_LAUNCH. Launch may first install the com.tencent.mobileqq and
 * com.tencent.mm companion packages, then starts the app through the system launcher intent or
 * through AppLaunchManager. Every callback is posted to mainHandler, and one worker thread means
 * requests are handled one at a time, in the order they were sent.
 */
package com.tencent.mobileqq.sb.homepage.apppush;

import android.Manifest;
import android.app.Activity;
import android.content.Intent;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageInfo;
import android.os.Build;
import android.os.ConditionVariable;
import android.os.Handler;
import android.os.HandlerThread;
import android.os.Looper;
import android.os.Message;
import android.text.TextUtils;

import com.melsavio.supreme.SupremeHelper;
import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.manager.AppLaunchManager;
import com.melsavio.supreme.client.manager.AppPackageManager;
import com.melsavio.supreme.helper.compat.PermissionCompat;
import com.melsavio.supreme.helper.utils.ArrayUtils;
import com.melsavio.supreme.remote.InstallOptions;
import com.melsavio.supreme.remote.InstallResult;
import com.melsavio.supreme.remote.InstalledAppInfo;
import com.melsavio.supreme.server.bit64.AddonContentProvider;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.convert.util.Logger;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.shell.utils.AddonStateHelper;
import com.tencent.mobileqq.shell.utils.AnalyticsReporter;

import java.lang.ref.WeakReference;
import java.util.ArrayList;
import java.util.Arrays;
import java.util.List;

public class LaunchAppHelper {

    private static final String TAG = "LaunchAppHelper";

    /**
     * Prefix that marks a package for companion installs in isThirdPartyTencentApp.
     */
    public static final String TENCENT_PACKAGE_PREFIX = "com.tencent";

    /**
     * Result codes passed to LaunchCallback.onResult.
     */
    public static final int RESULT_OK = 0;
    public static final int RESULT_NOT_FOUND = 1;
    public static final int RESULT_INSTALL_FAILED = 2;
    public static final int RESULT_NEEDS_64BIT = 3;
    /**
     * Sent with a non-null Runnable that resumes the launch on the worker when the caller runs it.
     */
    public static final int RESULT_CONFIRM = 4;

    /**
     * Created on the first getInstance call; the constructor starts the worker thread.
     */
    private static LaunchAppHelper INSTANCE;

    /**
     * Weak, so the singleton does not keep a finished Activity; grantPermissions reads it when it
     * asks for permissions.
     */
    private WeakReference<Activity> activity;
    /**
     * Bound to the looper of the thread that creates the singleton; onReady and onResult run
     * there.
     */
    private final Handler mainHandler = new Handler();

    private HandlerThread workerThread = new HandlerThread("LaunchAppHelper");
    private LaunchHandler workerHandler;

    private LaunchAppHelper() {
        workerThread.start();
        workerHandler = new LaunchHandler(workerThread.getLooper());
    }

    public static LaunchAppHelper getInstance() {
        if (INSTANCE == null) {
            INSTANCE = new LaunchAppHelper();
        }
        return INSTANCE;
    }

    public void launch(Activity activity, AppInfo info, boolean launchDirectly, LaunchCallback callback) {
        // The latest Activity is kept for the permission requests of this launch, weakly, so a
        // finished one is not held by this singleton.
        this.activity = new WeakReference<>(activity);
        LaunchRequest bundle = new LaunchRequest(info, launchDirectly, callback);
        // The same LaunchRequest object is passed on through the prepare, install and launch
        // messages.
        workerHandler.obtainMessage(LaunchHandler.MSG_PREPARE, bundle).sendToTarget();
    }

    /**
     * Holds the arguments of one launch() call while it moves between messages.
     */
    public class LaunchRequest {

        public AppInfo appInfo;
        public boolean launchDirectly;
        public LaunchCallback callback;

        public LaunchRequest(AppInfo appInfo, boolean launchDirectly, LaunchCallback callback) {
            this.appInfo = appInfo;
            this.launchDirectly = launchDirectly;
            this.callback = callback;
        }

        @Override
        public String toString() {
            return "AppInfoBundle{" +
                    "appInfo=" + appInfo +
                    ", launchCallback=" + callback +
                    '}';
        }
    }

    /**
     * onReady comes first; onResult can come twice when the first call carries RESULT_CONFIRM and
     * its action is run later.
     */
    public interface LaunchCallback {
        void onReady(AppInfo appInfo);
        void onResult(AppInfo appInfo, int resultCode, Runnable action);
    }

    public class LaunchHandler extends Handler {

        public static final int MSG_PREPARE = 10000;
        public static final int MSG_INSTALL = 10001;
        public static final int MSG_LAUNCH = 10004;

        public LaunchHandler(Looper looper) {
            super(looper);
        }

        @Override
        public void handleMessage(Message msg) {
            switch (msg.what) {
                case MSG_PREPARE:
                    handlePrepare(msg);
                    break;
                case MSG_INSTALL:
                    handleInstall(msg);
                    break;
                case MSG_LAUNCH:
                    handleLaunch(msg);
                    break;
                default:
                    break;
            }
        }

        private void handlePrepare(Message msg) {
            // onReady is posted before any check, so the caller hears from every request even when
            // it fails right away.
            LaunchRequest bundle = (LaunchRequest) msg.obj;
            final AppInfo appInfo = bundle.appInfo;
            boolean launchDirectly = bundle.launchDirectly;
            LaunchCallback callback = bundle.callback;
            if (callback != null) {
                mainHandler.post(() -> callback.onReady(appInfo));
            }
            // A direct launch skips the engine checks, installation and permission requests.
            if (launchDirectly) {
                obtainMessage(LaunchHandler.MSG_LAUNCH, bundle).sendToTarget();
                return;
            }

            // A 64-bit app cannot run while the addon is outdated, so the request ends with
            // RESULT_NEEDS_64BIT.
            if (CoreManager.get().is64BitApp(appInfo.packageName) && AddonStateHelper.getAddonState() == AddonStateHelper.STATE_OUTDATED) {
                if (callback != null) {
                    mainHandler.post(() -> callback.onResult(appInfo, RESULT_NEEDS_64BIT, null));
                }
                return;
            }

            if (CoreManager.get().isAppInstalled(appInfo.packageName) && !isUpdateAvailable(appInfo.packageName)) {
                // 已经安装的跳过安装
                if (!grantPermissions(bundle)) {
                    obtainMessage(LaunchHandler.MSG_LAUNCH, bundle).sendToTarget();
                }
                return;
            }

            obtainMessage(LaunchHandler.MSG_INSTALL, bundle).sendToTarget();
        }

        private void handleInstall(Message msg) {
            LaunchRequest bundle = (LaunchRequest) msg.obj;
            final AppInfo appInfo = bundle.appInfo;
            LaunchCallback callback = bundle.callback;

            // Runs synchronously on the worker, so later requests wait until the install finishes.
            InstallResult installResult = installApp(appInfo);
            if (!installResult.isSuccess) {
                int result = RESULT_INSTALL_FAILED;
                // Example: an error text containing "64bit engine" maps to RESULT_NEEDS_64BIT; any
                // other failure, or a null error, maps to RESULT_INSTALL_FAILED.
                if (installResult.error != null && installResult.error.contains("64bit engine")) {
                    result = RESULT_NEEDS_64BIT;
                }
                if (callback != null) {
                    int finalResult = result;
                    mainHandler.post(() -> callback.onResult(appInfo, finalResult, null));
                }
                return;
            }

            // Same rule as in prepare: the launch proceeds after the permission request whether or
            // not the user granted anything.
            if (!grantPermissions(bundle)) {
                obtainMessage(LaunchHandler.MSG_LAUNCH, bundle).sendToTarget();
            }
        }

        private void handleLaunch(Message msg) {
            LaunchRequest bundle = (LaunchRequest) msg.obj;
            final AppInfo appInfo = bundle.appInfo;
            boolean launchDirectly = bundle.launchDirectly;
            LaunchCallback callback = bundle.callback;

            // 安装配套应用
            installCompanionApps(bundle);

            if (launchDirectly) {
                int result = RESULT_NOT_FOUND;
                // The host system's launcher intent is used here, not the engine; a missing intent
                // reports RESULT_NOT_FOUND.
                Intent intent = XApp.getInstance().getPackageManager().getLaunchIntentForPackage(appInfo.packageName);
                if (intent != null) {
                    // Needed because the start uses the application context and not an Activity.
                    intent.addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
                    XApp.getInstance().startActivity(intent);
                    KeyMapClient.getInstance().onPackageOutsideLaunched(appInfo.packageName);
                    result = RESULT_OK;
                }
                if (callback != null) {
                    int finalResult = result;
                    mainHandler.post(() -> callback.onResult(appInfo, finalResult, null));
                }
                return;
            }

            // Launches the package inside the engine for user 0 and reports OK or NOT_FOUND from
            // launchApp's boolean.
            Runnable checkTask = () -> {
                boolean launched = AppLaunchManager.get().launchApp(0, appInfo.packageName, false);
                if (callback != null) {
                    mainHandler.post(() -> callback.onResult(appInfo, launched ? RESULT_OK : RESULT_NOT_FOUND, null));
                }
            };

            // Without activation and a non-empty activation code, apps that require confirmation
            // report RESULT_CONFIRM; the launch resumes only if the caller runs the action, which
            // posts checkTask back onto the worker.
            if (!SupremeHelper.isActivated() || TextUtils.isEmpty(SupremeHelper.getActivationCode())) {
                if (AppPackageManager.get().requiresConfirmation(appInfo.packageName)) {
                    if (callback != null) {
                        mainHandler.post(() -> {
                            callback.onResult(appInfo, RESULT_CONFIRM, () -> workerHandler.post(checkTask));
                        });
                    }
                } else {
                    checkTask.run();
                }
            } else {
                checkTask.run();
            }
        }

        /**
         * Installs a companion package only if GameListManager knows it and it is uninstalled
         * (installState 0) or isUpdateAvailable holds; a successful install removes it from that
         * list, and a failure is ignored and the launch still goes on.
         */
        private void installCompanionApps(LaunchRequest bundle) {
            if (bundle.launchDirectly) {
                return;
            }
            if (!isThirdPartyTencentApp(bundle.appInfo.packageName)) {
                return;
            }
            AppInfo qq = GameListManager.getInstance().getAppInfo("com.tencent.mobileqq");
            AppInfo wx = GameListManager.getInstance().getAppInfo("com.tencent.mm");
            boolean installQq = qq != null && (qq.installState == 0 || isUpdateAvailable(qq.packageName));
            boolean installWx = wx != null && (wx.installState == 0 || isUpdateAvailable(wx.packageName));
            if (installQq) {
                InstallResult result = installApp(qq);
                if (result.isSuccess) {
                    GameListManager.getInstance().removeAppInfo("com.tencent.mobileqq");
                }
            }
            if (installWx) {
                InstallResult result = installApp(wx);
                if (result.isSuccess) {
                    GameListManager.getInstance().removeAppInfo("com.tencent.mm");
                }
            }
        }

        /**
         * Example: "com.tencent.example" passes; "com.tencent.mm", "com.tencent.mobileqq", an
         * empty name and "org.other" do not.
         */
        private boolean isThirdPartyTencentApp(String packageName) {
            return !TextUtils.isEmpty(packageName) &&
                    !"com.tencent.mobileqq".equals(packageName) &&
                    !"com.tencent.mm".equals(packageName) &&
                    packageName.startsWith(TENCENT_PACKAGE_PREFIX);
        }

        private InstallResult installApp(AppInfo appInfo) {
            long start = System.currentTimeMillis();
            boolean isSplit = false;
            PackageInfo localPi = CoreManager.get().getPackageInfo(appInfo.packageName, 0);
            // A package already present with split APK directories is treated as split, and that
            // flag is passed into the install options.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && localPi != null && !ArrayUtils.isEmpty(localPi.applicationInfo.splitSourceDirs)) {
                isSplit = true;
            }
            if (isSplit) {
                AnalyticsReporter.reportMultiApk(appInfo.packageName);
            }
            // COMPARE_VERSION leaves the update decision to the version comparison inside
            // installPackage; the package is read from appInfo.apkPath.
            InstallOptions ops = InstallOptions.makeOptions(true, false, InstallOptions.UpdateStrategy.COMPARE_VERSION, isSplit);
            InstallResult r = CoreManager.get().installPackage(appInfo.apkPath, ops);
            Logger.log(TAG, "  Real start install app: " + appInfo.packageName + " finish, use " + (System.currentTimeMillis() - start) + "ms");
            return r;
        }

        private boolean isUpdateAvailable(String packageName) {
            PackageInfo local = CoreManager.get().getPackageInfo(packageName, 0);
            PackageInfo remote = AppPackageManager.get().getPackageInfo(packageName, 0, 0);
            // True only when both infos exist and CoreManager's versionCode exceeds
            // AppPackageManager's; example: 120 against 118 gives true, and a null on either side
            // gives false.
            return remote != null && local != null && local.versionCode > remote.versionCode;
        }

        private boolean isNotReady() {
            // The 64-bit side counts as ready only when the addon is installed and its content
            // provider is available.
            return !CoreManager.get().isAddonInstalled() || !AddonContentProvider.isAvailable();
        }

        /**
         * Returns true only after reporting RESULT_NEEDS_64BIT; every other path returns false,
         * and callers then launch. Below Android M it requests nothing.
         */
        private boolean grantPermissions(LaunchRequest bundle) {
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.M) {
                InstalledAppInfo installedAppInfo = CoreManager.get().getInstalledAppInfo(bundle.appInfo.packageName, 0);
                ApplicationInfo ai = installedAppInfo.getApplicationInfo(0);
                boolean multi64 = CoreManager.get().is64BitApp(installedAppInfo.packageName);
                if (multi64 && isNotReady()) {
                    AppInfo appInfo = bundle.appInfo;
                    LaunchCallback callback = bundle.callback;
                    if (callback != null) {
                        mainHandler.post(() -> callback.onResult(appInfo, RESULT_NEEDS_64BIT, null));
                    }
                    return true;
                }
                boolean needGrant = PermissionCompat.needsRuntimePermission(ai.targetSdkVersion);
                // Runtime permissions depend on the app's target SDK, and 64-bit apps always get
                // the storage pair added.
                if (needGrant || multi64) {
                    String[] additionalPermissions = null;
                    if (needGrant) {
                        additionalPermissions = AppPackageManager.get().getDangerousPermissions(installedAppInfo.packageName);
                    }
                    if (multi64) {
                        // Example: dangerous permissions [CAMERA, READ_EXTERNAL_STORAGE] become
                        // [CAMERA, READ_EXTERNAL_STORAGE, WRITE_EXTERNAL_STORAGE], because the
                        // contains checks prevent duplicates.
                        List<String> permissionList = new ArrayList<>();
                        if (additionalPermissions != null) {
                            permissionList.addAll(Arrays.asList(additionalPermissions));
                        }
                        if (!permissionList.contains(Manifest.permission.READ_EXTERNAL_STORAGE)) {
                            permissionList.add(Manifest.permission.READ_EXTERNAL_STORAGE);
                        }
                        if (!permissionList.contains(Manifest.permission.WRITE_EXTERNAL_STORAGE)) {
                            permissionList.add(Manifest.permission.WRITE_EXTERNAL_STORAGE);
                        }
                        additionalPermissions = permissionList.toArray(new String[0]);
                    }
                    // Only permissions that are still missing are requested; none missing means no
                    // prompt and no wait.
                    final String[] permissions = PermissionCompat.findMissingPermissions(additionalPermissions, multi64);
                    if (permissions != null && permissions.length > 0) {
                        // Blocks the worker until the permission result arrives; the finally block
                        // opens the condition even if isAllGranted throws. Later requests queued
                        // on the worker wait until it opens.
                        ConditionVariable condition = new ConditionVariable();
                        PermissionCompat.requestPermissions(activity.get(), multi64, permissions, (requestCode, permissions1, grantResults) -> {
                            try {
                                return PermissionCompat.isAllGranted(grantResults);
                            } finally {
                                condition.open();
                            }
                        });
                        condition.block();
                    }
                }
            }
            return false;
        }
    }
}
