/*
 * Picks per-game behaviour by matching the start of a package name, and a null name matches
 * nothing. The edit-mode, special and function-area tests always return false, whatever name they
 * are given.
 */
package com.tencent.mobileqq.sb.convert.util;

/**
 * Per-game behaviour, picked by package name.
 */
public class GameChecker {

    public static boolean isTmgpSgame(String pkg) {
        return startsWith(pkg, "com.tencent.tmgp.sgame");
    }

    public static boolean isPeaceEliteGame(String pkg) {
        return startsWith(pkg, "com.tencent.tmgp.pubgmhd");
    }

    public static boolean isRacingGame(String pkg) {
        return startsWith(pkg, "com.tencent.tmgp.speedmobile");
    }

    public static boolean isBlizzardGame(String pkg) {
        return startsWith(pkg, "com.blizzard.");
    }

    public static boolean isNeteaseGame(String pkg) {
        return startsWith(pkg, "com.netease.");
    }

    /** No game needs these yet. */
    public static boolean isEditModeGame(String pkg) {
        return false;
    }

    public static boolean isSpecialGame(String pkg) {
        return false;
    }

    public static boolean isFunctionAreaGame(String pkg) {
        return false;
    }

    private static boolean startsWith(String pkg, String prefix) {
        // This is a prefix test, so a longer package name that shares the start also counts.
        return pkg != null && pkg.startsWith(prefix);
    }
}
