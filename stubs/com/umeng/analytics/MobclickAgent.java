// Stand-in for the Umeng analytics SDK's MobclickAgent: records each event id in memory.
package com.umeng.analytics;

import android.content.Context;

import java.util.ArrayList;
import java.util.Collections;
import java.util.List;

public class MobclickAgent {
    private static final List<String> events = Collections.synchronizedList(new ArrayList<>());

    public static void onEvent(Context context, String eventId) {
        // Only kept in memory, whereas the real agent uploads events.
        events.add(eventId);
    }

    /** The recorded event ids, oldest first (the live list; tests may clear it). */
    public static List<String> getEvents() {
        return events;
    }
}
