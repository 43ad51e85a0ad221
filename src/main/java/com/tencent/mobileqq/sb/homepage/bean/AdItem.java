/*
 * An add-app list row carrying a native ad view; getItemType tells the adapter to use the ad
 * layout.
 */
package com.tencent.mobileqq.sb.homepage.bean;

import android.view.View;

/**
 * A native ad row of the add-app list; it has no app.
 */
public class AdItem extends AppListItem {

    public View adView;

    @Override
    public int getItemType() {
        return TYPE_AD;
    }
}
