package com.melsavio.util;

/**
 * Holds no members; being final, it cannot be subclassed.
 */
public final class Utils {
}
