/*
 * Logging helpers under one tag: debug lines are dropped unless BuildVars.LOGS_ENABLED is set,
 * while errors are always written.
 */
package org.telegram.messenger;

import android.util.Log;

/** Writes the app's log lines to the system log. */
public class FileLog {
    private static final String TAG = "BreezeChat";

    public static void d(String message) {
        if (BuildVars.LOGS_ENABLED) {
            // valueOf makes a null message log as "null".
            Log.d(TAG, String.valueOf(message));
        }
    }

    public static void e(String message) {
        Log.e(TAG, String.valueOf(message));
    }

    public static void e(Throwable e) {
        Log.e(TAG, "", e);
    }
}
