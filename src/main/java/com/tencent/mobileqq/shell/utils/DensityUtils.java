package com.tencent.mobileqq.shell.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /** Dip to pixels for the context's display, the fraction truncated as in AsyncUtils.dipToPx. */
    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
