/*
 * Holds the ordered home-grid games and the companion entries in one shared instance. Startup
 * calls load, prepare, verify and onLoaded in that order. load reads comma-joined package names
 * from preferences, prepare builds an AppInfo per name from the host's package data, verify drops
 * names the host no longer has, and onLoaded saves the trimmed list. Later edits go through
 * setGameList, addApp and removeApp, and each of them saves at once. All public methods except
 * getLocalApps lock the instance.
 */
package com.tencent.mobileqq.sb.homepage.apppush;

import android.content.Context;
import android.content.Intent;
import android.content.SharedPreferences;
import android.content.pm.ApplicationInfo;
import android.content.pm.PackageManager;
import android.content.pm.ResolveInfo;
import android.text.TextUtils;

import com.melsavio.supreme.client.core.CoreManager;
import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.homepage.bean.AppListItem;

import java.util.ArrayList;
import java.util.Collections;
import java.util.HashMap;
import java.util.LinkedHashSet;
import java.util.List;
import java.util.Map;

/**
 * The games on the home grid, in the user's order, kept in shared preferences by package name.
 * load, prepare and verify run on a worker thread; the rest on the main thread.
 */
public class GameListManager {

    private static final String PREFS_NAME = "GameList_Prefs";
    private static final String KEY_PACKAGES = "packages";
    /**
     * Only the packages from this list that the host has installed get a companion entry.
     */
    private static final String[] COMPANION_PACKAGES = {"com.tencent.mobileqq", "com.tencent.mm"};

    private static GameListManager instance;

    /**
     * Holds the order as last read by load; only prepare reads it, and later edits change apps,
     * not this list.
     */
    private List<String> packages = new ArrayList<>();
    private final List<AppInfo> apps = new ArrayList<>();
    /** QQ and WeChat from the host, installed into the virtual space before other com.tencent games. */
    private final Map<String, AppInfo> companions = new HashMap<>();

    public static synchronized GameListManager getInstance() {
        if (instance == null) {
            instance = new GameListManager();
        }
        return instance;
    }

    /** Reads the saved package names. */
    public synchronized void load() {
        // A fresh list, so a repeated load starts empty. An empty preference splits into one empty
        // token, which is skipped here; a repeated name keeps its first place, so "a,b,a" loads as
        // [a, b].
        packages = new ArrayList<>();
        String saved = prefs().getString(KEY_PACKAGES, "");
        for (String pkg : saved.split(",")) {
            if (!TextUtils.isEmpty(pkg) && !packages.contains(pkg)) {
                packages.add(pkg);
            }
        }
    }

    /** Builds the games' name, icon and apk from the host, and the companion apps' entries. */
    public synchronized void prepare() {
        apps.clear();
        for (String pkg : packages) {
            apps.add(createAppInfo(pkg));
        }
        companions.clear();
        for (String pkg : COMPANION_PACKAGES) {
            if (getHostAppInfo(pkg) != null) {
                companions.put(pkg, createAppInfo(pkg));
            }
        }
    }

    /** Drops the games that the host no longer has (removed while the app was not running). */
    public synchronized void verify() {
        for (int i = apps.size() - 1; i >= 0; i--) {
            // Walking backward keeps the indexes still to visit valid after a removal.
            if (getHostAppInfo(apps.get(i).packageName) == null) {
                apps.remove(i);
            }
        }
    }

    /** Saves the list as verified. */
    public synchronized void onLoaded() {
        // Saving after verify is what drops uninstalled games from the stored list.
        save();
    }

    public synchronized List<AppInfo> getGameList() {
        // A copy, so callers may reorder it without touching the stored list.
        return new ArrayList<>(apps);
    }

    /** Replaces the list in the given order; entries need only their package name. */
    public synchronized void setGameList(List<AppInfo> list) {
        List<AppInfo> newApps = new ArrayList<>();
        for (AppInfo info : list) {
            // Reuses the entry already built for a package, keeping its icon; unknown names are
            // built fresh. Duplicates in the input are kept.
            AppInfo known = find(info.packageName);
            newApps.add(known != null ? known : createAppInfo(info.packageName));
        }
        apps.clear();
        apps.addAll(newApps);
        save();
    }

