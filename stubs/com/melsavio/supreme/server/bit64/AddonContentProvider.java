package com.melsavio.supreme.server.bit64;

import android.content.Context;
import android.content.pm.PackageManager;
import android.content.pm.ProviderInfo;

import com.melsavio.supreme.client.core.CoreManager;
import com.melsavio.supreme.client.stub.StubConfig;

/**
 * Stand-in for the virtual-app engine's bridge to the 64-bit addon: the addon's provider is
 * reachable when the platform resolves its authority, and usable when its permission is granted.
 */
public class AddonContentProvider {
    public static final String AUTHORITY = StubConfig.ADDON_PACKAGE_NAME + ".bit64";

    private static ProviderInfo provider() {
        Context context = CoreManager.get().getContext();
        return context.getPackageManager().resolveContentProvider(AUTHORITY, 0);
    }

    public static boolean isAvailable() {
        return provider() != null;
    }

    public static boolean hasPermission() {
        ProviderInfo info = provider();
        if (info == null) {
            return false;
        }
        return info.readPermission == null || CoreManager.get().getContext()
                .checkCallingOrSelfPermission(info.readPermission) == PackageManager.PERMISSION_GRANTED;
    }
}
