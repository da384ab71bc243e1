/*
 * Application entry point: it fills the static context and main-thread handler that the rest of
 * the app reads, registers app-wide hooks, then runs the start work once. postInitApplication is
 * public and synchronized, so other entry points may call it too. The applicationInited flag turns
 * every call after the first into a no-op until the next onCreate.
 */
package org.telegram.messenger;

import android.app.Application;
import android.content.Context;
import android.content.Intent;
import android.content.IntentFilter;
import android.os.Build;
import android.os.Handler;
import android.widget.ProgressBar;

import com.scwang.smart.refresh.layout.SmartRefreshLayout;
import com.scwang.smart.refresh.layout.wrapper.RefreshFooterWrapper;

import org.telegram.push.PushHandler;
import org.telegram.tgnet.ConnectionsManager;
import org.telegram.ui.StartReceiver;

public class ApplicationLoader extends Application {
    /**
     * Set in onCreate before anything else runs; volatile so other threads see the values.
     */
    public static volatile Context applicationContext;
    public static volatile Handler applicationHandler;
    private static volatile boolean applicationInited;

    @Override
    public void onCreate() {
        super.onCreate();
        applicationContext = getApplicationContext();
        // Main-looper handler used by AndroidUtilities.runOnUIThread.
        applicationHandler = new Handler(applicationContext.getMainLooper());
        // a new Application is a new start of the app (the host may keep statics across starts)
        applicationInited = false;
        // Android 8+ delivers NotificationsService's implicit "org.telegram.start" only to a receiver registered at run time
        applicationContext.registerReceiver(new StartReceiver(), new IntentFilter("org.telegram.start"));
        // SmartRefreshLayout takes its footer from this creator; without one it can't end a load-more
        SmartRefreshLayout.setDefaultRefreshFooterCreator((context, layout) -> new RefreshFooterWrapper(new ProgressBar(context)));
        postInitApplication();
    }

    /**
     * Runs once per start of the app: restores the account and the server's config, starts push
     * registration and the keep-alive service when the push setting allows it.
     */
    public static synchronized void postInitApplication() {
        if (applicationInited) {
            return;
        }
        // The flag is set before the work, so a failure below still keeps later calls from
        // retrying.
        applicationInited = true;
        // Only account 0 is restored here.
        UserConfig userConfig = UserConfig.getInstance(0);
        if (userConfig.isClientActivated()) {
            ConnectionsManager.getInstance(0).setUserId(userConfig.getClientUserId());
            // the login screens load the config at a login; a start with a stored account loads it here
            ConnectionsManager.getInstance(0).updateDcSettings();
        }
        PushHandler.init(applicationContext);
        // The keep-alive service starts unless the pushService setting was turned off; it is on by
        // default.
        if (MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true)) {
            Intent intent = new Intent(applicationContext, NotificationsService.class);
            try {
                // From Android 8 a background start must use startForegroundService. A refused
                // start is only logged, and the app goes on.
                if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
                    applicationContext.startForegroundService(intent);
                } else {
                    applicationContext.startService(intent);
                }
            } catch (Exception e) {
                FileLog.e(e);
            }
        }
    }
}
