/*
 * Runs a foreground service whose ongoing notification shows the current account's avatar, cut to
 * a circle, above a keep-alive text. onCreate finishes app initialization. onStartCommand builds
 * the notification once per service instance, guarded by isShown, and returns sticky. onDestroy
 * removes the notification and, when the pushService setting is on, sends an org.telegram.start
 * broadcast. Binding is not offered.
 */
package org.telegram.messenger;

import android.app.Notification;
import android.app.NotificationChannel;
import android.app.NotificationManager;
import android.app.PendingIntent;
import android.app.Service;
import android.content.Context;
import android.content.Intent;
import android.graphics.Bitmap;
import android.graphics.BitmapFactory;
import android.graphics.Canvas;
import android.graphics.Paint;
import android.graphics.PaintFlagsDrawFilter;
import android.graphics.PorterDuff;
import android.graphics.PorterDuffXfermode;
import android.os.Build;
import android.os.IBinder;

import java.io.File;

import org.telegram.tgnet.TLRPC;
import org.telegram.ui.LaunchActivity;

public class NotificationsService extends Service {
    /**
     * Stops repeated start commands from rebuilding and reposting the notification; onDestroy
     * clears it.
     */
    private boolean isShown = false;

    @Override
    public void onCreate() {
        super.onCreate();
        ApplicationLoader.postInitApplication();
    }

    /**
     * Returns a new ARGB_8888 bitmap the same size as source, opaque only inside a centered circle
     * whose diameter is the shorter side. Example: a 200x100 source gives a circle of radius 50
     * centered at (100, 50), and the rest of the 200x100 result stays transparent.
     */
    private static Bitmap createCircleBitmap(Bitmap source) {
        int width = source.getWidth(); // 获取原图的大小
        int height = source.getHeight();
        // 创建一个和原图一样大小的图片
        final Bitmap target = Bitmap.createBitmap(width, height, Bitmap.Config.ARGB_8888);
        // 创建一张图片的画布
        final Canvas canvas = new Canvas(target);
        // 创建一个画笔
        final Paint paint = new Paint();
        // 设置抗锯齿
        paint.setAntiAlias(true);
        paint.setFilterBitmap(true);
        // 获取有效区域
        final int diameter = width > height ? height : width;
        canvas.drawCircle(width / 2, height / 2, diameter / 2, paint);
        // Must follow drawCircle: SRC_IN paints the next draw only over pixels the circle already
        // made opaque.
        paint.setXfermode(new PorterDuffXfermode(PorterDuff.Mode.SRC_IN));
        final PaintFlagsDrawFilter filter = new PaintFlagsDrawFilter(0, Paint.ANTI_ALIAS_FLAG | Paint.FILTER_BITMAP_FLAG);
        canvas.setDrawFilter(filter);
        canvas.drawBitmap(source, 0, 0, paint); // 将图片画在画布上
        canvas.save();
        return target;
    }

    /**
     * Looks for the avatar of the selected account's own user in the media cache, trying photo_big
     * before photo_small. It uses the round launcher icon when no file exists or none decodes.
     */
    private void showNotification() {
        Notification.Builder builder = new Notification.Builder(this);
        Intent intent = new Intent(this, LaunchActivity.class);
        Intent stopIntent = new Intent(this, NotificationsService.class);
        String CHANNEL_ID = NotificationsService.class.getName();
        // 获取头像
        Bitmap bitmap = null;
        TLRPC.User user = MessagesController.getInstance(UserConfig.selectedAccount).getUser(UserConfig.getInstance(UserConfig.selectedAccount).getClientUserId());
        // Check cache
        if (user != null && user.photo != null) {
            TLRPC.FileLocation photo = user.photo.photo_big;
            if (photo != null) {
                // The cache file name is volume_id, an underscore and local_id, plus .jpg; nothing
                // is downloaded here, so a missing file only moves the search on.
                File path = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), photo.volume_id + "_" + photo.local_id + ".jpg");
                if (path.exists()) {
                    bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
                }
            }
            // Fall back to the small photo
            if (bitmap == null) {
                photo = user.photo.photo_small;
                if (photo != null) {
                    File path = new File(FileLoader.getDirectory(FileLoader.MEDIA_DIR_CACHE), photo.volume_id + "_" + photo.local_id + ".jpg");
                    if (path.exists()) {
                        bitmap = BitmapFactory.decodeFile(path.getAbsolutePath());
                    }
                }
            }
        }
        if (bitmap == null) {
            // The launcher icon is used as it is; only a cached avatar goes through
            // createCircleBitmap.
            bitmap = BitmapFactory.decodeResource(getResources(), R.mipmap.ic_launcher_round);
        } else {
            bitmap = createCircleBitmap(bitmap);
        }
        // The delete intent starts this same service again, and onStartCommand does nothing while
        // isShown is true.
        builder.setLargeIcon(bitmap).setContentTitle("")
                .setSmallIcon(R.drawable.ic_notification)
                .setAutoCancel(false).setContentText(getText(R.string.keepAliveTips))
                .setDeleteIntent(PendingIntent.getService(this, 0, stopIntent, PendingIntent.FLAG_UPDATE_CURRENT))
                .setContentIntent(PendingIntent.getActivity(this, 0, intent, PendingIntent.FLAG_UPDATE_CURRENT)).setWhen(System.currentTimeMillis());
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.O) {
            NotificationManager manager = (NotificationManager) getSystemService(Context.NOTIFICATION_SERVICE);
            // The channel is created only when none exists under the class-name id, so its
            // importance and the disabled lights, vibration, badge and sound are applied on first
            // creation alone.
            if (manager.getNotificationChannel(CHANNEL_ID) == null) {
                NotificationChannel channel = new NotificationChannel(CHANNEL_ID, getResources().getString(R.string.keepAlive),
                        NotificationManager.IMPORTANCE_HIGH);
                channel.enableLights(false);
                channel.enableVibration(false);
                channel.setShowBadge(false);
                channel.setSound(null, null);
                manager.createNotificationChannel(channel);
            }
            builder.setChannelId(CHANNEL_ID);
        }
        Notification notification = builder.build();
        // This assignment replaces every flag the builder set, leaving the notification ongoing,
        // not clearable and marked as a foreground service.
        notification.flags = Notification.FLAG_ONGOING_EVENT | Notification.FLAG_NO_CLEAR |
                Notification.FLAG_FOREGROUND_SERVICE;
        notification.sound = null;
        // Always posts under the fixed id Integer.MAX_VALUE, so a later call updates the same
        // notification.
        startForeground(Integer.MAX_VALUE, notification);
    }

    @Override
    public int onStartCommand(Intent intent, int flags, int startId) {
        if (!isShown) {
            showNotification();
            isShown = true;
        }
        return START_STICKY;
    }

    @Override
    public void onDestroy() {
        super.onDestroy();
        stopForeground(true);
        isShown = false;
        // Reads pushService from the global notification settings, defaulting to true when the key
        // is absent.
        if (MessagesController.getGlobalNotificationsSettings().getBoolean("pushService", true)) {
            Intent intent = new Intent("org.telegram.start");
            this.sendBroadcast(intent);
        }
    }

    @Override
    public IBinder onBind(Intent intent) {
        return null;
    }
}
