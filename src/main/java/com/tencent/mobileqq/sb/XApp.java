package com.tencent.mobileqq.sb;

import android.app.Application;
import android.content.Context;
import android.content.SharedPreferences;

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
