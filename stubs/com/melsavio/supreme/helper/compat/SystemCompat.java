package com.melsavio.supreme.helper.compat;

import android.os.Build;

/** Stand-in for the virtual-app engine's check that the system can run the 64-bit addon. */
public class SystemCompat {
    public static boolean isSupported() {
        return Build.VERSION.SDK_INT >= Build.VERSION_CODES.LOLLIPOP && Build.SUPPORTED_64_BIT_ABIS.length > 0;
    }
}
