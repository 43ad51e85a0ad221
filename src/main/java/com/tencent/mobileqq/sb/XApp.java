/*
 * onCreate sets the app up in order. It stores the static instance behind getInstance,
 * getAppContext and getPrefs, binds the key-map client and hooks game Activities through a
 * lifecycle callback. It then sets up the downloader, registers every online-config listener
 * before the single config request, registers the push receiver and starts the two native banner
 * loads. gameWindows uses gamePackage to tell, for each Activity, whether it belongs to a game the
 * virtual space has installed. For those it sends touchscreen input into PlayDirectlyConvertHelper
 * and sets or clears the helper's view and package as the Activity resumes or pauses.
 */
package com.tencent.mobileqq.sb;

import android.app.Activity;
import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;
import android.os.Bundle;
import android.support.v7.view.WindowCallbackWrapper;
import android.view.InputDevice;
import android.view.MotionEvent;

import com.liulishuo.filedownloader.FileDownloader;
import com.melsavio.ad.AdManager;
import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
import com.tencent.mobileqq.sb.czkeymap.convert.PlayDirectlyConvertHelper;
import com.tencent.mobileqq.sb.czkeymap.helper.PackageStateHelper;
import com.tencent.mobileqq.sb.czkeymap.helper.VersionControlHelper;
import com.tencent.mobileqq.sb.czkeymap.utils.AdConfigManager;
import com.tencent.mobileqq.sb.fcm.JumpReceiver;
import com.tencent.mobileqq.sb.homepage.apppush.AppPushHelper;
import com.tencent.mobileqq.sb.homepage.apppush.InfoBarHelper;
import com.tencent.mobileqq.sb.homepage.apppush.SplashHelper;

import java.io.File;

/**
 * The app's Application: a static handle used as a Context across the app, and the shared prefs.
 */
public class XApp extends Application {

    /** Online-config key of the home page's info bar. */
    public static final String homeInfobarKey = "home_infobar";

    /**
     * Set at the start of onCreate; the static getters return null before that.
     */
    private static XApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        // Assigned before anything else, so code reached from the later calls can already use
        // getAppContext and getPrefs.
        instance = this;
        // The key-map service runs in this process; its client reaches it through the binder.
        KeyMapClient.getInstance().bindService(this);
        // The virtual space runs a game's Activities in this process.
        registerActivityLifecycleCallbacks(gameWindows);
        FileDownloader.setup(this);
        // Every online-config key has its listener; then the config is fetched once per start.
        OnlineConfigManager configManager = OnlineConfigManager.getInstance();
        configManager.addListener(AppPushHelper.getInstance().getGameHelperUpdateListener());
        configManager.addListener(AppPushHelper.getInstance().getTopGamesUpdateListener());
        configManager.addListener(AppPushHelper.getInstance().getMiniGamesUpdateListener());
        configManager.addListener(InfoBarHelper.getInstance().getDownloadListener());
        configManager.addListener(SplashHelper.getInstance().getConfigCallback());
        configManager.addListener(AdConfigManager.getInstance().getConfigListener());
        configManager.addListener(VersionControlHelper.getInstance().getUpdateListener());
        configManager.requestUpdate(false, null);
        // Taps on push notifications come back through this receiver.
        JumpReceiver.getInstance().register(this);
        // The home and featured pages' native banners, ready before their pages show them.
        AdManager.getInstance().loadFacebookAd(this, AdIdUtils.get().getHomeNativeBannerId(), 1);
        AdManager.getInstance().loadFacebookAd(this, AdIdUtils.get().getFeaturedNativeBannerId(), 1);
    }

    /**
     * While an Activity of a game installed in the virtual space is in front, it is the running
     * game: its window is the conversion engine's game view, a finger on it goes through the
     * engine, and the float window shows over it. The app's own Activities are left alone.
     */
    private final ActivityLifecycleCallbacks gameWindows = new ActivityLifecycleCallbacks() {
        @Override
        public void onActivityCreated(Activity activity, Bundle savedInstanceState) {
            // Checked once per Activity at creation, so each game Activity gets its own wrapper.
            if (gamePackage(activity) == null) {
                return;
            }
            // The wrapper keeps the previous callback and forwards every method not overridden to
            // it, so key, focus and other window events are unchanged.
            activity.getWindow().setCallback(new WindowCallbackWrapper(activity.getWindow().getCallback()) {
                @Override
                public boolean dispatchTouchEvent(MotionEvent event) {
                    PlayDirectlyConvertHelper helper = PlayDirectlyConvertHelper.getInstance();
                    // What the engine hands on to the window passes, so it enters the engine once.
                    if (helper.isHandingOn() || !event.isFromSource(InputDevice.SOURCE_TOUCHSCREEN)) {
                        // Input from any other source, such as a mouse, passes to the original
                        // callback untouched.
                        return super.dispatchTouchEvent(event);
                    }
                    // Returning true tells the window the touch was handled; the engine decides
                    // later what reaches the game.
                    helper.enqueueInputEvent(event);
                    return true;
                }
            });
        }

        @Override
        public void onActivityResumed(Activity activity) {
            String pkg = gamePackage(activity);
            if (pkg == null) {
                return;
            }
            PackageStateHelper.getInstance().addPackage(pkg);
            PackageStateHelper.getInstance().switchPackage(pkg);
            // Resume sets the view and package that pause clears, so the helper refers only to the
            // game Activity in front.
            PlayDirectlyConvertHelper helper = PlayDirectlyConvertHelper.getInstance();
            helper.setView(activity.getWindow().getDecorView());
            helper.setPackage(pkg);
            KeyMapClient.getInstance().showInitKeyMapView(true);
        }

        @Override
        public void onActivityPaused(Activity activity) {
            if (gamePackage(activity) == null) {
                return;
            }
            // Pause undoes resume in reverse order: the key-map view is hidden first, then package
            // and view are cleared, then no package is current.
            KeyMapClient.getInstance().showInitKeyMapView(false);
            PlayDirectlyConvertHelper helper = PlayDirectlyConvertHelper.getInstance();
            helper.setPackage(null);
            helper.setView(null);
            PackageStateHelper.getInstance().switchPackage(null);
        }

        @Override
        public void onActivityStarted(Activity activity) {
        }

        @Override
        public void onActivityStopped(Activity activity) {
        }

        @Override
        public void onActivitySaveInstanceState(Activity activity, Bundle outState) {
        }

        @Override
        public void onActivityDestroyed(Activity activity) {
        }
    };

    /** The package of a game that the virtual space runs this Activity for, or null. */
    private static String gamePackage(Activity activity) {
        String pkg = activity.getComponentName().getPackageName();
        // Any package the virtual space reports as not installed gives null.
        return CoreManager.get().isAppInstalled(pkg) ? pkg : null;
    }

    public static XApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static SharedPreferences getPrefs() {
        // Opens the file by name on each call, so every caller shares the same private x_app file;
        // must not be called before onCreate has set instance.
        return instance.getSharedPreferences("x_app", Context.MODE_PRIVATE);
    }

    /** True when a "test_server" file is in the app's external files folder: the debug rows and test urls. */
    public boolean hasTestServerFile() {
        // getExternalFilesDir gives null when shared storage is unavailable, which counts as no
        // file.
        File dir = getExternalFilesDir(null);
        return dir != null && new File(dir, "test_server").exists();
    }
}
