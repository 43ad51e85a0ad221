package com.melsavio.supreme.helper.utils;

/** Stand-in for the virtual-app engine's array helper. */
public class ArrayUtils {
    public static boolean isEmpty(Object[] array) {
        return array == null || array.length == 0;
    }
}
