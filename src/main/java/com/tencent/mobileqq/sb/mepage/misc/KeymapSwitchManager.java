/*
 * Builds and persists the data behind the per-app keymap switch screen. loadKeymaps runs
 * buildKeymapList off the caller's thread through the shared deferred manager and returns a
 * promise of a flat list in which a section title row precedes its app rows. setKeymapEnabled
 * records disabled package names in a SharedPreferences string set, and saveKeymaps writes package
 * names back to the game list.
 */
package com.tencent.mobileqq.sb.mepage.misc;

import android.content.Context;
import android.content.SharedPreferences;
import android.text.TextUtils;

import com.tencent.mobileqq.sb.XApp;
import com.tencent.mobileqq.sb.czkeymap.KeyMapClient;
import com.tencent.mobileqq.sb.homepage.apppush.GameListManager;
import com.tencent.mobileqq.sb.homepage.bean.AppInfo;
import com.tencent.mobileqq.sb.mepage.model.AppKeyMapSwitchInfo;
import com.tencent.mobileqq.shell.utils.AsyncUtils;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import org.jdeferred.Promise;

public class KeymapSwitchManager {
    private static final String SP_NAME = "com.tencent.mobileqq.sb_SP_APP_KEYMAP_SWITCH_MANAGER";
    public static KeymapSwitchManager instance;
    private static final String KEY_DISABLE_KEYMAP_LIST = "KEY_DISABLE_KEYMAP_LIST";

    private KeymapSwitchManager() {
    }

    public static KeymapSwitchManager getInstance() {
        if (instance == null) {
            instance = new KeymapSwitchManager();
        }
        return instance;
    }

    public Promise<List<AppKeyMapSwitchInfo>, Throwable, Void> loadKeymaps() {
        return AsyncUtils.getDeferredManager().when(() -> buildKeymapList());
    }

    private List<AppKeyMapSwitchInfo> buildKeymapList() {
        List<AppKeyMapSwitchInfo> appList = new ArrayList<>();
        List<AppKeyMapSwitchInfo> vaInstalledApps = new ArrayList<>();
        List<AppKeyMapSwitchInfo> installedApps = new ArrayList<>();
        List<String> disableKeymapApps = KeyMapClient.getInstance().getDisableKeyMapSet();
        List<AppInfo> appInfos = GameListManager.getInstance().getGameList();
        for (int i = 0; i < appInfos.size(); i++) {
            AppInfo appInfo = appInfos.get(i);
            // Entries without a package name are skipped, since the package name is what the
            // disabled check and the saved list key on.
            if (TextUtils.isEmpty(appInfo.packageName)) {
                continue;
            }
            AppKeyMapSwitchInfo appKeyMapSwitchInfo = new AppKeyMapSwitchInfo();
            appKeyMapSwitchInfo.appName = appInfo.appName;
            appKeyMapSwitchInfo.packageName = appInfo.packageName;
            appKeyMapSwitchInfo.icon = appInfo.icon;
            appKeyMapSwitchInfo.addedInVa = true;
            // Keymap defaults to on; only packages named in the client's disabled list come out
            // disabled.
            appKeyMapSwitchInfo.keyMapEnabled = !disableKeymapApps.contains(appKeyMapSwitchInfo.packageName);
            // app item
            appKeyMapSwitchInfo.type = AppKeyMapSwitchInfo.TYPE_INFO;
            appList.add(appKeyMapSwitchInfo);
        }
        // Every entry built above has addedInVa set, so this copies all of appList into the first
        // section.
        for (AppKeyMapSwitchInfo info : appList) {
            if (info.addedInVa) {
                vaInstalledApps.add(info);
            }
        }

        List<AppKeyMapSwitchInfo> resultAppList = new ArrayList<>();
        // A section is added only when it is non-empty; it starts with a title row and its final
        // app row is flagged lastItem, e.g. three apps give title, app, app, app(lastItem). An
        // empty game list yields an empty result.
        if (vaInstalledApps.size() != 0) {
            AppKeyMapSwitchInfo title = new AppKeyMapSwitchInfo();
            // section title
            title.type = AppKeyMapSwitchInfo.TYPE_INSTALLED_TITLE;
            resultAppList.add(title);
            resultAppList.addAll(vaInstalledApps);
            resultAppList.get(resultAppList.size() - 1).lastItem = true;
        }
        if (installedApps.size() != 0) {
            AppKeyMapSwitchInfo title = new AppKeyMapSwitchInfo();
            // section title
            title.type = AppKeyMapSwitchInfo.TYPE_UNINSTALLED_TITLE;
            resultAppList.add(title);
            resultAppList.addAll(installedApps);
            resultAppList.get(resultAppList.size() - 1).lastItem = true;
        }
        return resultAppList;
    }

    public void setKeymapEnabled(String packageName, boolean enabled) {
        SharedPreferences sp = XApp.getInstance().getSharedPreferences(SP_NAME,
                Context.MODE_MULTI_PROCESS | Context.MODE_PRIVATE);
        // The set returned by getStringSet must not be modified, so it is copied before adding or
        // removing; editing it in place can leave the stored value unchanged.
        Set<String> disableKeymapApps = sp.getStringSet(KEY_DISABLE_KEYMAP_LIST, new HashSet<>());
        disableKeymapApps = new HashSet<>(disableKeymapApps);
        // Enabled means absent from the set; removing an absent name or adding a present one
        // leaves the set as it was.
        if (enabled) {
            disableKeymapApps.remove(packageName);
        } else {
            disableKeymapApps.add(packageName);
        }
        // apply writes to disk asynchronously, while the in-memory preferences see the change at
        // once.
        sp.edit().putStringSet(KEY_DISABLE_KEYMAP_LIST, disableKeymapApps).apply();
    }

    /**
     * Replaces the game list with bare AppInfo objects holding only the package name; any entry
     * without a package name is dropped.
     */
    public void saveKeymaps(List<AppKeyMapSwitchInfo> infos) {
        List<AppInfo> list = new ArrayList<>();
        for (AppKeyMapSwitchInfo info : infos) {
            if (TextUtils.isEmpty(info.packageName)) {
                continue;
            }
            AppInfo appInfo = new AppInfo();
            appInfo.packageName = info.packageName;
            list.add(appInfo);
        }
        GameListManager.getInstance().setGameList(list);
    }
}
