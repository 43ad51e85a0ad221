/*
 * Compares the build's channel string, read from a string resource through the shared app context,
 * with fixed channel names. Every check rereads the resource, so the context must be set before
 * any call.
 */
package com.tencent.mobileqq.shell.utils;

import com.tencent.mobileqq.sb.czkeymap.AppContextHolder;
import com.tencent.mobileqq.sb.czkeymap.R;

import java.util.Arrays;
import java.util.List;

public class ChannelUtils {

    /**
     * A list, so more names can count as Google channels. Matching is exact and case-sensitive.
     */
    private static final List<String> sGoogleChannel = Arrays.asList(
            "googleps"
    );

    public static boolean isGoogleChannel() {
        return sGoogleChannel.contains(channel());
    }

    public static boolean privateBetaChannel() {
        return "private_beta".equals(channel());
    }

    public static boolean officialChannel() {
        return "official_site".equals(channel());
    }

    public static boolean mocuteChannel() {
        return "mocute".equals(channel());
    }

    public static String channel() {
        return AppContextHolder.getContext().getString(R.string.umeng_channel);
    }
}
