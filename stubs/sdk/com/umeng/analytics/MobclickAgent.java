package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;
import java.util.Map;

/**
 * Stand-in for Umeng's event API (not served by any registry): it keeps the events of this run in
 * memory and sends nothing.
 */
public final class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    private MobclickAgent() {
    }

    public static void onEventObject(Context context, String eventId, Map<String, Object> attributes) {
        events.add(eventId + attributes);
    }

    public static List<String> getEvents() {
        return events;
    }
}
