/*
 * Converts density-independent pixels to whole pixels through the platform's TypedValue
 * conversion, for views sized in code.
 */
package com.tencent.mobileqq.shell.utils;

import android.content.Context;
import android.util.TypedValue;

public class DensityUtils {

    /**
     * Dip to pixels for the context's display. The fraction is truncated, not rounded: at density
     * 1.5, 3 dip is 4.5 px and gives 4.
     */
    public static int dipToPx(Context context, float dip) {
        return (int) TypedValue.applyDimension(TypedValue.COMPLEX_UNIT_DIP, dip,
                context.getResources().getDisplayMetrics());
    }
}
