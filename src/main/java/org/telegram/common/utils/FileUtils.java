/*
 * Saves a bitmap as a PNG into the device's shared image collection through MediaStore. It first
 * inserts a row with name, type and times, writes the compressed image through the returned URI,
 * then updates the row. On Android Q and later the row is kept pending while it is being written.
 */
package org.telegram.common.utils;

import android.content.ContentResolver;
import android.content.ContentValues;
import android.content.Context;
import android.graphics.Bitmap;
import android.net.Uri;
import android.os.Build;
import android.os.Environment;
import android.provider.MediaStore;

import java.io.File;
import java.io.IOException;
import java.io.OutputStream;

public class FileUtils {

    /**
     * Gives no result: failure to insert returns early and write errors are caught, so the caller
     * cannot tell whether the save worked.
     */
    public static void saveImageToGallery(Context context, Bitmap bitmap, String name) {
        // 设置保存参数到ContentValues中
        ContentValues contentValues = new ContentValues();
        // 设置文件名
        long now = System.currentTimeMillis();
        contentValues.put(MediaStore.Images.ImageColumns.DISPLAY_NAME, name);
        // 设置文件类型
        contentValues.put(MediaStore.Images.ImageColumns.MIME_TYPE, "image/png");
        // 设置文件时间
        contentValues.put(MediaStore.Images.ImageColumns.DATE_ADDED, now / 1000);
        // MediaStore date columns are in seconds, hence the division of the millisecond clock by
        // 1000.
        contentValues.put(MediaStore.Images.ImageColumns.DATE_MODIFIED, now / 1000);
        // 兼容Android Q和以下版本
        if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
            // android Q中不再使用DATA字段，而用RELATIVE_PATH代替
            // RELATIVE_PATH是相对路径不是绝对路径
            // 图片保存的路径:Pictures/chat/
            String relativePath = Environment.DIRECTORY_PICTURES + File.separator + "chat";
            contentValues.put(MediaStore.Images.ImageColumns.RELATIVE_PATH, relativePath);
            // android q中需要使用IS_PENDING状态，当前文件处于pending状态，写入完需要修改回来，这样其他应用才可见
            contentValues.put(MediaStore.Images.ImageColumns.DATE_EXPIRES, (now + 86400000) / 1000);
            contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 1);
        }
        ContentResolver resolver = context.getContentResolver();
        // EXTERNAL_CONTENT_URI代表外部存储器，该值不变
        Uri uri = resolver.insert(MediaStore.Images.Media.EXTERNAL_CONTENT_URI, contentValues);
        // insert may yield no URI, in which case nothing has been written and the method stops
        // silently.
        if (uri == null) {
            return;
        }
        try {
            try (OutputStream outputStream = resolver.openOutputStream(uri)) {
                // compress reports failure by returning false, which is turned into an IOException
                // so the cleanup path below runs.
                if (!bitmap.compress(Bitmap.CompressFormat.PNG, 100, outputStream)) {
                    throw new IOException("Failed to compress");
                }
            }
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.Q) {
                // 对写入完的文件进行更新，把自身的pending状态修改为false
                contentValues.put(MediaStore.Images.ImageColumns.IS_PENDING, 0);
                contentValues.putNull(MediaStore.Images.ImageColumns.DATE_EXPIRES);
            }
            // On Q and later this clears the pending flag and expiry, making the image visible to
            // other apps; below Q it rewrites the values already inserted.
            resolver.update(uri, contentValues, null, null);
        } catch (IOException e) {

            // 如果Android 11及以上抛出了异常，需要删除Uri
            if (Build.VERSION.SDK_INT >= Build.VERSION_CODES.R) {
                // Only Android 11 and later remove the failed entry; on older versions the catch
                // does nothing and the inserted row stays.
                resolver.delete(uri, null);
            }
        }

    }
    
}
