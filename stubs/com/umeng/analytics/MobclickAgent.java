package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for the Umeng analytics SDK's MobclickAgent: sends nothing and keeps every event in
 * memory, in order, for a test to read through getEvents().
 */
public class MobclickAgent {

    /** One reported event: its id and, when given, its label or its attributes. */
    public static class Event {
        public final String id;
        public final String label;
        public final Map<String, String> attributes;

        Event(String id, String label, Map<String, String> attributes) {
            this.id = id;
            this.label = label;
            this.attributes = attributes;
        }
    }

    private static final List<Event> events = Collections.synchronizedList(new ArrayList<Event>());

    /**
     * Umeng's SDK uses the context to report the event; this stub never reads it.
     */
    public static void onEvent(Context context, String eventId) {
        events.add(new Event(eventId, null, null));
    }

    public static void onEvent(Context context, String eventId, String label) {
        events.add(new Event(eventId, label, null));
    }

    public static void onEvent(Context context, String eventId, Map<String, String> attributes) {
        events.add(new Event(eventId, null, attributes));
    }

    /** The events kept so far, oldest first. */
    public static List<Event> getEvents() {
        synchronized (events) {
            return new ArrayList<>(events);
        }
    }

    public static void clearEvents() {
        events.clear();
    }
}
