package com.melsavio.supreme.client.ipc;

import android.content.Context;
import android.content.SharedPreferences;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.remote.vloc.VLocation;

/**
 * Stand-in for the virtual-app engine's fake-location service: keeps the mode (0 off, 2 fixed)
 * and the fixed location per user and package in preferences.
 */
public class VirtualLocationManager {
    public static final int MODE_CLOSE = 0;
    public static final int MODE_USE_SELF = 2;
    private static final VirtualLocationManager INSTANCE = new VirtualLocationManager();

    public static VirtualLocationManager get() {
        return INSTANCE;
    }

    private SharedPreferences prefs() {
        return CoreManager.get().getContext().getSharedPreferences("supreme_vloc", Context.MODE_PRIVATE);
    }

    public void setMode(int userId, String packageName, int mode) {
        prefs().edit().putInt(userId + "_" + packageName + "_mode", mode).commit();
    }

    public int getMode(int userId, String packageName) {
        return prefs().getInt(userId + "_" + packageName + "_mode", MODE_CLOSE);
    }

    public void setLocation(int userId, String packageName, VLocation location) {
        prefs().edit().putString(userId + "_" + packageName + "_lat", String.valueOf(location.latitude))
                .putString(userId + "_" + packageName + "_lng", String.valueOf(location.longitude)).commit();
    }

    public VLocation getLocation(int userId, String packageName) {
        String lat = prefs().getString(userId + "_" + packageName + "_lat", null);
        String lng = prefs().getString(userId + "_" + packageName + "_lng", null);
        if (lat == null || lng == null) {
            return null;
        }
        VLocation location = new VLocation();
        location.latitude = Double.parseDouble(lat);
        location.longitude = Double.parseDouble(lng);
        return location;
    }
}
