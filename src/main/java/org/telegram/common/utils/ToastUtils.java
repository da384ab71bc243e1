/*
 * Shows short toasts from any thread by posting them to a handler bound to the main looper.
 */
package org.telegram.common.utils;

import android.os.Handler;
import android.os.Looper;
import android.widget.Toast;

import org.telegram.messenger.ApplicationLoader;

public class ToastUtils {

    /**
     * Created when the class loads and bound to the main looper, so every queued toast runs on the
     * UI thread.
     */
    private static Handler sHandler = new Handler(Looper.getMainLooper());

    public static void showShort(final String message) {
        sHandler.post(new Runnable() {
            @Override
            public void run() {
                // Uses the application context, so no activity needs to be passed in or kept
                // alive.
                Toast.makeText(ApplicationLoader.applicationContext, message, Toast.LENGTH_SHORT).show();
            }
        });
    }

}
