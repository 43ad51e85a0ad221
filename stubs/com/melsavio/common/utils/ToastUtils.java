package com.melsavio.common.utils;

import android.content.Context;
import android.widget.Toast;

/** Stand-in for the maker's toast helper. */
public class ToastUtils {
    public static void show(Context context, int resId) {
        Toast.makeText(context, resId, Toast.LENGTH_SHORT).show();
    }
}
