package com.melsavio.supreme.client.stub;

/** Stand-in for the virtual-app engine's package constants: the addon and this app. */
public class StubConstants {
    public static final String ADDON_PACKAGE = StubConfig.ADDON_PACKAGE_NAME;
    public static final String MAIN_PACKAGE = "com.tencent.mobileqq.sb";
}
