/*
 * Reads the default display and the resources of a Context to give the full screen size, a scale
 * against a 1080-pixel short side, a history sample count from the refresh rate, and the density.
 * It also maps a 0-100 sensitivity to a rate. Every call fetches the display again, so the results
 * follow the display's current state.
 */
package com.tencent.mobileqq.sb.convert.util;

import android.content.Context;
import android.graphics.Point;
import android.graphics.Rect;
import android.view.Display;
import android.view.WindowManager;

/**
 * Screen and sensitivity figures for the engine.
 */
public class ConvertUtils {
    /** Screens are scaled against a 1080-pixel short side. */
    private static final float BASE_SIDE = 1080f;

    /** Extra history samples per synthetic move: one per 12 Hz of refresh rate. */
    public static int getHistorySize(Context context) {
        // The cast truncates: 60 Hz gives 5, 90 Hz gives 7 (from 7.5) and 120 Hz gives 10.
        return (int) (getDisplay(context).getRefreshRate() / 12f);
    }

    public static Rect getScreenRect(Context context) {
        Point size = new Point();
        // getRealSize gives the whole display in its current orientation, system bars included.
        getDisplay(context).getRealSize(size);
        return new Rect(0, 0, size.x, size.y);
    }

    public static float getScreenScale(Context context) {
        Rect rect = getScreenRect(context);
        // Using the smaller side makes the result independent of orientation: 1080x2400 gives 1.0
        // and 720x1600 gives about 0.667.
        return Math.min(rect.width(), rect.height()) / BASE_SIDE;
    }

    /** Sensitivity 0..100 becomes a rate from 0.1 to 1.9, 1 at 50. */
    public static float getSensitivityRate(int sensitivity) {
        // The result is not clamped: 50 gives 0.1 + 0.9 = 1.0 and 100 gives 1.9, and values
        // outside 0..100 give rates outside that range.
        return 0.1f + sensitivity * 0.018f;
    }

    public static float sensitivityToRate(int sensitivity) {
        return getSensitivityRate(sensitivity);
    }

    public static float getDensity(Context context) {
        return context.getResources().getDisplayMetrics().density;
    }

    private static Display getDisplay(Context context) {
        return ((WindowManager) context.getSystemService(Context.WINDOW_SERVICE)).getDefaultDisplay();
    }
}
