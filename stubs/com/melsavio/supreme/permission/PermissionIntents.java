package com.melsavio.supreme.permission;

import android.content.Context;
import android.content.Intent;
import android.net.Uri;
import android.provider.Settings;

import com.melsavio.supreme.client.stub.StubConfig;

/**
 * Stand-in for the virtual-app engine's ROM permission screens. On stock Android the addon's
 * permissions are on its app details screen, with the app list as the fallback.
 */
public class PermissionIntents {
    public static Intent getSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_APPLICATION_DETAILS_SETTINGS)
                .setData(Uri.fromParts("package", StubConfig.ADDON_PACKAGE_NAME, null))
                .addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }

    public static Intent getFallbackSettingsIntent(Context context) {
        return new Intent(Settings.ACTION_MANAGE_APPLICATIONS_SETTINGS).addFlags(Intent.FLAG_ACTIVITY_NEW_TASK);
    }
}
