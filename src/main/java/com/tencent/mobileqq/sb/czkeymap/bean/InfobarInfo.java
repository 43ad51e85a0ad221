/*
 * Plain data class that Gson fills from the info bar config.
 */
package com.tencent.mobileqq.sb.czkeymap.bean;

/**
 * The home info bar's online config: the image to show, the address it opens, and whether that
 * address opens in the browser (external) or in the app's web view.
 */
public class InfobarInfo {
    public String img;
    public String url;
    public boolean external;
}
