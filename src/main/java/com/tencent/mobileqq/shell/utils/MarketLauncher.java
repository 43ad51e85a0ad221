/*
 * Builds one details query and tries it first as a market: link, pinned to the Play Store app when
 * that is installed, then as a Play web link.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.ActivityNotFoundException;
import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.text.TextUtils;

import com.tencent.mobileqq.sb.XApp;

/**
 * Opens a package's page in the Play Store; without the store app, the page opens in a browser.
 */
public class MarketLauncher {

    public static final String GOOGLE_PLAY_PACKAGE = "com.android.vending";

    public static void openMarket(String packageName) {
        openMarket(packageName, null);
    }

    /**
     * @param campaign tags the page view with where it came from (the referrer's utm_source), or
     *                 null
     */
    public static void openMarket(String packageName, String campaign) {
        // Null or empty names open nothing.
        if (TextUtils.isEmpty(packageName)) {
            return;
        }
        String query = "details?id=" + packageName;
        if (!TextUtils.isEmpty(campaign)) {
            // The referrer is encoded as a whole: campaign "home" adds
            // "&referrer=utm_source%3Dhome".
            query += "&referrer=" + Uri.encode("utm_source=" + campaign);
        }
        // The application context has no task of its own, hence FLAG_ACTIVITY_NEW_TASK on both
        // intents.
        Context context = XApp.getInstance();
        Intent intent = new Intent(Intent.ACTION_VIEW, Uri.parse("market://" + query))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
        // Pinning to the store app keeps other market handlers out; without the pin, any app that
        // claims market: links may open it.
        if (isGooglePlayAvailable(context)) {
            intent.setPackage(GOOGLE_PLAY_PACKAGE);
        }
        try {
            context.startActivity(intent);
        } catch (ActivityNotFoundException e) {
            try {
                // If neither link finds a handler, the second failure is swallowed and nothing
                // opens.
                context.startActivity(new Intent(Intent.ACTION_VIEW,
                        Uri.parse("https://play.google.com/store/apps/" + query))
                        .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK));
            } catch (ActivityNotFoundException ignored) {
            }
        }
    }

    public static boolean isGooglePlayAvailable(Context context) {
        return PackageUtils.isAppInstalled(context, GOOGLE_PLAY_PACKAGE);
    }
}