    public synchronized boolean contains(String pkg) {
        return find(pkg) != null;
    }

    public synchronized void addApp(String pkg) {
        // Empty or already listed names are ignored without a save; new games go last.
        if (TextUtils.isEmpty(pkg) || contains(pkg)) {
            return;
        }
        apps.add(createAppInfo(pkg));
        save();
    }

    public synchronized void removeApp(String pkg) {
        AppInfo info = find(pkg);
        if (info != null) {
            apps.remove(info);
            save();
        }
    }

    public synchronized AppInfo getAppInfo(String pkg) {
        // Looks only at companion entries, never at grid games; it returns null before prepare has
        // run.
        return companions.get(pkg);
    }

    public synchronized void removeAppInfo(String pkg) {
        companions.remove(pkg);
    }

    /**
     * The host's launchable apps, except this one, sorted by name: the apps that can be added.
     */
    public List<AppListItem> getLocalApps() {
        PackageManager pm = XApp.getInstance().getPackageManager();
        Intent intent = new Intent(Intent.ACTION_MAIN).addCategory(Intent.CATEGORY_LAUNCHER);
        // The linked set merges an app with several launcher activities into one row.
        LinkedHashSet<String> pkgs = new LinkedHashSet<>();
        for (ResolveInfo ri : pm.queryIntentActivities(intent, 0)) {
            pkgs.add(ri.activityInfo.packageName);
        }
        pkgs.remove(XApp.getInstance().getPackageName());
        List<AppInfo> infos = new ArrayList<>();
        for (String pkg : pkgs) {
            infos.add(createAppInfo(pkg));
        }
        // Labels compare ignoring case, so "alarm" sorts before "Camera", which a plain compare
        // would put first.
        Collections.sort(infos, (a, b) -> String.valueOf(a.appName).compareToIgnoreCase(String.valueOf(b.appName)));
        List<AppListItem> items = new ArrayList<>();
        for (AppInfo info : infos) {
            items.add(new AppListItem(info));
        }
        return items;
    }

    private AppInfo find(String pkg) {
        for (AppInfo info : apps) {
            if (TextUtils.equals(info.packageName, pkg)) {
                return info;
            }
        }
        return null;
    }

    private void save() {
        StringBuilder saved = new StringBuilder();
        for (AppInfo info : apps) {
            if (saved.length() > 0) {
                saved.append(',');
            }
            saved.append(info.packageName);
        }
        // An empty list stores an empty string, which load reads back as no games; package names
        // hold no commas, so the join splits back exactly.
        prefs().edit().putString(KEY_PACKAGES, saved.toString()).apply();
    }

    private static SharedPreferences prefs() {
        return XApp.getInstance().getSharedPreferences(PREFS_NAME, Context.MODE_PRIVATE);
    }

    private static ApplicationInfo getHostAppInfo(String pkg) {
        try {
            return XApp.getInstance().getPackageManager().getApplicationInfo(pkg, 0);
        } catch (PackageManager.NameNotFoundException e) {
            return null;
        }
    }

    private static AppInfo createAppInfo(String pkg) {
        AppInfo info = new AppInfo();
        info.packageName = pkg;
        // Without the host's app the label is the package name, and icon and apkPath stay null.
        info.appName = pkg;
        ApplicationInfo ai = getHostAppInfo(pkg);
        if (ai != null) {
            PackageManager pm = XApp.getInstance().getPackageManager();
            info.appName = String.valueOf(ai.loadLabel(pm));
            info.icon = ai.loadIcon(pm);
            info.apkPath = ai.sourceDir;
        }
        // Install state comes from the virtual space's engine, not the host: 1 when installed
        // there, else 0.
        info.installState = CoreManager.get().isAppInstalled(pkg) ? 1 : 0;
        return info;
    }
}
