package com.melsavio.ad.helper;

import java.lang.reflect.Method;

public class ChannelChecker {

    /**
     * Calls isGoogleChannel by reflection. Any failure, including a missing class, is treated as
     * true.
     */
    public static boolean checkGoogleChannel() {
        try {
            Class channelUtilClass = Class.forName("com.tencent.mobileqq.shell.utils.ChannelUtils");
            Method method = channelUtilClass.getMethod("isGoogleChannel");
            return (Boolean) method.invoke(null);
        } catch (Exception e) {
            e.printStackTrace();
        }
        return true;
    }
}
