/*
 * Sets fixed at construction so the add tile stays still in edit mode.
 */
package com.tencent.mobileqq.sb.homepage.bean;

/**
 * The "+" tile that ends the home grid; a tap opens AddAppActivity.
 */
public class AddAppInfo extends AppInfo {

    public AddAppInfo() {
        fixed = true;
    }
}
