/*
 * Holds one row of the key-mapping list: either an app, with its package, name, icon and state
 * flags, or a section title. The type field tells them apart, and the adapter reads it through
 * getItemType to choose the layout.
 */
package com.tencent.mobileqq.sb.mepage.model;

import android.graphics.drawable.Drawable;

import com.chad.library.adapter.base.entity.MultiItemEntity;

public class AppKeyMapSwitchInfo implements MultiItemEntity {
    public static final int TYPE_INFO = 1;
    public static final int TYPE_INSTALLED_TITLE = 2;
    public static final int TYPE_UNINSTALLED_TITLE = 3;

    public String packageName;
    public CharSequence appName;
    public Drawable icon;
    public boolean addedInVa;
    public boolean keyMapEnabled;
    public boolean lastItem;
    /**
     * Must be one of the three TYPE_ constants to match a layout registered in the adapter.
     */
    public int type;

    @Override
    public int getItemType() {
        return type;
    }

    @Override
    public String toString() {
        return "AppKeyMapSwitchInfo{" +
                "type=" + type +
                ", packageName='" + packageName + '\'' +
                ", appName=" + appName +
                ", icon=" + icon +
                ", isAddedInVA=" + addedInVa +
                ", isEnableKeyMap=" + keyMapEnabled +
                ", isLastItem=" + lastItem +
                '}';
    }
}
