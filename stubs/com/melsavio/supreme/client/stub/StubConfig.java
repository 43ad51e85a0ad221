package com.melsavio.supreme.client.stub;

/** Stand-in for the virtual-app engine's stub settings: the 64-bit addon's package name. */
public class StubConfig {
    public static final String ADDON_PACKAGE_NAME = "com.tencent.mobileqq.sb.addon";
}
