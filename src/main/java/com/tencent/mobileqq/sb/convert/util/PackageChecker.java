/*
 * A package supports the smart mode only when GameChecker.isTmgpSgame matches it.
 */
package com.tencent.mobileqq.sb.convert.util;

/**
 * Games whose key map offers the smart mode (mode 2).
 */
public class PackageChecker {

    public static boolean isSupported(String pkg) {
        return GameChecker.isTmgpSgame(pkg);
    }
}
