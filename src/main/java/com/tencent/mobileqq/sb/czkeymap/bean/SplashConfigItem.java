/*
 * One splash entry with a package, a type code, an id, a media url, a count and a target url.
 * isValid checks that it has what its type needs.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

import android.text.TextUtils;

public class SplashConfigItem {
    public String packageName;
    public int type;
    public String id;
    public String url;
    public int count;
    public String targetUrl;

    public static final int TYPE_IMAGE = 1;
    public static final int TYPE_VIDEO = 2;
    public static final int TYPE_CASH = 3; //earncash, no url
    public static final int TYPE_DEFAULT = 4; //no url
    public static final int TYPE_INMOBI = 5; //inmob, no url
    public static final int TYPE_STARTAPP = 6; //startapp, no url

    public static final String CASH_ID = "earn_cash"; //earncash

    public boolean isValid() {
        // Cash, default, InMobi and startapp entries need no id or url. Image, video and any other
        // type code are valid only when both are non-empty.
        if(type == TYPE_DEFAULT
            || type == TYPE_INMOBI
            || type == TYPE_STARTAPP
            || type == TYPE_CASH){
            return true;
        }
        return !(TextUtils.isEmpty(id) || TextUtils.isEmpty(url));
    }
}
