package com.melsavio.supreme.helper.utils;

/**
 * Stand-in for the virtual-app engine's ROM quirks. The platform here is stock Android, which
 * does not restrict overlays beyond the normal overlay permission.
 */
public class SystemCompat {
    private static final SystemCompat INSTANCE = new SystemCompat();

    public static SystemCompat getInstance() {
        return INSTANCE;
    }

    public boolean isOverlayRestricted() {
        return false;
    }
}
