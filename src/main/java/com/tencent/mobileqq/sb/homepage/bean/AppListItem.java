/*
 * Holds one AppInfo for the add-app list; getItemType lets the multi-type adapter pick a row
 * layout, TYPE_APP here and TYPE_AD in AdItem.
 */
package com.tencent.mobileqq.sb.homepage.bean;

import com.chad.library.adapter.base.entity.MultiItemEntity;

/**
 * A row of the add-app list: an installed app that can be added to the home grid.
 */
public class AppListItem implements MultiItemEntity {

    public static final int TYPE_APP = 0;
    public static final int TYPE_AD = 1;

    public AppInfo appInfo;

    public AppListItem() {
    }

    public AppListItem(AppInfo appInfo) {
        this.appInfo = appInfo;
    }

    @Override
    public int getItemType() {
        return TYPE_APP;
    }
}
