/*
 * Restarts NotificationsService whenever a broadcast with the action "org.telegram.start" arrives,
 * and picks the start call by Android version.
 */
package org.telegram.ui;

import android.content.BroadcastReceiver;
import android.content.Context;
import android.content.Intent;
import android.os.Build;

import org.telegram.messenger.NotificationsService;

/**
 * Starts NotificationsService again when it announces its end with "org.telegram.start".
 */
public class StartReceiver extends BroadcastReceiver {
    @Override
    public void onReceive(Context context, Intent intent) {
        // Any other action is ignored. So is an intent with no action: calling equals on the
        // literal keeps a null action from throwing.
        if ("org.telegram.start".equals(intent.getAction())) {
            Intent service = new Intent(context, NotificationsService.class);
            // From Android O on, a receiver may only start a service that goes foreground, which
            // NotificationsService does at once.
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                context.startForegroundService(service);
            } else {
                context.startService(service);
            }
        }
    }
}
