package com.tencent.mobileqq.sb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

import com.liulishuo.filedownloader.FileDownloader;
import com.melsavio.ad.AdManager;
import com.melsavio.onlineconfiguration.OnlineConfigManager;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.czkeymap.bean.AdIdUtils;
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

    private static XApp instance;

    @Override
    public void onCreate() {
        super.onCreate();
        instance = this;
        // The key-map service runs in this process; its client reaches it through the binder.
        KeyMapClient.getInstance().bindService(this);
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
        AdManager.getInstance().loadFacebookAd(this, AdIdUtils.get().getNativeBannerId2(), 1);
        AdManager.getInstance().loadFacebookAd(this, AdIdUtils.get().getNativeBannerId3(), 1);
    }

    public static XApp getInstance() {
        return instance;
    }

    public static Context getAppContext() {
        return instance;
    }

    public static SharedPreferences getPrefs() {
        return instance.getSharedPreferences("x_app", Context.MODE_PRIVATE);
    }

    /** True when a "test_server" file is in the app's external files folder: the debug rows and test urls. */
    public boolean hasTestServerFile() {
        File dir = getExternalFilesDir(null);
        return dir != null && new File(dir, "test_server").exists();
    }
}
