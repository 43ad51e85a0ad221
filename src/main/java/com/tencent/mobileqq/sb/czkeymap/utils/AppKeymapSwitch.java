/*
 * Keeps key mapping switched on or off per app by storing the set of disabled package names under
 * one private SharedPreferences key; a package counts as enabled unless it is in that set. Reads
 * default to an empty set, and setKeymapEnabled rewrites the whole set, so its change is seen by
 * the next read.
 */
package com.tencent.mobileqq.sb.czkeymap.utils;

import android.content.Context;
import android.content.SharedPreferences;

import java.util.ArrayList;
import java.util.HashSet;
import java.util.List;
import java.util.Set;

import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;

public class AppKeymapSwitch {
    private static final String SWITCH_MANAGER_PREFS_NAME = "com.tencent.mobileqq.sb_SP_APP_KEYMAP_SWITCH_MANAGER";
    private static final String DISABLE_KEYMAP_LIST_KEY = "KEY_DISABLE_KEYMAP_LIST";
    public static boolean isKeymapEnabledFor(String packageName) {
        return !AppContextHolder.getContext()
                .getSharedPreferences(SWITCH_MANAGER_PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(DISABLE_KEYMAP_LIST_KEY,new HashSet<>())
                .contains(packageName);

    }

    public static List<String> getDisabledKeymapList() {
        Set<String> disabledSet =  AppContextHolder.getContext()
                .getSharedPreferences(SWITCH_MANAGER_PREFS_NAME, Context.MODE_PRIVATE)
                .getStringSet(DISABLE_KEYMAP_LIST_KEY,new HashSet<>());
        // Returns a fresh list, so callers can change it without touching the stored data; its
        // order is not defined.
        List<String> disabledApps =new ArrayList<>();
        disabledApps.addAll(disabledSet);
        return disabledApps;

    }


    public static void setKeymapEnabled(String packageName, boolean enable) {
        SharedPreferences sp = AppContextHolder.getContext()
                .getSharedPreferences(SWITCH_MANAGER_PREFS_NAME, Context.MODE_PRIVATE);
        Set<String> disabledSet = sp.getStringSet(DISABLE_KEYMAP_LIST_KEY,new HashSet<>());
        // Copies first because the set returned by getStringSet must not be modified in place.
        Set<String> disabledApps =new HashSet<>(disabledSet);
        if (enable) {
            disabledApps.remove(packageName);
        } else {
            if (!disabledApps.contains(packageName)) {
                disabledApps.add(packageName);
            }
        }

        sp.edit().putStringSet(DISABLE_KEYMAP_LIST_KEY,disabledApps).apply();
    }
}
