/*
 * A plain mutable record; GameListManager fills it from the host's package data and uses
 * packageName as its key.
 */
package com.tencent.mobileqq.sb.homepage.bean;

import android.graphics.drawable.Drawable;

/**
 * One app on the home grid, in the add list or in the push section.
 */
public class AppInfo {

    public String packageName;
    /**
     * Never null when built by GameListManager, which falls back to packageName.
     */
    public String appName;
    /**
     * Null when the host lacks the app.
     */
    public Drawable icon;
    /** Shown instead of icon when set (push apps). */
    public String iconUrl;
    public String downloadUrl;
    /** The host's apk of the app, installed into the virtual space on first launch. */
    public String apkPath;
    /** Not a game of the virtual space: started through the system, or fetched from its store. */
    public boolean external;
    /** Never jiggles nor shows a remove mark in edit mode. */
    public boolean fixed;
    /** 0: not installed in the virtual space; 1: installed. */
    public int installState;

    @Override
    public String toString() {
        return "AppInfo{" + packageName + "}";
    }
}
