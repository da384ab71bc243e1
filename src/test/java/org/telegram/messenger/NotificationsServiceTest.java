/*
 * Checks three things about NotificationsService: the foreground notification it posts when
 * started, the circular cached avatar used as that notification's large icon, and the settings
 * switch that stops the service and decides whether a destroyed service is started again.
 */
package org.telegram.messenger;

import android.app.Application;
import android.app.Notification;
import android.app.NotificationManager;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Color;
import android.widget.Switch;

import org.junit.Test;
import org.robolectric.Robolectric;
import org.robolectric.RuntimeEnvironment;
import org.robolectric.android.controller.ServiceController;
import org.robolectric.annotation.GraphicsMode;
import org.telegram.AppTestCase;
import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;
import org.telegram.ui.NotificationsSettingsActivity;

import java.io.File;
import java.io.FileOutputStream;

import chat.zhifeiji.R;

import static org.junit.Assert.assertEquals;
import static org.junit.Assert.assertFalse;
import static org.junit.Assert.assertNull;
import static org.junit.Assert.assertTrue;
import static org.robolectric.Shadows.shadowOf;

/** Native graphics: the notification icons are compared by their pixels. */
@GraphicsMode(GraphicsMode.Mode.NATIVE)
public class NotificationsServiceTest extends AppTestCase {
    /**
     * This is the Robolectric Application, created before each test; the tests inspect its started
     * and stopped services.
     */
    private final Application app = RuntimeEnvironment.getApplication();

    @Test
    public void keep_alive_notification_starts_with_the_app_and_comes_back() {
        // The app started the service during start-up, so its intent is already queued before any
        // test code runs.
        Intent started = shadowOf(app).getNextStartedService();
        assertEquals(NotificationsService.class.getName(), started.getComponent().getClassName());
        // startCommand(0, 1) passes flags 0 and start id 1. The notification checked next is the
        // one the service then holds in the foreground.
        ServiceController<NotificationsService> service = Robolectric.buildService(NotificationsService.class, started).create().startCommand(0, 1);

        Notification notification = shadowOf(service.get()).getLastForegroundNotification();
        assertEquals("Running in the background to receive messages", notification.extras.getCharSequence(Notification.EXTRA_TEXT).toString());
        assertEquals("Background service", app.getSystemService(NotificationManager.class).getNotificationChannel(notification.getChannelId()).getName());
        assertTrue((notification.flags & Notification.FLAG_ONGOING_EVENT) != 0);
        // sameAs compares pixel by pixel with the launcher's round icon, decoded from the same
        // resources.
        assertTrue(notification.getLargeIcon().getBitmap().sameAs(BitmapFactory.decodeResource(app.getResources(), R.mipmap.ic_launcher_round)));
        assertEquals(LaunchActivity.class.getName(), shadowOf(notification.contentIntent).getSavedIntent().getComponent().getClassName());

        // destroyed while pushService is on: the app's receiver starts it again
        service.destroy();
        idle();
        // The first intent was taken at the start of the test, so this next one can only be the
        // restart.
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    @Test
    public void the_cached_avatar_is_cut_to_a_circle() throws Exception {
        int id = server.addAccount("erin01", "secret1", "Erin", "8613800000004");
        logIn("erin01", "secret1");
        TLRPC.User user = MessagesController.getInstance(0).getUser(id);
        user.photo = new TLRPC.UserProfilePhoto();
        // Only the small photo is cached, so a passing check shows the icon is built from
        // photo_small.
        user.photo.photo_big = location(7, 1); // not cached
        user.photo.photo_small = location(7, 2);
        Bitmap red = Bitmap.createBitmap(40, 40, Bitmap.Config.ARGB_8888);
        red.eraseColor(Color.RED);
        // The cache file name joins the volume id and the local id: 7 and 2 give "7_2.jpg".
        try (FileOutputStream out = new FileOutputStream(new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), "7_2.jpg"))) {
            red.compress(Bitmap.CompressFormat.JPEG, 100, out);
        }

        // The service is started after login, so it finds the logged-in user and that user's
        // cached photo.
        NotificationsService service = Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1).get();
        Bitmap icon = shadowOf(service).getLastForegroundNotification().getLargeIcon().getBitmap();
        assertEquals(40, icon.getWidth());
        // The corner (0, 0) lies about 28 pixels from the centre (20, 20), beyond the radius of
        // 20, so it must be transparent. The centre must stay opaque.
        assertEquals(0, Color.alpha(icon.getPixel(0, 0)));
        assertEquals(255, Color.alpha(icon.getPixel(20, 20)));
        // JPEG compression may shift pure red slightly, so the red channel is only required to be
        // above 200.
        assertTrue(Color.red(icon.getPixel(20, 20)) > 200);
    }

    @Test
    public void the_settings_switch_turns_the_service_off_and_on() {
        server.addAccount("fred01", "secret1", "Fred", "8613800000005");
        logIn("fred01", "secret1");
        tapTab(2);
        click("Settings");
        click("Notifications and sounds");
        assertTrue(top() instanceof NotificationsSettingsActivity);
        // Forgets the services started so far, so the checks below see only what the switch does.
        shadowOf(app).clearStartedServices();

        Switch push = (Switch) findText("Background service");
        assertTrue(push.isChecked());
        click("Background service");
        // The default of true means a missing key fails as well. Below, the default of false plays
        // the same part.
        assertFalse(MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true));
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStoppedService().getComponent().getClassName());
        // off: a destroyed service stays gone
        Robolectric.buildService(NotificationsService.class).create().startCommand(0, 1).destroy();
        idle();
        assertNull(shadowOf(app).getNextStartedService());

        click("Background service");
        assertTrue(MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", false));
        assertEquals(NotificationsService.class.getName(), shadowOf(app).getNextStartedService().getComponent().getClassName());
    }

    private static TLRPC.FileLocation location(long volumeId, int localId) {
        TLRPC.FileLocation location = new TLRPC.FileLocation();
        location.volume_id = volumeId;
        location.local_id = localId;
        return location;
    }
}
