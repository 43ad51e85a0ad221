package com.melsavio.ad;

import android.content.Context;

import com.umeng.analytics.MobclickAgent;

/**
 * Forwards events to the analytics SDK; a null context drops the event.
 */
public class EventTracker {

    public static void logEvent(Context context, String eventId) {
        if (context == null) {
            return;
        }
        MobclickAgent.onEvent(context, eventId);
    }
}
