/*
 * One shared instance answers whether the pointer is hidden. The flag starts false and is read
 * through getInstance().
 */
package com.tencent.mobileqq.sb.convert.util;

/**
 * Pointer look settings; the pointer is shown unless hidden here.
 */
public class PointerConfig {
    private static final PointerConfig INSTANCE = new PointerConfig();
    private boolean pointerHidden = false;

    public static PointerConfig getInstance() {
        return INSTANCE;
    }

    public boolean isPointerHidden() {
        return pointerHidden;
    }
}
