/*
 * Settings for splash screens: a version, a startapp switch with a percentage, and a list of
 * SplashConfigItem entries.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import java.util.ArrayList;
import java.util.List;

public class SplashConfig {

    public int version = 1;

    public boolean startappEnabled = false;
    public float startappPercent = 1.0f;
    public List<SplashConfigItem> items = new ArrayList<>();

    public void ensureValid() {
        // get rid of out range values
        startappPercent = Math.max(0, startappPercent);
        // Clamps into 0..1; for example, 1.5 becomes 1.0 and -0.2 becomes 0.
        startappPercent = Math.min(1.0f, startappPercent);
        if (items == null) {
            items = new ArrayList<>();
        }
    }

}
